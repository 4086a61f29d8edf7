/*
 * Shows a short toast asking the user to wait, using the stored fragment's context.
 */
package amat.juragankontrakan.fragment

import android.widget.Toast

internal class ExportWaitToast(private val fragment: OtherFragment) : (OtherFragment) -> Unit {
    override fun invoke(it: OtherFragment) {
        Toast.makeText(fragment.context, "Tunggu Sebentar", Toast.LENGTH_SHORT).show()
    }
}
