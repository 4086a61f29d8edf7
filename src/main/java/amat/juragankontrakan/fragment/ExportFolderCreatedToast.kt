/*
 * Shows a short toast announcing that the folder named by folderOut is being created, using
 * fragment's context.
 */
package amat.juragankontrakan.fragment

import android.widget.Toast

internal class ExportFolderCreatedToast(private val fragment: OtherFragment, private val folderOut: String) : (OtherFragment) -> Unit {
    override fun invoke(it: OtherFragment) {
        Toast.makeText(fragment.context, "Membuat Folder $folderOut", Toast.LENGTH_SHORT).show()
    }
}
