/*
 * A button handler that does nothing, so that choice changes no data.
 */
package amat.juragankontrakan.activity

import android.content.DialogInterface

internal object DeleteNeutralListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) { }
}
