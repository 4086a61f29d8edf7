/*
 * Holds one money transaction as plain data with no parcel support. The companion keeps the table
 * and column key strings, including the earlier table name.
 */
package amat.juragankontrakan.dataClass

data class Transaction(
    val id : Int?, val dateTransaction : String,
    val nominal : Int,val endBalance : Int,val desc : String,val tipe : String,
    val typePayment : Int, val notePayment : String, val idRoom : Int
) {

    companion object {
        const val TABLE_TRANSACTION = "TABLE_TRANSACTION"
        /**
         * This holds a different table name from TABLE_TRANSACTION.
         */
        const val TABLE_TRANSACTION_OLD = "TABLE_FINANCE"
        const val ID_TRANSACTION = "ID_TRANSACTION"
        const val DATE_TRANSACTION = "DATE_TRANSACTION"
        const val NOMINAL = "NOMINAL"
        const val ENDBALANCE = "ENDBALANCE"
        const val TIPE = "TIPE"
        const val DESC_TRANSACTION = "DESC_TRANSACTION"
        const val TIPE_PEMBAYARAN = "TIPE_PEMBAYARAN"
        const val NOTE_PEMBAYARAN = "NOTE_PEMBAYARAN"
        const val ID_ROOM = "ID_ROOM"
    }

}
