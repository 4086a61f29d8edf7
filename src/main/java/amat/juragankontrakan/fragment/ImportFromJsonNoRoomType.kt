/*
 * Shows a long toast reporting empty room type data, using the outer fragment's context.
 */
package amat.juragankontrakan.fragment

import android.widget.Toast

internal class ImportFromJsonNoRoomType(private val outer: ImportFromJson) : Function1<OtherFragment, Unit> {

    override fun invoke(it: OtherFragment) {
        Toast.makeText(outer.fragment.context, "GAGAL... Data Type Ruangan Kosong", Toast.LENGTH_LONG).show()
    }
}
