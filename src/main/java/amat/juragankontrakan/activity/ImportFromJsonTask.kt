/*
 * Reads a JSON backup from a content Uri on a background thread and checks that each of its five
 * sections has data. It then rewrites the owner, room-type, room, tenant and transaction tables
 * inside one database transaction. Results are reported back on the UI thread through
 * task.uiThread. Steps run in a fixed order: a wait message, then validation, then the
 * delete-and-insert, then a success toast and restartApp. Any exception along the way skips the
 * remaining steps and shows a failure toast with the exception message instead.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.database
import android.net.Uri
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import android.widget.Toast

/**
 * Background job for Anko's doAsync that replaces every table's rows with the contents of the JSON
 * backup file that the content Uri in path names.
 */
class ImportFromJsonTask constructor(
        internal val activity: InfoAplikasiActivity,
        private val path: String) :
        (AnkoAsyncContext<InfoAplikasiActivity>) -> Unit {
    override fun invoke(task: AnkoAsyncContext<InfoAplikasiActivity>) {

        // Posted before any I/O, so the user gets feedback while the file is read and parsed off
        // the main thread.
        task.uiThread(ImportWaitMessage(this))

            try {
                // The whole file is read into memory. The non-null assertion turns a null stream
                // into a NullPointerException, which the catch below reports like any other
                // failure.
                var str = activity.contentResolver.openInputStream(Uri.parse(path))!!.bufferedReader().use { it.readText() }
                var jsonObjectRoot = JSONObject(str)
                // getJSONObject and getJSONArray throw if a key is missing or has the wrong type,
                // so a file without all five sections ends in the catch block before the database
                // is opened.
                var jsonObjectOwner = jsonObjectRoot.getJSONObject("TABLE_OWNER")
                var jsonArrayTypeRoom = jsonObjectRoot.getJSONArray("TABLE_TYPE_ROOM")
                var jsonArrayRoom = jsonObjectRoot.getJSONArray("TABLE_ROOM")
                var jsonArrayTenant = jsonObjectRoot.getJSONArray("TABLE_TENANT")
                var jsonArrayTransaction = jsonObjectRoot.getJSONArray("TABLE_TRANSACTION")

                // A backup with any empty table is rejected before the database is touched
                if (jsonObjectOwner.toString() == "{}") {
                    task.uiThread(ImportFailedOwnerEmpty(this))
                    return
                }
                if (jsonArrayTypeRoom.length() == 0) {
                    task.uiThread(ImportFailedRoomTypeEmpty(this))
                    return
                }
                if (jsonArrayRoom.length() == 0) {
                    task.uiThread(ImportFailedRoomEmpty(this))
                    return
                }
                if (jsonArrayTenant.length() == 0) {
                    task.uiThread(ImportFailedTenantEmpty(this))
                    return
                }
                if (jsonArrayTransaction.length() == 0) {
                    task.uiThread(ImportFailedTransactionEmpty(this))
                    return
                }

                // Anko's transaction commits only if the block returns normally. A JSONException
                // from a missing or non-numeric field in any row rolls back the deletes as well,
                // so the old data survives a bad file.
                activity.database.use {

                     transaction {

                        // Each delete runs with no where clause, so it removes every row of that
                        // table before the backup's rows are inserted.
                        delete("TABLE_TRANSACTION")
                        delete("TABLE_TYPE_ROOM")
                        delete("TABLE_OWNER")
                        delete("TABLE_ROOM")
                        delete("TABLE_TENANT")

                        // IDs are copied from the backup instead of being generated, so the links
                        // between rooms, types and tenants by ID_TYPE, ID_TENANT and ID_ROOM keep
                        // pointing at the same rows.
                        insert("TABLE_OWNER",
                                "ID_OWNER" to jsonObjectOwner.getInt("ID_OWNER"),
                                "NAME_OWNER" to jsonObjectOwner.getString("NAME_OWNER"),
                                "EMAIL_OWNER" to jsonObjectOwner.getString("EMAIL_OWNER"),
                                "PASSWORD" to jsonObjectOwner.getString("PASSWORD"),
                                "KEY_SUPER_PASSWORD" to jsonObjectOwner.getString("KEY_SUPER_PASSWORD"),
                                "VALUE_SUPER_PASSWORD" to jsonObjectOwner.getString("VALUE_SUPER_PASSWORD"),
                                "HP_OWNER" to jsonObjectOwner.getString("HP_OWNER"),
                                "BATAS" to jsonObjectOwner.getString("BATAS"),
                                "NAMA_BANK" to jsonObjectOwner.getString("NAMA_BANK"),
                                "NO_REKENING" to jsonObjectOwner.getString("NO_REKENING"),
                                "NOTE" to jsonObjectOwner.getString("NOTE"),
                                "NAMA_REKENING" to jsonObjectOwner.getString("NAMA_REKENING")

                        )

                        // Each element must be a JSON object. getInt accepts numeric strings such
                        // as "50000", but a missing key or a non-numeric value aborts the whole
                        // transaction.
                        for (i in 0 until jsonArrayTypeRoom.length()) {
                            val elem = jsonArrayTypeRoom.getJSONObject(i)

                            insert("TABLE_TYPE_ROOM",
                                    "ID_TYPE" to elem.getInt("ID_TYPE"),
                                    "NAME_TYPE" to elem.getString("NAME_TYPE"),
                                    "FACILITIES" to elem.getString("FACILITIES"),
                                    "PRICE_DAY" to elem.getInt("PRICE_DAY"),
                                    "PRICE_WEEK" to elem.getInt("PRICE_WEEK"),
                                    "PRICE_MONTH" to elem.getInt("PRICE_MONTH"),
                                    "PRICE_3MONTH" to elem.getInt("PRICE_3MONTH"),
                                    "PRICE_6MONTH" to elem.getInt("PRICE_6MONTH"),
                                    "PRICE_YEAR" to elem.getInt("PRICE_YEAR")
                            )
                        }


                        // ID_TENANT is read with getInt, so each room entry in the backup must
                        // carry a numeric tenant ID.
                        for (i in 0 until jsonArrayRoom.length()) {
                            val elem = jsonArrayRoom.getJSONObject(i)

                            insert("TABLE_ROOM",
                                    "ID_ROOM" to elem.getInt("ID_ROOM"),
                                    "NAME_ROOM" to elem.getString("NAME_ROOM"),
                                    "STATUS" to elem.getString("STATUS"),
                                    "ID_TYPE" to elem.getInt("ID_TYPE"),
                                    "ID_TENANT" to elem.getInt("ID_TENANT")
                            )
                        }


                        // Tenant rows store ID_ROOM, and room rows store ID_TENANT, so the two
                        // tables reference each other in both directions. Both are inserted within
                        // the same transaction.
                        for (i in 0 until jsonArrayTenant.length()) {

                            val elem = jsonArrayTenant.getJSONObject(i)

                            insert("TABLE_TENANT",
                                    "ID_TENANT" to elem.getInt("ID_TENANT"),
                                    "NAME_TENANT" to elem.getString("NAME_TENANT"),
                                    "NO_KTP" to elem.getString("NO_KTP"),
                                    "ADDRESS_KTP" to elem.getString("ADDRESS_KTP"),
                                    "NO_HP" to elem.getString("NO_HP"),
                                    "STATUS" to elem.getString("STATUS"),
                                    "ADDITIONAL_COST" to elem.getInt("ADDITIONAL_COST"),
                                    "DATE_OF_ENTRY" to elem.getString("DATE_OF_ENTRY"),
                                    "DATE_OF_OUT" to elem.getString("DATE_OF_OUT"),
                                    "ID_ROOM" to elem.getInt("ID_ROOM")

                            )
                        }

                        // ENDBALANCE is inserted as stored in the backup and is not recalculated
                        // from NOMINAL.
                        for (i in 0 until jsonArrayTransaction.length()) {

                            val elem = jsonArrayTransaction.getJSONObject(i)

                            insert("TABLE_TRANSACTION",
                                    "ID_TRANSACTION" to elem.getInt("ID_TRANSACTION"),
                                    "DATE_TRANSACTION" to elem.getString("DATE_TRANSACTION"),
                                    "DESC_TRANSACTION" to elem.getString("DESC_TRANSACTION"),
                                    "TIPE" to elem.getString("TIPE"),
                                    "ENDBALANCE" to elem.getInt("ENDBALANCE"),
                                    "NOMINAL" to elem.getInt("NOMINAL")

                            )

                        }



                    }
                }



                // This is reached only after the transaction has committed, so the restart reloads
                // the app against the newly imported data.
                task.uiThread {

                    Toast.makeText(activity.applicationContext, "Load Database Sukses", Toast.LENGTH_LONG).show()
                    activity.restartApp()
                }

            }
            catch (e: Exception) {

                // The message is also printed to standard output, prefixed with ===, so it can be
                // found in the log.
                println("===${e.message}")

                // The toast includes e.message, which can be null, for example for the
                // NullPointerException from a missing stream. String interpolation then shows it
                // as "null".
                task.uiThread {
                    Toast.makeText(activity.applicationContext, "Load Database Gagal ${e.message}", Toast.LENGTH_LONG).show()
                }
            }


    }
}
