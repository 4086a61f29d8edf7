/*
 * Callback that shows a short wait toast, using the import task's activity context instead of its
 * argument.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

internal class ImportWaitMessage (private val task: ImportFromJsonTask) : (InfoAplikasiActivity) -> Unit {

    override fun invoke(it: InfoAplikasiActivity) {
        Toast.makeText(task.activity.applicationContext,"Tunggu Sebentar", Toast.LENGTH_SHORT).show()
    }
}
