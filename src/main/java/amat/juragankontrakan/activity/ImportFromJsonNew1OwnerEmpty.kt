/*
 * Shows a long toast saying the import failed because the owner data is empty, using the
 * constructor's activity rather than the invoke argument.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

class ImportFromJsonNew1OwnerEmpty constructor(
    private val activity: InfoAplikasiActivity
) : (InfoAplikasiActivity) -> Unit {
    override fun invoke(it: InfoAplikasiActivity) {

        Toast.makeText(
                activity.applicationContext,
            "GAGAL... Data Pemilik Kosong",
            Toast.LENGTH_LONG)
            .show()
    }

}
