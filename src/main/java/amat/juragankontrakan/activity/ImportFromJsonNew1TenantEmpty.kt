/*
 * Shows a long toast saying the import failed because the tenant data is empty, using the
 * constructor's activity rather than the invoke argument.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

class ImportFromJsonNew1TenantEmpty constructor(
    private val activity: InfoAplikasiActivity
) : (InfoAplikasiActivity) -> Unit {
    override fun invoke(it: InfoAplikasiActivity) {

        Toast.makeText(
                activity.applicationContext,
            "GAGAL... Data Penyewa Kosong",
            Toast.LENGTH_LONG)
            .show()
    }

}
