/*
 * Deletes the tenant row whose ID_TENANT equals the listener's tenantId and returns how many rows
 * were deleted.
 */
package amat.juragankontrakan.activity

import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.db.delete

internal class DeleteTenantTransaction(private val listener: DeleteConfirmListener) : (SQLiteDatabase) -> Int {
    override fun invoke(database: SQLiteDatabase): Int {
        return database.delete("TABLE_TENANT", "(ID_TENANT = {id})",
            "id" to listener.tenantId)
    }
}
