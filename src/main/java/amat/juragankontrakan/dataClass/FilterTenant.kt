/*
 * Holds one tenant entry of a filter list, with a nullable selection flag.
 */
package amat.juragankontrakan.dataClass

data class FilterTenant (
    val id : Int?,
    val name : String?,
    val isSelected : Boolean?
)
