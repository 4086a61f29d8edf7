/*
 * Shows a short toast reporting a successful save, using the stored fragment's context.
 */
package amat.juragankontrakan.fragment

import android.widget.Toast

internal class ExportSuccessToast(private val fragment: OtherFragment) : (OtherFragment) -> Unit {
    override fun invoke(it: OtherFragment) {
        Toast.makeText(fragment.context, "Penyimpanan Sukses", Toast.LENGTH_SHORT).show()
    }
}
