/*
 * Shows a long failure toast saying the tenant data is empty, using the task's activity context
 * and ignoring its own parameter.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

class ImportFromJsonOldNoTenantToast(private val t:ImportFromJsonOldTask):(InfoAplikasiActivity) -> Unit {
    override fun invoke(p1: InfoAplikasiActivity) {
        Toast.makeText(t.activity.applicationContext, "GAGAL... Data Penyewa Kosong", Toast.LENGTH_LONG).show()
    }

}
