/*
 * Shows a short wait toast through the task's activity context; the activity passed as the
 * parameter is not used.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

class ImportFromJsonOldWaitToast(private val t:ImportFromJsonOldTask): (InfoAplikasiActivity) -> Unit {
    override fun invoke(p1: InfoAplikasiActivity) {
        Toast.makeText(t.activity.applicationContext, "Tunggu Sebentar", Toast.LENGTH_SHORT).show()
    }
}
