/*
 * Shows a long toast with the save-failed message followed by the exception's string form, using
 * fragment's context.
 */
package amat.juragankontrakan.fragment

import android.widget.Toast

internal class ExportFailureToast(private val fragment: OtherFragment, private val e: Exception) : (OtherFragment) -> Unit {
    override fun invoke(it: OtherFragment) {
        Toast.makeText(fragment.context, "Penyimpanan Gagal $e", Toast.LENGTH_LONG).show()
    }
}
