/*
 * Shows a long toast reporting empty room data, using the outer fragment's context.
 */
package amat.juragankontrakan.fragment

import android.widget.Toast

internal class ImportFromJsonNoRoom(private val outer: ImportFromJson) : Function1<OtherFragment, Unit> {

    override fun invoke(it: OtherFragment) {
        Toast.makeText(outer.fragment.context, "GAGAL... Data Ruangan Kosong", Toast.LENGTH_LONG).show()
    }
}
