/*
 * Holds the owner profile: a name and password, a key/value pair, a limit, bank account details
 * and a note. The companion lists the owner table's name and its column names as constant strings.
 */
package amat.juragankontrakan.dataClass

/**
 * Owner row 1 as the screens read it; copy() and equality rely on every listed field.
 */
data class Owner (
    val name : String,
    val password : String,
    val key : String,
    val value : String,
    val limit : Int,
    val nameBank : String,
    val noRek : String,
    val nameOwnerRek : String,
    val note : String
) {
    /**
     * EMAIL_OWNER and HP_OWNER have no matching constructor field, and nothing here maps column
     * names to fields, so the names cannot be assumed to line up with the properties one to one.
     */
    companion object {
        const val TABLE_OWNER = "TABLE_OWNER"
        const val ID_OWNER = "ID_OWNER"
        const val NAME_OWNER="NAME_OWNER"
        const val PASSWORD="PASSWORD"
        const val EMAIL_OWNER="EMAIL_OWNER"
        const val HP_OWNER = "HP_OWNER"
        const val NO_REKENING="NO_REKENING"
        const val NAMA_BANK ="NAMA_BANK"
        const val NAMA_REKENING="NAMA_REKENING"
        const val KEY_SUPER_PASSWORD="KEY_SUPER_PASSWORD"
        const val VALUE_SUPER_PASSWORD = "VALUE_SUPER_PASSWORD"
        const val BATAS = "BATAS"
        const val NOTE = "NOTE"
    }
}
