/*
 * Updates the owner row with ID_OWNER 1, copying the listener's entry key and value into the super
 * password columns and raising BATAS.
 */
package amat.juragankontrakan.activity

import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.db.update

internal class InsertTenantCheckUpdate(private val check: InsertConfirmListener) : (SQLiteDatabase) -> Int {
    /**
     * BATAS becomes the owner's current limit plus 50, for example 100 becomes 150.
     */
    override fun invoke(database: SQLiteDatabase): Int = database.update("TABLE_OWNER",
        "KEY_SUPER_PASSWORD" to check.entry.key,
        "VALUE_SUPER_PASSWORD" to check.entry.value,
        "BATAS" to check.pemilik.limit + 50).whereArgs("ID_OWNER = {id}",
        "id" to "1").exec()
}
