/*
 * Shows a long failure toast saying the owner data is empty, using the task's activity context and
 * ignoring its own parameter.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

class ImportFromJsonOldNoOwnerToast(private val t:ImportFromJsonOldTask):(InfoAplikasiActivity) -> Unit {
    override fun invoke(p1: InfoAplikasiActivity) {
        Toast.makeText(t.activity.applicationContext, "GAGAL... Data Pemilik Kosong", Toast.LENGTH_LONG).show()
    }

}
