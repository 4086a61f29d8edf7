/*
 * Shows the toast for empty room type data, using the application context taken from the task's
 * activity.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

internal class ImportFromJsonNew2NoRoomType(private val task: ImportFromJsonNew2Task) : (InfoAplikasiActivity) -> Unit {
    override fun invoke(it: InfoAplikasiActivity) {
        Toast.makeText(
                task.activity.applicationContext,
                "GAGAL... Data Type Ruangan Kosong", Toast.LENGTH_LONG
        ).show()
    }
}
