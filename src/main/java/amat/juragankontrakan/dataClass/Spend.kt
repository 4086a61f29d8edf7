/*
 * Holds a spend record id. Its ID_TRANSACTION column name matches the one in Income.
 */
package amat.juragankontrakan.dataClass

data class Spend (
    val id : Int?
){
    companion object {
        const val TABLE_SPEND = "TABLE_SPEND"
        const val ID_SPEND="ID_SPEND"
        const val ID_TRANSACTION="ID_TRANSACTION"
    }
}
