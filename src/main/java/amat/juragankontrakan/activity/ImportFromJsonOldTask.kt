/*
 * Replaces the local data with a JSON backup opened through a content URI, written as a function
 * for Anko's doAsync so the work runs off the main thread. invoke reads the whole file and takes
 * an owner object plus arrays of room types, rooms, tenants and transactions. It stops with a
 * toast naming the first empty one. Otherwise it clears five tables and reinserts every row with
 * its original id inside one transaction, leaving TABLE_FINANCE as it is. Every toast goes through
 * context.uiThread, and a successful import ends with activity.restartApp.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.getDatabase
import android.widget.Toast
import android.net.Uri
import kotlin.io.readText
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

class ImportFromJsonOldTask(internal val activity: InfoAplikasiActivity, private val path: String) : Function1<AnkoAsyncContext<InfoAplikasiActivity>, Unit> {
    /**
     * Each show helper posts a long toast naming one missing table. uiThread runs the block at
     * once when already on the main thread, or posts it there. It drops the block when the weakly
     * held activity has already been collected.
     */
    private fun showNoTableTransactionToast(context: AnkoAsyncContext<InfoAplikasiActivity>) {
        context.uiThread {
            Toast.makeText(
                activity.applicationContext,
                "TABLE_TRANSACTION tidak ada!", Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun showNoTableTenantToast(context: AnkoAsyncContext<InfoAplikasiActivity>) {
        context.uiThread {
            Toast.makeText(
                activity.applicationContext,
                "TABLE_TENANT tidak ada!", Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun showNoTableRoomToast(context: AnkoAsyncContext<InfoAplikasiActivity>) {
        context.uiThread {
            Toast.makeText(
                activity.applicationContext,
                "TABLE_ROOM tidak ada!", Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun showNoTableTypeRoomToast(context: AnkoAsyncContext<InfoAplikasiActivity>) {
        context.uiThread {
            Toast.makeText(
                activity.applicationContext,
                "TABLE_TYPE_ROOM tidak ada!", Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun showNoTableOwnerToast(context: AnkoAsyncContext<InfoAplikasiActivity>) {
        context.uiThread {
            Toast.makeText(
                activity.applicationContext,
                "TABLE_OWNER tidak ada!", Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Unlike the missing-table helpers, this one uses a short toast.
     */
    private fun showImportingToast(context: AnkoAsyncContext<InfoAplikasiActivity>) {
        context.uiThread {
            Toast.makeText(
                activity.applicationContext,
                "Importing...",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The order is a "Tunggu Sebentar" notice, then a read and parse of the whole file, then the
     * presence checks, then the replacement. A failure at any stage before the transaction commits
     * leaves the database as it was.
     */
    override fun invoke(context: AnkoAsyncContext<InfoAplikasiActivity>) {
        // The wait notice is queued before the try, so it appears even when opening or parsing the
        // file fails a moment later.
        context.uiThread(ImportFromJsonOldWaitToast(this)); try {
            // openInputStream may return null, which !! turns into an exception caught below.
            // readText loads the entire file into memory, and use closes the reader afterwards.
            val rawValue = activity.contentResolver.openInputStream(Uri.parse(path))!!.bufferedReader().use { it.readText() }
            val root = JSONObject(rawValue)
            // getJSONObject and getJSONArray throw JSONException when a key is missing or holds
            // another type. A backup lacking any section therefore ends in the catch with the
            // "Gagal" toast, not one of the per-table toasts below.
            val tableOwner = root.getJSONObject("TABLE_OWNER")
            val tableType = root.getJSONArray("TABLE_TYPE_ROOM")
            val tableRoom = root.getJSONArray("TABLE_ROOM")
            val tableTenant = root.getJSONArray("TABLE_TENANT")
            val tableTrans = root.getJSONArray("TABLE_TRANSACTION")
            // Every table must be present and non-empty before the database is replaced
            if (tableOwner.toString() == "{}") {
                // A JSONObject with no keys prints as "{}", which is how an empty owner is
                // detected. The checks run in the listed order, and each return leaves the
                // database exactly as it was.
                context.uiThread(ImportFromJsonOldNoOwnerToast(this)); return
            } else if (tableType.length() == 0) {
                context.uiThread(ImportFromJsonOldNoRoomTypeToast(this)); return
            } else if (tableRoom.length() == 0) {
                context.uiThread(ImportFromJsonOldNoRoomToast(this)); return
            } else if (tableTenant.length() == 0) {
                context.uiThread(ImportFromJsonOldNoTenantToast(this)); return
            } else if (tableTrans.length() == 0) {
                context.uiThread(ImportFromJsonOldNoTransactionToast(this)); return
            }
            // use hands the helper's database to the block. Anko's transaction begins a
            // transaction, marks it successful only when the block returns normally, and always
            // ends it. A missing key or a failed insert in any row therefore rolls back the
            // deletes as well, and the exception reaches the catch.
            activity.getDatabase().use {
                transaction {
                    // Clearing the tables first lets rows come back with their backed-up primary
                    // keys without clashing. Inside one transaction the order of the deletes makes
                    // no difference.
                    delete("TABLE_TRANSACTION")
                    delete("TABLE_TYPE_ROOM")
                    delete("TABLE_OWNER")
                    delete("TABLE_ROOM")
                    delete("TABLE_TENANT")
                    // BATAS is read as a string although its column is INTEGER; SQLite's affinity
                    // stores numeric text such as "3" as the integer 3. NAMA_BANK, NO_REKENING,
                    // NAMA_REKENING and NOTE are not part of this format and stay null.
                    insert(
                        "TABLE_OWNER",
                        "ID_OWNER" to tableOwner.getInt(
                            "ID_OWNER"
                        ),
                        "NAME_OWNER" to tableOwner.getString(
                            "NAME_OWNER"
                        ),
                        "EMAIL_OWNER" to tableOwner.getString(
                            "EMAIL_OWNER"
                        ),
                        "PASSWORD" to tableOwner.getString(
                            "PASSWORD"
                        ),
                        "KEY_SUPER_PASSWORD" to tableOwner.getString(
                            "KEY_SUPER_PASSWORD"
                        ),
                        "VALUE_SUPER_PASSWORD" to tableOwner.getString(
                            "VALUE_SUPER_PASSWORD"
                        ),
                        "HP_OWNER" to tableOwner.getString(
                            "HP_OWNER"
                        ),
                        "BATAS" to tableOwner.getString(
                            "BATAS"
                        )
                    )
                    // Keeping the backed-up ids means each room's ID_TYPE and ID_TENANT, and each
                    // tenant's ID_ROOM, still point at the same rows after the import.
                    for (i in 0 until tableType.length()) {
                        val o = tableType.getJSONObject(i)
                        insert(
                            "TABLE_TYPE_ROOM",
                            "ID_TYPE" to o.getInt(
                                "ID_TYPE"
                            ),
                            "NAME_TYPE" to o.getString(
                                "NAME_TYPE"
                            ),
                            "FACILITIES" to o.getString(
                                "FACILITIES"
                            ),
                            "PRICE_DAY" to o.getInt(
                                "PRICE_DAY"
                            ),
                            "PRICE_WEEK" to o.getInt(
                                "PRICE_WEEK"
                            ),
                            "PRICE_MONTH" to o.getInt(
                                "PRICE_MONTH"
                            ),
                            "PRICE_3MONTH" to o.getInt(
                                "PRICE_3MONTH"
                            ),
                            "PRICE_6MONTH" to o.getInt(
                                "PRICE_6MONTH"
                            ),
                            "PRICE_YEAR" to o.getInt(
                                "PRICE_YEAR"
                            )
                        )
                    }
                    // Every room object needs all five keys, including ID_TENANT even for a room
                    // with no tenant.
                    for (i in 0 until tableRoom.length()) {
                        val o = tableRoom.getJSONObject(i)
                        insert(
                            "TABLE_ROOM",
                            "ID_ROOM" to o.getInt(
                                "ID_ROOM"
                            ),
                            "NAME_ROOM" to o.getString(
                                "NAME_ROOM"
                            ),
                            "STATUS" to o.getString(
                                "STATUS"
                            ),
                            "ID_TYPE" to o.getInt(
                                "ID_TYPE"
                            ),
                            "ID_TENANT" to o.getInt(
                                "ID_TENANT"
                            )
                        )
                    }
                    // getString on a JSON null yields the text "null" instead of failing, so a
                    // tenant whose DATE_OF_OUT is null is stored with that text.
                    for (i in 0 until tableTenant.length()) {
                        val o = tableTenant.getJSONObject(i)
                        insert(
                            "TABLE_TENANT",
                            "ID_TENANT" to o.getInt(
                                "ID_TENANT"
                            ),
                            "NAME_TENANT" to o.getString(
                                "NAME_TENANT"
                            ),
                            "NO_KTP" to o.getString(
                                "NO_KTP"
                            ),
                            "ADDRESS_KTP" to o.getString(
                                "ADDRESS_KTP"
                            ),
                            "NO_HP" to o.getString(
                                "NO_HP"
                            ),
                            "STATUS" to o.getString(
                                "STATUS"
                            ),
                            "ADDITIONAL_COST" to o.getInt(
                                "ADDITIONAL_COST"
                            ),
                            "DATE_OF_ENTRY" to o.getString(
                                "DATE_OF_ENTRY"
                            ),
                            "DATE_OF_OUT" to o.getString(
                                "DATE_OF_OUT"
                            ),
                            "ID_ROOM" to o.getInt(
                                "ID_ROOM"
                            )
                        )
                    }
                    // Only the six older columns are copied. TIPE_PEMBAYARAN and ID_ROOM stay null
                    // and NOTE_PEMBAYARAN takes its '' default, so imported transactions carry no
                    // payment method or room.
                    for (i in 0 until tableTrans.length()) {
                        val o = tableTrans.getJSONObject(i)
                        insert(
                            "TABLE_TRANSACTION",
                            "ID_TRANSACTION" to o.getInt(
                                "ID_TRANSACTION"
                            ),
                            "DATE_TRANSACTION" to o.getString(
                                "DATE_TRANSACTION"
                            ),
                            "DESC_TRANSACTION" to o.getString(
                                "DESC_TRANSACTION"
                            ),
                            "TIPE" to o.getString(
                                "TIPE"
                            ),
                            "ENDBALANCE" to o.getInt(
                                "ENDBALANCE"
                            ),
                            "NOMINAL" to o.getInt(
                                "NOMINAL"
                            )
                        )
                    }
                }
            }
            // Reached only after the transaction has committed. restartApp is called on the main
            // thread right after the success toast.
            context.uiThread {
                Toast.makeText(
                    activity.applicationContext,
                    "Load Database Sukses",
                    Toast.LENGTH_LONG
                ).show()
                activity.restartApp()
            }
        } catch (e: Exception) {
            // Every failure ends here: an unreadable URI, bad JSON, a missing key or an SQL error.
            // The message is printed to standard output and shown in a long toast.
            println("===" + e.message)
            context.uiThread { Toast.makeText(activity.applicationContext, "Load Database Gagal " + e.message, Toast.LENGTH_LONG).show() }
        }
    }
}
