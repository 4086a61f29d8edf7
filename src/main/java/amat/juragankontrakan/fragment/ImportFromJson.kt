/*
 * Restores the whole database from a JSON backup. The method call expects to run inside Anko's
 * doAsync, whose AnkoAsyncContext it receives. It reads the file at path and requires all five
 * table sections to be present and non-empty. Inside one SQLite transaction it then empties the
 * five tables and reinserts every row from the backup. Toasts and the final back navigation go
 * through uiThread because the work runs off the main thread, and any exception ends in a single
 * error Toast.
 */
package amat.juragankontrakan.fragment

import amat.juragankontrakan.database
import android.widget.Toast
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.File

/**
 * Reads a JSON backup file and replaces all database tables with its contents.
 */
internal class ImportFromJson(internal val fragment: OtherFragment,
                                  private val path: String
) {
    fun call(asyncContext: AnkoAsyncContext<OtherFragment>) {
        // The waiting Toast is only posted to the main thread; reading the file below goes ahead
        // without waiting for it to appear.
        asyncContext.uiThread {
            Toast.makeText(fragment.context, "Tunggu Sebentar", Toast.LENGTH_SHORT).show()
        }

        try {

            // Reads the whole backup into memory as UTF-8 text, which is Kotlin's default charset;
            // a missing or unreadable file throws and ends in the catch block.
            val dataInput : String = File(path).readText()

            val dataOutput = JSONObject(dataInput)

            // getJSONObject and getJSONArray throw JSONException when a key is missing or holds
            // another type, so a backup lacking any section fails here, before anything is
            // deleted.
            val tableOwner       = dataOutput.getJSONObject("TABLE_OWNER")
            val tableRoomType    = dataOutput.getJSONArray("TABLE_TYPE_ROOM")
            val tableRoom        = dataOutput.getJSONArray("TABLE_ROOM")
            val tableTenant      = dataOutput.getJSONArray("TABLE_TENANT")
            val tableTransaction = dataOutput.getJSONArray("TABLE_TRANSACTION")

            // Only an owner object with no keys at all prints as "{}"; one with any key, even a
            // key whose value is null, passes this check.
            if (tableOwner.toString() == "{}"){
                asyncContext.uiThread { Toast.makeText(fragment.context, "GAGAL... Data Pemilik Kosong", Toast.LENGTH_LONG).show() }
                return
            }

            // Like the other emptiness checks, this returns before the database is opened, so the
            // current data is left untouched. For example, "TABLE_TENANT": [] stops at the tenant
            // check with its message.
            if (tableRoomType.length() == 0) {
                asyncContext.uiThread { Toast.makeText(fragment.context, "GAGAL... Data Type Ruangan Kosong", Toast.LENGTH_LONG).show() }
                return
            }

            if (tableRoom.length() == 0) {
                asyncContext.uiThread { Toast.makeText(fragment.context, "GAGAL... Data Ruangan Kosong", Toast.LENGTH_LONG).show() }
                return
            }

            if (tableTenant.length() == 0) {
                asyncContext.uiThread { Toast.makeText(fragment.context, "GAGAL... Data Penyewa Kosong", Toast.LENGTH_LONG).show() }
                return
            }

            if (tableTransaction.length() == 0) {
                asyncContext.uiThread { Toast.makeText(fragment.context, "GAGAL... Data Transaksi Kosong", Toast.LENGTH_LONG).show() }
                return
            }

            // use opens the helper's database and closes it afterwards. context!! throws if the
            // fragment has lost its context, and the catch block reports that as a failed load.
            fragment.context!!.database.use {
                // Anko's transaction marks the transaction successful only after the whole block
                // returns. A JSON getter that throws midway therefore rolls back the deletes as
                // well, and the old rows stay.
                transaction {
                    // A delete with only a table name removes every row of that table.
                    delete( "TABLE_TRANSACTION" )
                    delete( "TABLE_TYPE_ROOM" )
                    delete( "TABLE_OWNER" )
                    delete( "TABLE_ROOM" )
                    delete( "TABLE_TENANT" )
                    // ======================================== OWNER ======================================== //
                    insert("TABLE_OWNER",
                            "ID_OWNER" to
                                    tableOwner.getInt("ID_OWNER"),
                            "NAME_OWNER" to
                                    tableOwner.getString("NAME_OWNER"),
                            "EMAIL_OWNER" to
                                    tableOwner.getString("EMAIL_OWNER"),
                            "PASSWORD" to
                                    tableOwner.getString("PASSWORD"),
                            "KEY_SUPER_PASSWORD" to
                                    tableOwner.getString("KEY_SUPER_PASSWORD"),
                            "VALUE_SUPER_PASSWORD" to
                                    tableOwner.getString("VALUE_SUPER_PASSWORD"),
                            "HP_OWNER" to
                                    tableOwner.getString("HP_OWNER"),
                            "BATAS" to
                                    tableOwner.getString("BATAS"),
                            // optString: a backup saved without the bank details restores them empty
                            "NAMA_BANK" to tableOwner.optString("NAMA_BANK"),
                            "NO_REKENING" to tableOwner.optString("NO_REKENING"),
                            "NOTE" to tableOwner.optString("NOTE"),
                            "NAMA_REKENING" to tableOwner.optString("NAMA_REKENING")
                    )
                    // ======================================== TYPE ROOM ======================================== //
                    for (i in 0 until tableRoomType.length()) {
                        // getInt accepts a number or a numeric string and throws for anything
                        // else, which aborts and rolls back the whole restore.
                        val element = tableRoomType.getJSONObject(i)
                        insert("TABLE_TYPE_ROOM",
                                "ID_TYPE"    to element.getInt("ID_TYPE"),
                                "NAME_TYPE"  to element.getString("NAME_TYPE"),
                                "FACILITIES" to element.getString("FACILITIES"),
                                "PRICE_DAY" to element.getInt("PRICE_DAY"),
                                "PRICE_WEEK" to element.getInt("PRICE_WEEK"),
                                "PRICE_MONTH" to element.getInt("PRICE_MONTH"),
                                "PRICE_3MONTH" to element.getInt("PRICE_3MONTH"),
                                "PRICE_6MONTH" to element.getInt("PRICE_6MONTH"),
                                "PRICE_YEAR" to element.getInt("PRICE_YEAR")
                        )
                    }
                    // ======================================== ROOM ======================================== //
                    for (i in 0 until tableRoom.length()) {
                        // IDs are copied from the backup rather than generated by SQLite. This
                        // keeps the ID_TYPE and ID_TENANT references between the restored tables
                        // pointing at the same rows.
                        val element = tableRoom.getJSONObject(i)
                        insert("TABLE_ROOM",
                                "ID_ROOM" to element.getInt("ID_ROOM"),
                                "NAME_ROOM" to element.getString("NAME_ROOM"),
                                "STATUS" to element.getString("STATUS"),
                                "ID_TYPE" to element.getInt("ID_TYPE"),
                                "ID_TENANT" to element.getInt("ID_TENANT")
                        )
                    }
                    // ======================================== TENANT ======================================== //
                    for (i in 0 until tableTenant.length()) {
                        // The tenant's dates are stored as whatever strings the backup holds, with
                        // no format check.
                        val element = tableTenant.getJSONObject(i)
                        insert("TABLE_TENANT",
                                "ID_TENANT" to element.getInt("ID_TENANT"),
                                "NAME_TENANT" to element.getString("NAME_TENANT"),
                                "NO_KTP" to element.getString("NO_KTP"),
                                "ADDRESS_KTP" to element.getString("ADDRESS_KTP"),
                                "NO_HP" to element.getString("NO_HP"),
                                "STATUS" to element.getString("STATUS"),
                                "ADDITIONAL_COST" to element.getInt("ADDITIONAL_COST"),
                                "DATE_OF_ENTRY" to element.getString("DATE_OF_ENTRY"),
                                "DATE_OF_OUT" to element.getString("DATE_OF_OUT"),
                                "ID_ROOM" to element.getInt("ID_ROOM")
                        )
                    }
                    // ======================================== TRANSACTION  ======================================== //
                    for (i in 0 until tableTransaction.length()) {
                        val element = tableTransaction.getJSONObject(i)
                        // SQLiteDatabase.insert returns -1 instead of throwing on a constraint
                        // conflict, such as a repeated ID_TRANSACTION. Such a row is left out and
                        // the transaction still commits.
                        insert("TABLE_TRANSACTION",
                                "ID_TRANSACTION" to element.getInt("ID_TRANSACTION"),
                                "DATE_TRANSACTION" to element.getString("DATE_TRANSACTION"),
                                "DESC_TRANSACTION" to element.getString("DESC_TRANSACTION"),
                                "TIPE" to element.getString("TIPE"),
                                "ENDBALANCE" to element.getInt("ENDBALANCE"),
                                "NOMINAL" to element.getInt("NOMINAL"),
                                "TIPE_PEMBAYARAN" to element.getInt("TIPE_PEMBAYARAN"),
                                "NOTE_PEMBAYARAN" to element.getString("NOTE_PEMBAYARAN"),
                                "ID_ROOM" to element.getInt("ID_ROOM")
                        )
                    }
                }
            }

            // This runs only after the transaction has committed. onBackPressed then leaves the
            // restore screen, and the Toast asks the user to restart the app.
            asyncContext.uiThread {
                Toast.makeText(fragment.context, "Load Database Sukses. Restart Aplikasi Agar Data Terload", Toast.LENGTH_LONG).show()
                fragment.activity?.onBackPressed()
            }

        } catch (e:Exception){
            // Every failure ends here, whether it is file access, JSON parsing, a missing key or
            // the context check. The message is printed to standard output and shown in a long
            // Toast.
            println("===${e.message}")
            asyncContext.uiThread {
                Toast.makeText(fragment.context, "Hub Admin... Load Database Gagal ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }


}
