/*
 * Shows a long failure toast saying the room type data is empty, using the task's activity
 * context, not its parameter.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

class ImportFromJsonOldNoRoomTypeToast(private val t:ImportFromJsonOldTask):(InfoAplikasiActivity) -> Unit {
    override fun invoke(p1: InfoAplikasiActivity) {
        Toast.makeText(t.activity.applicationContext, "GAGAL... Data Type Ruangan Kosong", Toast.LENGTH_LONG).show()
    }

}
