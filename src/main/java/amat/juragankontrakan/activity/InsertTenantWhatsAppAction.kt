/*
 * Serves as an async callback that can message the tenant on WhatsApp. When the action's wa flag
 * is set, it sends the transaction summary to the phone number typed on the activity's form.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R

import android.database.sqlite.SQLiteDatabase
import android.widget.EditText
import android.widget.TextView

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.AnkoAsyncContext

internal class InsertTenantWhatsAppAction(private val action: InsertTenantAction,
                                          private val dateNow: String,
                                          private val idTrans: Long,
                                          private val desc: Ref.ObjectRef<String>) : (AnkoAsyncContext<SQLiteDatabase>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<SQLiteDatabase>) {
        // When wa is false, the callback sends nothing.
        if (action.wa) {
            val applicationContext = action.activity.applicationContext
            val phone = action.activity.findViewById<EditText>(R.id.no_phone).text.toString()
            // The transaction ID is dateNow and idTrans joined by a hyphen. desc is read through
            // its Ref holder when this runs, so whatever was last assigned to it is sent, together
            // with the form's current total and check-out text.
            MyUtil.sendWhatsApp(applicationContext, phone, "ID Transaksi " +
                dateNow + "-" + idTrans + "\n" +
                "Deskripsi " + desc.element + " sebesar Rp " +
                action.activity.findViewById<TextView>(R.id.total_pembayaran).text.toString() + "\n" +
                "Batas Check Out " + action.activity.findViewById<TextView>(R.id.tanggal_keluar).text + "\n" +
                "Dari " + action.pemilik.name)
        }
    }
}
