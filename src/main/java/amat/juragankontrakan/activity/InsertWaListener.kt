/*
 * Confirms a tenant save with the text typed into the dialog. The owner password calls
 * activity.insertTenant, passing whether cbwa is checked. A match with pemilik.value runs
 * InsertTenantResetPassword and shows the new password, the app name, without saving the tenant.
 * Anything else shows wrongpassword with " Contact CS ". The password is compared first, so text
 * equal to both saves.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.database
import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast

internal class InsertWaListener(private val activity: TenantInFormActivity, private val pemilik: Owner, private val confirmPassword : EditText, private val cbwa: CheckBox) : DialogInterface.OnClickListener{
    override
    fun onClick(di:DialogInterface, i: Int) {
        if (pemilik.password == confirmPassword.text.toString()){
            activity.insertTenant(cbwa.isChecked,pemilik)
        } else if(pemilik.value == confirmPassword.text.toString()){
            activity.database.use (InsertTenantResetPassword(activity))
            Toast.makeText(activity, "Password Baru = ${activity.getString(R.string.app_name)}\nSilahkan Lanjutkan Transaksi",Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(activity, activity.getString(R.string.wrongpassword)+" Contact CS ",Toast.LENGTH_SHORT).show()
        }
    }
}
