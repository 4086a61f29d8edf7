/*
 * Saves a tenant payment using the database handed in by database.use. It reads the last running
 * balance, then inserts or updates the tenant according to activity.status. Next it adds a
 * transaction of type "M" whose end balance adds the on-screen total, and marks the room Terisi
 * for that tenant. Finally it starts InsertTenantWhatsAppAction in the background.
 * activity.cursorRoom must already sit on the chosen room, because its column 7 gives the room id
 * used in all three tables.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.database

import android.database.sqlite.SQLiteDatabase
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.Future

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update

internal class InsertTenantAction(val activity: TenantInFormActivity,
                                       val wa: Boolean,
                                       val pemilik: Owner) : (SQLiteDatabase) -> Future<Unit> {
    override fun invoke(database: SQLiteDatabase): Future<Unit> {
        val applicationContext = activity.applicationContext
        // Balance after the latest transaction, 0 when there is none yet
        val cursor = applicationContext.database
            .writableDatabase.rawQuery("SELECT " +
            "ENDBALANCE FROM TABLE_TRANSACTION ORDER BY ID_TRANSACTION DESC LIMIT '1'", null)
        // LIMIT keeps the count at 0 or 1. With no transactions yet, the new end balance equals
        // the payment alone.
        val lastBalance =
            if (cursor.count > 0) {
                cursor.moveToFirst()
                cursor.getInt(0)
            } else
                0
        cursor.close()
        // fromRoom and fromTenant insert a new tenant and use the generated row id, or -1 if
        // SQLite rejects the row. Tenantadapter rewrites the existing row and keeps tenant.id. Any
        // other status gives 0, the same id a room holds when empty.
        val idTenant =
            when(activity.status) {
                "fromRoom", "fromTenant" -> {
                    database.insert("TABLE_TENANT", "NAME_TENANT"
                        to activity.findViewById<EditText>(R.id.name_tenant).text.toString(), "NO_KTP"
                        to activity.findViewById<EditText>(R.id.no_id).text.toString(), "ADDRESS_KTP"
                        to activity.findViewById<EditText>(R.id.address).text.toString(), "NO_HP"
                        to activity.findViewById<EditText>(R.id.no_phone).text.toString(), "STATUS"
                        to "IN", "ADDITIONAL_COST"
                        to MyUtil.clean(activity.findViewById<EditText>(R.id.biaya_tambahan)), "DATE_OF_ENTRY"
                        to activity.findViewById<TextView>(R.id.tanggal_masuk).text.toString(), "DATE_OF_OUT"
                        to activity.findViewById<TextView>(R.id.tanggal_keluar).text.toString(), "ID_ROOM"
                        to activity.cursorRoom.getInt(7)
                    )
                }
                "Tenantadapter" -> {
                    // exec's count of changed rows is not used. tenant.id must be non-null, or the
                    // !! below throws.
                    database.update("TABLE_TENANT", "NAME_TENANT"
                        to activity.findViewById<EditText>(R.id.name_tenant).text.toString(), "NO_KTP"
                        to activity.findViewById<EditText>(R.id.no_id).text.toString(), "ADDRESS_KTP"
                        to activity.findViewById<EditText>(R.id.address).text.toString(), "ADDRESS_KTP"
                        to activity.findViewById<EditText>(R.id.address).text.toString(), "NO_HP"
                        to activity.findViewById<EditText>(R.id.no_phone).text.toString(), "STATUS"
                        to "IN", "ADDITIONAL_COST"
                        to MyUtil.clean(activity.findViewById<EditText>(R.id.biaya_tambahan)), "DATE_OF_ENTRY"
                        to activity.findViewById<TextView>(R.id.tanggal_masuk).text.toString(), "DATE_OF_OUT"
                        to activity.findViewById<TextView>(R.id.tanggal_keluar).text.toString(), "ID_ROOM"
                        to activity.cursorRoom.getInt(7)
                    ).whereArgs("ID_TENANT = {id}", "id" to activity.tenant.id.toString())
                        .exec()
                    activity.tenant.id!!
                }
                else -> 0L
            }
        // bayarSplit must return at least two parts, which are rejoined with "/" for the
        // description, so parts a and b become "a/b".
        val ss = MyUtil.bayarSplit(activity.findViewById<Spinner>(R.id.spinnerBayar).selectedItem.toString())
        val bayar: String = ss[0]+"/"+ss[1]
        // The date is today on the device clock in yyyy-MM-dd form, so text order matches date
        // order.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        val dateNow: String = formatter.format(calendar.time)
        val desc = Ref.ObjectRef<String>()
        desc.element = "Bayar Unit " +
                activity.findViewById<Spinner>(R.id.spinnerRoom).selectedItem.toString() +
            " oleh " + activity.findViewById<EditText>(R.id.name_tenant).text + "\n" + bayar
        // The raw typed text is appended only for non-empty fields, giving for example "... -
        // diskon 5000 + biaya tambahan 10000".
        if (activity.findViewById<EditText>(R.id.discount).text.isNotEmpty())
            desc.element = desc.element + " - diskon " + activity.findViewById<EditText>(R.id.discount).text
        if (activity.findViewById<EditText>(R.id.biaya_tambahan).text.isNotEmpty())
            desc.element = desc.element + " + biaya tambahan " + activity.findViewById<EditText>(R.id.biaya_tambahan).text
        // Method position 0 gives TIPE_PEMBAYARAN 1, and position 1 gives 2 together with the
        // payment note. Any other position leaves 0 and an empty note.
        var tipe = 0
        var noteP = ""
        if(activity.findViewById<Spinner>(R.id.spinnerMethod).selectedItemPosition == 0) {
            tipe = 1
        } else {
            if(activity.findViewById<Spinner>(R.id.spinnerMethod).selectedItemPosition == 1) {
                tipe = 2
                noteP = activity.findViewById<EditText>(R.id.notePembayaran).text.toString()
            }
        }
        // Dots are stripped before toInt, so "1.500.000" becomes 1500000. With a last balance of
        // 200000, ENDBALANCE is then 1700000. Total text that is not numeric throws.
        val idTrans = database.insert("TABLE_TRANSACTION",
            "DATE_TRANSACTION" to dateNow,
            "DESC_TRANSACTION" to desc.element,
            "TIPE" to "M",
            "ENDBALANCE" to (lastBalance+activity.findViewById<TextView>(R.id.total_pembayaran).text.toString().replace(".","").toInt()),
            "NOMINAL" to activity.findViewById<TextView>(R.id.total_pembayaran).text.toString().replace(".","").toInt(),
            "TIPE_PEMBAYARAN" to tipe,
            "NOTE_PEMBAYARAN" to noteP,
            "ID_ROOM" to activity.cursorRoom.getInt(7)
        )
        database.update(
            "TABLE_ROOM",
            "ID_TENANT" to idTenant,
            "STATUS" to "Terisi"
        ).whereArgs("ID_ROOM = {id}", "id" to activity.cursorRoom.getInt(7)).exec()
        // doAsync runs InsertTenantWhatsAppAction on a background executor, giving it the date,
        // the new transaction id and the description. The Future it returns is this action's
        // result.
        return database.doAsync(task = InsertTenantWhatsAppAction(this, dateNow, idTrans, desc))
    }
}
