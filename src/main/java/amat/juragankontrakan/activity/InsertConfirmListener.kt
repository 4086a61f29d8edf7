/*
 * Asks for a limit code before saving. The expected text is pemilik.value minus month, so value
 * "120" with month 5 needs "115". On a match, InsertTenantCheckUpdate runs inside database.use
 * before the "Silahkan Lanjutkan Transaksi" toast. Otherwise the wronglimit text is shown and
 * nothing is written.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.database

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast

internal class InsertConfirmListener(val activity: TenantInFormActivity,
                                              val pemilik: Owner,
                                              val month: Int,
                                              val confirmPassword: EditText,
                                              val entry: Map.Entry<String, String>
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // toInt throws NumberFormatException when pemilik.value is not a whole number.
        val limit = (pemilik.value.toInt() - month).toString()
        Toast.makeText(
            activity,
            if (limit == confirmPassword.text.toString()) {
                activity.database.use(InsertTenantCheckUpdate(this))
                "Silahkan Lanjutkan Transaksi"
            } else {
                activity.getString(R.string.wronglimit)
            },
            Toast.LENGTH_SHORT
        ).show()
    }
}
