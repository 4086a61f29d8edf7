/*
 * When the delete dialog is confirmed, runs DeleteTenantTransaction for tenantId inside
 * database.use, then finishes the activity.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.database

import android.content.DialogInterface

internal class DeleteConfirmListener(
    private val activity: TenantInFormActivity,
    val tenantId: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        activity.database.use(DeleteTenantTransaction(this))
        activity.finish()
    }
}
