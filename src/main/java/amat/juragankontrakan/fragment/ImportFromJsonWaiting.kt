/*
 * Shows a short wait toast, using the outer fragment's context.
 */
package amat.juragankontrakan.fragment

import android.widget.Toast

internal class ImportFromJsonWaiting(private val outer: ImportFromJson) : Function1<OtherFragment, Unit> {

    override fun invoke(it: OtherFragment) {
        Toast.makeText(outer.fragment.context, "Tunggu Sebentar", Toast.LENGTH_SHORT).show()
    }
}
