/*
 * Shows a long toast that appends the exception's message, using the outer fragment's context
 * instead of the passed fragment.
 */
package amat.juragankontrakan.fragment

import android.widget.Toast

internal class ImportFromJsonFailure(private val outer: ImportFromJson, private val e: Exception) : Function1<OtherFragment, Unit> {

    override fun invoke(it: OtherFragment) {
        Toast.makeText(outer.fragment.context, "Hub Admin... Load Database Gagal ${e.message}", Toast.LENGTH_LONG).show()
    }
}
