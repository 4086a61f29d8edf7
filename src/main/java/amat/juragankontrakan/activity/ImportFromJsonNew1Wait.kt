/*
 * Shows a short toast asking the user to wait, using the constructor's activity rather than the
 * invoke argument.
 */
package amat.juragankontrakan.activity

import android.widget.Toast

class ImportFromJsonNew1Wait constructor(
    private val activity: InfoAplikasiActivity
) : (InfoAplikasiActivity) -> Unit {
    override fun invoke(it: InfoAplikasiActivity) {
        Toast.makeText(
                activity.applicationContext,
            "Tunggu Sebentar",
            Toast.LENGTH_SHORT)
            .show()
    }

}
