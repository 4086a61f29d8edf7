/*
 * Shows a long toast reporting empty owner data, using the outer fragment's context.
 */
package amat.juragankontrakan.fragment

import android.widget.Toast

internal class ImportFromJsonNoOwner(private val outer: ImportFromJson) : Function1<OtherFragment, Unit> {

    override fun invoke(it: OtherFragment) {
        Toast.makeText(outer.fragment.context, "GAGAL... Data Pemilik Kosong", Toast.LENGTH_LONG).show()
    }
}
