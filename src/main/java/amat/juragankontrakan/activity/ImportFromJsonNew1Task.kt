/*
 * Reads a JSON backup from a content URI on a background Anko context and checks that the owner
 * object and the four table arrays are not empty. It then wipes five tables and refills them from
 * the JSON inside one database transaction. Every outcome is reported as a toast posted through
 * uiThread, and on success the activity's restartApp is called. Any exception from reading,
 * parsing or inserting is caught and shown as a failure toast instead of being thrown.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.getDatabase
import android.widget.Toast
import android.net.Uri
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

/**
 * An instance is a function of AnkoAsyncContext, so it can be passed wherever Anko expects an
 * async block; path is parsed with Uri.parse, so it must be a URI string rather than a file path.
 */
internal class ImportFromJsonNew1Task(private val activity: InfoAplikasiActivity, private val path: String) :
        (AnkoAsyncContext<InfoAplikasiActivity>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<InfoAplikasiActivity>) {
        // Toasts are posted with uiThread because invoke runs in the async context, and a Toast
        // must be shown from the main thread.
        it.uiThread { Toast.makeText(activity.applicationContext, "Tunggu Sebentar", Toast.LENGTH_LONG).show() }

        try {
            // If openInputStream returns null, the !! throws a NullPointerException, which reaches
            // the catch block. The whole file is read into memory, and use closes the reader.
            val text = activity.contentResolver.openInputStream(Uri.parse(path))!!.bufferedReader().use { it.readText() }
            val jObject = JSONObject(text)
            val dataOwner: JSONObject
            val dataRoomType: JSONArray
            val dataRoom: JSONArray
            val dataTenant: JSONArray
            val dataTransaction: JSONArray

            // getJSONObject and getJSONArray throw a JSONException when a key is missing or has
            // the wrong type, so all five keys are required, and any gap ends in the failure
            // toast.
            dataOwner = jObject.getJSONObject("TABLE_OWNER")
            dataRoomType = jObject.getJSONArray("TABLE_TYPE_ROOM")
            dataRoom = jObject.getJSONArray("TABLE_ROOM")
            dataTenant = jObject.getJSONArray("TABLE_TENANT")
            dataTransaction = jObject.getJSONArray("TABLE_TRANSACTION")

            // These checks run before the database is opened, so a rejected file leaves existing
            // data untouched and return skips the restart. An empty owner is detected by its
            // serialized form being "{}".
            if(dataOwner.toString()=="{}") { it.uiThread { Toast.makeText(activity.applicationContext, "GAGAL... Data Pemilik Kosong", Toast.LENGTH_LONG).show() }; return }
            if(dataRoomType.length()==0)   { it.uiThread { Toast.makeText(activity.applicationContext, "GAGAL... Data Type Ruangan Kosong", Toast.LENGTH_LONG).show() }; return }
            if(dataRoom.length()==0)       { it.uiThread { Toast.makeText(activity.applicationContext, "GAGAL... Data Ruangan Kosong", Toast.LENGTH_LONG).show() }; return }
            if(dataTenant.length()==0)     { it.uiThread { Toast.makeText(activity.applicationContext, "GAGAL... Data Penyewa Kosong", Toast.LENGTH_LONG).show() }; return }
            if(dataTransaction.length()==0){ it.uiThread { Toast.makeText(activity.applicationContext, "GAGAL... Data Transaksi Kosong", Toast.LENGTH_LONG).show() }; return }

            // Replace all tables with the imported data in one transaction
            activity.getDatabase().use {
                // Anko's transaction marks success only if the block finishes. An exception from
                // any getInt or getString below rolls back the deletes as well, so the old data
                // survives a malformed row.
                transaction {
                    // A delete given only a table name removes every row of that table.
                    delete("TABLE_TRANSACTION")
                    delete("TABLE_TYPE_ROOM")
                    delete("TABLE_OWNER")
                    delete("TABLE_ROOM")
                    delete("TABLE_TENANT")

                    // These four owner keys are optional and are guarded by has(), so an empty
                    // string is stored when a key is absent; the other owner keys are required and
                    // throw if missing.
                    val namabank=if (dataOwner.has("NAMA_BANK")) { dataOwner.getString("NAMA_BANK") } else { "" }
                    val norekening=if (dataOwner.has("NO_REKENING")) { dataOwner.getString("NO_REKENING") } else { "" }
                    val note=if (dataOwner.has("NOTE")) { dataOwner.getString("NOTE") } else { "" }
                    val namarekening=if (dataOwner.has("NAMA_REKENING")) { dataOwner.getString("NAMA_REKENING") } else { "" }

                    // IDs are inserted exactly as they appear in the JSON, so the ID_TYPE, ID_ROOM
                    // and ID_TENANT references between the imported tables stay consistent.
                    insert("TABLE_OWNER",
                            "ID_OWNER" to dataOwner.getInt("ID_OWNER"),
                            "NAME_OWNER" to dataOwner.getString("NAME_OWNER"),
                            "EMAIL_OWNER" to dataOwner.getString("EMAIL_OWNER"),
                            "PASSWORD" to dataOwner.getString("PASSWORD"),
                            "KEY_SUPER_PASSWORD" to dataOwner.getString("KEY_SUPER_PASSWORD"),
                            "VALUE_SUPER_PASSWORD" to dataOwner.getString("VALUE_SUPER_PASSWORD"),
                            "HP_OWNER" to dataOwner.getString("HP_OWNER"),
                            "BATAS" to dataOwner.getString("BATAS"),
                            "NAMA_BANK" to namabank,
                            "NO_REKENING" to norekening,
                            "NOTE" to note,
                            "NAMA_REKENING" to namarekening
                    )

                    for (i in 0 until dataRoomType.length()) {
                        // Each array element must be a JSON object, or getJSONObject throws and
                        // the whole import is rolled back.
                        val obj = dataRoomType.getJSONObject(i)
                        insert("TABLE_TYPE_ROOM",
                                "ID_TYPE" to obj.getInt("ID_TYPE"),
                                "NAME_TYPE" to obj.getString("NAME_TYPE"),
                                "FACILITIES" to obj.getString("FACILITIES"),
                                "PRICE_DAY" to obj.getInt("PRICE_DAY"),
                                "PRICE_WEEK" to obj.getInt("PRICE_WEEK"),
                                "PRICE_MONTH" to obj.getInt("PRICE_MONTH"),
                                "PRICE_3MONTH" to obj.getInt("PRICE_3MONTH"),
                                "PRICE_6MONTH" to obj.getInt("PRICE_6MONTH"),
                                "PRICE_YEAR" to obj.getInt("PRICE_YEAR")
                        )
                    }

                    for (i in 0 until dataRoom.length()) {
                        val obj = dataRoom.getJSONObject(i)
                        // Each room row keeps its ID_TYPE and ID_TENANT links to the room type and
                        // tenant rows imported alongside it.
                        insert("TABLE_ROOM",
                                "ID_ROOM" to obj.getInt("ID_ROOM"),
                                "NAME_ROOM" to obj.getString("NAME_ROOM"),
                                "STATUS" to obj.getString("STATUS"),
                                "ID_TYPE" to obj.getInt("ID_TYPE"),
                                "ID_TENANT" to obj.getInt("ID_TENANT")
                        )
                    }

                    for (i in 0 until dataTenant.length()) {
                        val obj = dataTenant.getJSONObject(i)
                        // The entry and exit dates are copied as raw strings with no parsing or
                        // validation.
                        insert("TABLE_TENANT",
                                "ID_TENANT" to obj.getInt("ID_TENANT"),
                                "NAME_TENANT" to obj.getString("NAME_TENANT"),
                                "NO_KTP" to obj.getString("NO_KTP"),
                                "ADDRESS_KTP" to obj.getString("ADDRESS_KTP"),
                                "NO_HP" to obj.getString("NO_HP"),
                                "STATUS" to obj.getString("STATUS"),
                                "ADDITIONAL_COST" to obj.getInt("ADDITIONAL_COST"),
                                "DATE_OF_ENTRY" to obj.getString("DATE_OF_ENTRY"),
                                "DATE_OF_OUT" to obj.getString("DATE_OF_OUT"),
                                "ID_ROOM" to obj.getInt("ID_ROOM")
                        )
                    }

                    for (i in 0 until dataTransaction.length()) {
                        val obj = dataTransaction.getJSONObject(i)

                        // When TIPE_PEMBAYARAN is absent, tipe defaults to 0; when NOTE_PEMBAYARAN
                        // is absent, nota defaults to an empty string.
                        val tipe = if (obj.has("TIPE_PEMBAYARAN")) { obj.getInt("TIPE_PEMBAYARAN") } else { 0 }
                        val nota = if (obj.has("NOTE_PEMBAYARAN")) { obj.getString("NOTE_PEMBAYARAN") } else { "" }

                        insert("TABLE_TRANSACTION",
                                "ID_TRANSACTION" to obj.getInt("ID_TRANSACTION"),
                                "DATE_TRANSACTION" to obj.getString("DATE_TRANSACTION"),
                                "DESC_TRANSACTION" to obj.getString("DESC_TRANSACTION"),
                                "TIPE" to obj.getString("TIPE"),
                                "ENDBALANCE" to obj.getInt("ENDBALANCE"),
                                "NOMINAL" to obj.getInt("NOMINAL"),
                                "TIPE_PEMBAYARAN" to tipe,
                                "NOTE_PEMBAYARAN" to nota,
                                "ID_ROOM" to obj.getInt("ID_ROOM")
                        )
                    }
                }
            }

            // This block is reached only after the transaction has committed, so the restart
            // always happens with the fully replaced data.
            it.uiThread {
                Toast.makeText(
                    activity.applicationContext,
                    "Load Database Sukses", Toast.LENGTH_LONG
                ).show()

                activity.restartApp()
            }
        } catch (e: Exception) {
            // The message is printed and appended to the toast; a null message is concatenated as
            // the text "null".
            println("===" + e.message)
            it.uiThread { Toast.makeText(activity.applicationContext, "Hub Admin... Load Database Gagal " + e.message, Toast.LENGTH_LONG).show() }
        }
    }

}
