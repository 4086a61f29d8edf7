/*
 * Shows the toast for empty tenant data, using the application context taken from the task's
 * activity.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

internal class ImportFromJsonNew2NoTenant(private val task: ImportFromJsonNew2Task) : (InfoAplikasiActivity) -> Unit {
    override fun invoke(it: InfoAplikasiActivity) {
        Toast.makeText(
                task.activity.applicationContext,
                "GAGAL... Data Penyewa Kosong", Toast.LENGTH_LONG
        ).show()
    }
}
