/*
 * Shows a long toast that the load succeeded and a restart is needed, then calls onBackPressed on
 * the hosting activity; a null activity skips navigation.
 */
package amat.juragankontrakan.fragment

import android.widget.Toast

internal class ImportFromJsonSuccess(private val outer: ImportFromJson) : Function1<OtherFragment, Unit> {

    override fun invoke(it: OtherFragment) {
        Toast.makeText(outer.fragment.context, "Load Database Sukses. Restart Aplikasi Agar Data Terload", Toast.LENGTH_LONG).show()
        outer.fragment.activity?.onBackPressed()
    }
}
