/*
 * Shows the toast for an empty owner, using the application context of the task's activity.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

internal class ImportFromJsonNew2NoOwner(private val task: ImportFromJsonNew2Task) : (InfoAplikasiActivity) -> Unit {
    override fun invoke(it: InfoAplikasiActivity) {
        Toast.makeText(task.activity.applicationContext,
                "GAGAL... Data Pemilik Kosong", Toast.LENGTH_LONG
        ).show()
    }
}
