/*
 * Guards an edit of a tenant's personal details with the owner's password typed into a dialog. The
 * right password starts a background update of name, ID number, address and phone for
 * activity.tenant.id. Back on the UI thread it then reports success and finishes the activity, or
 * reports failure. A match with pemilik.value instead resets the owner password to the app name
 * and stores a fresh pair from MyUtil.randomSU, leaving the tenant untouched. Any other text only
 * shows wrongpassword.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.database
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import org.jetbrains.anko.db.update
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal class UpdatePasswordListener(private val activity: TenantInFormActivity, private val pemilik: Owner, private val confirmPassword: EditText) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        if (pemilik.password == confirmPassword.text.toString()) {
            // doAsync runs the update on Anko's background executor rather than the main thread.
            activity.doAsync{
                try {
                    activity.database.use {
                        // result takes the number of rows changed. It is 0 when no row has that
                        // id, for example when tenant.id is null and the argument becomes the text
                        // "null".
                        var result = 0
                        update("TABLE_TENANT", "NAME_TENANT" to activity.findViewById<EditText>(R.id.name_tenant).text.toString(),
                                "NO_KTP" to activity.findViewById<EditText>(R.id.no_id).text.toString(),
                                "ADDRESS_KTP" to activity.findViewById<EditText>(R.id.address).text.toString(),
                                "NO_HP" to activity.findViewById<EditText>(R.id.no_phone).text.toString()
                        ).whereArgs("ID_TENANT = {id}", "id" to activity.tenant.id.toString()).exec()
                            .apply { result = this }
                        // uiThread posts to the main thread and is skipped if the activity has
                        // been collected. Only success finishes the activity, so on failure the
                        // form stays open.
                        uiThread {
                            if (result == 0) Toast.makeText(activity.applicationContext, "Update Gagal ", Toast.LENGTH_SHORT).show()
                            else {
                                Toast.makeText(activity.applicationContext, "Update Berhasil", Toast.LENGTH_SHORT).show()
                                activity.finish()
                            }
                        }
                    }
                }
                catch (e:Exception){
                    // Exceptions from the update are reported here, with their message, on the
                    // main thread.
                    uiThread { Toast.makeText(activity.applicationContext, "Update Gagal ${e.message}", Toast.LENGTH_SHORT).show() }
                }

            }
        } else {
            // Reached only after the password check fails, so the reset never runs for the owner's
            // real password.
            if (pemilik.value == confirmPassword.text.toString()) {
                // reset the owner password and generate a new super password pair
                activity.database.use {
                    // The reset targets the owner row with ID_OWNER 1 and runs at once on the
                    // calling thread, before the toast.
                    MyUtil.randomSU().let {
                        update( "TABLE_OWNER","PASSWORD" to activity.getString(R.string.app_name),"KEY_SUPER_PASSWORD" to it.key,"VALUE_SUPER_PASSWORD" to it.value).whereArgs("ID_OWNER = {id}", "id" to "1").exec()
                    }
                }
                Toast.makeText(activity, "Password Baru = ${activity.getString(R.string.app_name)}\nSilahkan Lanjutkan Transaksi", Toast.LENGTH_SHORT).show()
            } else Toast.makeText(activity, activity.getString(R.string.wrongpassword) + " Contact Admin ", Toast.LENGTH_SHORT).show()
        }
    }
}
