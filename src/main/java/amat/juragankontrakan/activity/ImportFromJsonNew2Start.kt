/*
 * A function on an InfoAplikasiActivity that shows a short "Tunggu Sebentar" toast on the
 * application context of the import task's activity.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

internal class ImportFromJsonNew2Start(private val task: ImportFromJsonNew2Task) : (InfoAplikasiActivity) -> Unit {
    override fun invoke(it: InfoAplikasiActivity) {
        Toast.makeText(
                task.activity.applicationContext,
                "Tunggu Sebentar", Toast.LENGTH_SHORT
        ).show()
    }

}
