/*
 * Handles an Info value by doing nothing, since invoke has an empty body.
 */
package amat.juragankontrakan.fragment

import amat.juragankontrakan.dataClass.Info

internal object OtherFragmentInfoHandler : (Info) -> Unit {
    override fun invoke(info: Info) {
    }
}
