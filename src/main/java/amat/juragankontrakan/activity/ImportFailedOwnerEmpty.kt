/*
 * Callback that shows a long failure toast about empty owner data, using the import task's
 * activity context.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

internal class ImportFailedOwnerEmpty (private val task: ImportFromJsonTask) : (InfoAplikasiActivity) -> Unit {

    override fun invoke(it: InfoAplikasiActivity) {
        Toast.makeText(task.activity.applicationContext,"GAGAL... Data Pemilik Kosong", Toast.LENGTH_LONG).show()
    }
}
