/*
 * Restores the app database from a JSON backup read through a content URI. The invoke body reads
 * the whole file and pulls five sections: an owner object, plus room type, room, tenant and
 * transaction arrays. It stops with a UI-thread notice at the first empty section, before touching
 * the database. Otherwise it empties all five tables and reinserts every record in one SQLite
 * transaction, then shows a success toast and calls restartApp. Any exception is caught and
 * reported with its message.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.database
import android.widget.Toast
import android.net.Uri
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Implements the function type that takes an AnkoAsyncContext, so an instance can serve as an Anko
 * async body; UI work goes back through task.uiThread, which hands it the activity.
 */
class ImportFromJsonNew2Task(internal val activity:InfoAplikasiActivity, private val path:String): (AnkoAsyncContext<InfoAplikasiActivity>) -> Unit{

    override fun invoke(task: AnkoAsyncContext<InfoAplikasiActivity>) {
        // Posts the start callback before any reading, so it runs even when the import later
        // fails.
        task.uiThread(ImportFromJsonNew2Start(this))
        try {
            val file = Uri.parse(path)
            // Reads the whole file into memory and use closes the reader; a null stream makes !!
            // throw, which lands in the catch below.
            val readFile = activity.contentResolver.openInputStream(file)!!.bufferedReader().use { it.readText() }
            val root = JSONObject(readFile)
            // getJSONObject and getJSONArray throw if a section is missing or has the wrong type,
            // so a partial backup fails here rather than at the emptiness checks.
            val dataOwner =root.getJSONObject("TABLE_OWNER")
            val dataRoomType =root.getJSONArray("TABLE_TYPE_ROOM")
            val dataRoom =root.getJSONArray("TABLE_ROOM")
            val dataTenant =root.getJSONArray("TABLE_TENANT")
            val dataTransaction =root.getJSONArray("TABLE_TRANSACTION")

            // An owner object with no keys serialises as {}; each check returns right after
            // posting its notice, and all run before any delete, so an incomplete backup leaves
            // current data untouched.
            if (dataOwner.toString() == "{}"){
                task.uiThread(ImportFromJsonNew2NoOwner(this))
                return
            }
            if (dataRoomType.length() ==0) {
                task.uiThread(ImportFromJsonNew2NoRoomType(this))
                return
            }
            if (dataRoom.length() ==0) {
                task.uiThread(ImportFromJsonNew2NoRoom(this))
                return
            }
            if (dataTenant.length() ==0) {
                task.uiThread(ImportFromJsonNew2NoTenant(this))
                return
            }
            if (dataTransaction.length() ==0) {
                task.uiThread(ImportFromJsonNew2NoTransaction(this))
                return
            }



            // Anko's transaction commits only if the block finishes; an exception from any get
            // call or insert also rolls back the deletes, so the old data survives a failed
            // restore.
            activity.database.use{
                transaction {
                    // All five tables are emptied first, so the restore replaces rather than
                    // merges and rows keep the IDs stored in the backup.
                    delete("TABLE_TRANSACTION")
                    delete("TABLE_TYPE_ROOM")
                    delete("TABLE_OWNER")
                    delete("TABLE_ROOM")
                    delete("TABLE_TENANT")

                    // Pairs are typed Any so Int and String values share one list, which is spread
                    // into insert's vararg of column-value pairs.
                    val owner: MutableList<Pair<String, Any>> = mutableListOf()
                    owner.add("ID_OWNER" to dataOwner.getInt("ID_OWNER"))
                    owner.add("NAME_OWNER" to dataOwner.getString("NAME_OWNER"))
                    owner.add("EMAIL_OWNER" to dataOwner.getString("EMAIL_OWNER"))
                    owner.add("PASSWORD" to dataOwner.getString("PASSWORD"))
                    owner.add("KEY_SUPER_PASSWORD" to dataOwner.getString("KEY_SUPER_PASSWORD"))
                    owner.add("VALUE_SUPER_PASSWORD" to dataOwner.getString("VALUE_SUPER_PASSWORD"))
                    owner.add("HP_OWNER" to dataOwner.getString("HP_OWNER"))
                    owner.add("BATAS" to dataOwner.getString("BATAS"))

                    insert("TABLE_OWNER", *owner.toTypedArray())

                    // The range runs from 0 to length minus one, e.g. three entries give a = 0, 1,
                    // 2; the earlier checks guarantee at least one.
                    for (a in 0..dataRoomType.length() - 1) {
                        val json = dataRoomType.getJSONObject(a)
                        val roomType: MutableList<Pair<String, Any>> = mutableListOf()
                        roomType.add("ID_TYPE" to json.getInt("ID_TYPE"))
                        roomType.add("NAME_TYPE" to json.getString("NAME_TYPE"))
                        roomType.add("FACILITIES" to json.getString("FACILITIES"))
                        roomType.add("PRICE_DAY" to json.getInt("PRICE_DAY"))
                        roomType.add("PRICE_WEEK" to json.getInt("PRICE_WEEK"))
                        roomType.add("PRICE_MONTH" to json.getInt("PRICE_MONTH"))
                        roomType.add("PRICE_3MONTH" to json.getInt("PRICE_3MONTH"))
                        roomType.add("PRICE_6MONTH" to json.getInt("PRICE_6MONTH"))
                        roomType.add("PRICE_YEAR" to json.getInt("PRICE_YEAR"))
                        insert("TABLE_TYPE_ROOM", *roomType.toTypedArray())
                    }


                    for (a in 0..dataRoom.length() - 1) {
                        val json = dataRoom.getJSONObject(a)
                        val room: MutableList<Pair<String, Any>> = mutableListOf()
                        room.add("ID_ROOM" to json.getInt("ID_ROOM"))
                        room.add("NAME_ROOM" to json.getString("NAME_ROOM"))
                        room.add("STATUS" to json.getString("STATUS"))
                        room.add("ID_TYPE" to json.getInt("ID_TYPE"))
                        // Cross-table IDs such as ID_TYPE and ID_TENANT are copied as stored, with
                        // no check that the referenced rows exist.
                        room.add("ID_TENANT" to json.getInt("ID_TENANT"))
                        insert("TABLE_ROOM", *room.toTypedArray())
                    }

                    for (a in 0..dataTenant.length() - 1) {
                        val json = dataTenant.getJSONObject(a)
                        val tenant: MutableList<Pair<String, Any>> = mutableListOf()
                        tenant.add("ID_TENANT" to json.getInt("ID_TENANT"))
                        tenant.add("NAME_TENANT" to json.getString("NAME_TENANT"))
                        tenant.add("NO_KTP" to json.getString("NO_KTP"))
                        tenant.add("ADDRESS_KTP" to json.getString("ADDRESS_KTP"))
                        tenant.add("NO_HP" to json.getString("NO_HP"))
                        tenant.add("STATUS" to json.getString("STATUS"))
                        tenant.add("ADDITIONAL_COST" to json.getInt("ADDITIONAL_COST"))
                        tenant.add("DATE_OF_ENTRY" to json.getString("DATE_OF_ENTRY"))
                        tenant.add("DATE_OF_OUT" to json.getString("DATE_OF_OUT"))
                        tenant.add("ID_ROOM" to json.getInt("ID_ROOM"))
                        insert("TABLE_TENANT", *tenant.toTypedArray())
                    }

                    for (a in 0..dataTransaction.length() - 1) {
                        val json = dataTransaction.getJSONObject(a)
                        val transaction: MutableList<Pair<String, Any>> = mutableListOf()
                        transaction.add("ID_TRANSACTION" to json.getInt("ID_TRANSACTION"))
                        transaction.add("DATE_TRANSACTION" to json.getString("DATE_TRANSACTION"))
                        transaction.add("DESC_TRANSACTION" to json.getString("DESC_TRANSACTION"))
                        transaction.add("TIPE" to json.getString("TIPE"))
                        transaction.add("ENDBALANCE" to json.getInt("ENDBALANCE"))
                        transaction.add("NOMINAL" to json.getInt("NOMINAL"))
                        // Older backups may lack the payment type and note fields
                        transaction.add("TIPE_PEMBAYARAN" to if (json.has("TIPE_PEMBAYARAN"))json.getInt("TIPE_PEMBAYARAN") else 0)
                        // Checking has before get avoids the exception a missing key would raise,
                        // which would otherwise abort and roll back the whole import.
                        transaction.add("NOTE_PEMBAYARAN" to if (json.has("NOTE_PEMBAYARAN"))json.getString("NOTE_PEMBAYARAN") else "")
                        transaction.add("ID_ROOM" to json.getInt("ID_ROOM"))
                        insert("TABLE_TRANSACTION", *transaction.toTypedArray())

                    }
                }
            }

            // Reached only after the database block returns without error, so the success toast
            // never follows a rolled-back restore.
            task.uiThread {
                Toast.makeText(activity.applicationContext, "Load Database Sukses", Toast.LENGTH_LONG).show()
                activity.restartApp()
            }

        }catch (e: Exception){
            // Prints the message to standard output; a null message is printed as null.
            println("==="+e.message)
            task.uiThread {
                Toast.makeText(activity.applicationContext, "Hub Admin... Load Database Gagal ${e.message}", Toast.LENGTH_LONG).show()
            }

        }

    }
}
