/*
 * Replaces the contents of five tables with rows from parsed JSON backup data in one database
 * transaction. invoke first deletes every row of each table. It then inserts the single owner
 * object and one row per element of the room type, room, tenant and transaction arrays, reading
 * each field by the same key the export writes. Anko's transaction commits only if the whole block
 * finishes. A missing key or a non-numeric value therefore throws a JSONException that rolls back
 * the deletes too, leaving the old data in place.
 */
package amat.juragankontrakan.fragment

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.transaction
import org.json.JSONArray
import org.json.JSONObject

internal class ImportFromJsonWrite(private val dataOwner: JSONObject, private val dataRoomType: JSONArray, private val dataRoom: JSONArray, private val dataTenant: JSONArray, private val dataTransaction: JSONArray) : Function1<SQLiteDatabase, Unit> {

    override fun invoke(db: SQLiteDatabase) {
        db.transaction {
            // Clearing every table first means imported IDs cannot clash with old rows; an empty
            // array leaves its table empty after the import.
            db.delete("TABLE_TRANSACTION")
            db.delete("TABLE_TYPE_ROOM")
            db.delete("TABLE_OWNER")
            db.delete("TABLE_ROOM")
            db.delete("TABLE_TENANT")

            //OWNER
            db.insert("TABLE_OWNER",
                "ID_OWNER" to dataOwner.getInt("ID_OWNER"),
                "NAME_OWNER" to dataOwner.getString("NAME_OWNER"),
                "EMAIL_OWNER" to dataOwner.getString("EMAIL_OWNER"),
                "PASSWORD" to dataOwner.getString("PASSWORD"),
                "KEY_SUPER_PASSWORD" to dataOwner.getString("KEY_SUPER_PASSWORD"),
                "VALUE_SUPER_PASSWORD" to dataOwner.getString("VALUE_SUPER_PASSWORD"),
                "HP_OWNER" to dataOwner.getString("HP_OWNER"),
                "BATAS" to dataOwner.getString("BATAS"),
                "NAMA_BANK" to dataOwner.getString("NAMA_BANK"),
                "NO_REKENING" to dataOwner.getString("NO_REKENING"),
                "NOTE" to dataOwner.getString("NOTE"),
                "NAMA_REKENING" to dataOwner.getString("NAMA_REKENING"))

            // getInt converts numeric strings, so a PRICE_DAY of "50000" in the file is stored as
            // 50000, while "abc" throws and aborts the import.
            for (d in 0 until dataRoomType.length()) {
                // getJSONObject throws if an element is not an object, which also rolls back the
                // whole transaction.
                val data = dataRoomType.getJSONObject(d)

                //ROOMTYPE
                db.insert("TABLE_TYPE_ROOM",
                    "ID_TYPE" to data.getInt("ID_TYPE"),
                    "NAME_TYPE" to data.getString("NAME_TYPE"),
                    "FACILITIES" to data.getString("FACILITIES"),
                    "PRICE_DAY" to data.getInt("PRICE_DAY"),
                    "PRICE_WEEK" to data.getInt("PRICE_WEEK"),
                    "PRICE_MONTH" to data.getInt("PRICE_MONTH"),
                    "PRICE_3MONTH" to data.getInt("PRICE_3MONTH"),
                    "PRICE_6MONTH" to data.getInt("PRICE_6MONTH"),
                    "PRICE_YEAR" to data.getInt("PRICE_YEAR"))
            }

            // SQLiteDatabase.insert returns -1 instead of throwing when a row breaks a constraint;
            // the result is ignored, so that row is dropped while the rest still commit.
            for (d in 0 until dataRoom.length()) {
                val data = dataRoom.getJSONObject(d)

                //ROOM
                db.insert("TABLE_ROOM",
                    "ID_ROOM" to data.getInt("ID_ROOM"),
                    "NAME_ROOM" to data.getString("NAME_ROOM"),
                    "STATUS" to data.getString("STATUS"),
                    "ID_TYPE" to data.getInt("ID_TYPE"),
                    "ID_TENANT" to data.getInt("ID_TENANT"))
            }

            // DATE_OF_ENTRY and DATE_OF_OUT are copied as the strings found in the file, with no
            // date parsing or checking.
            for (d in 0 until dataTenant.length()) {
                val data = dataTenant.getJSONObject(d)

                //TENANT
                db.insert("TABLE_TENANT",
                    "ID_TENANT" to data.getInt("ID_TENANT"),
                    "NAME_TENANT" to data.getString("NAME_TENANT"),
                    "NO_KTP" to data.getString("NO_KTP"),
                    "ADDRESS_KTP" to data.getString("ADDRESS_KTP"),
                    "NO_HP" to data.getString("NO_HP"),
                    "STATUS" to data.getString("STATUS"),
                    "ADDITIONAL_COST" to data.getInt("ADDITIONAL_COST"),
                    "DATE_OF_ENTRY" to data.getString("DATE_OF_ENTRY"),
                    "DATE_OF_OUT" to data.getString("DATE_OF_OUT"),
                    "ID_ROOM" to data.getInt("ID_ROOM"))
            }
            
            // ENDBALANCE is taken from the file as stored, not recomputed from NOMINAL, so
            // balances stay exactly as exported.
            for (d in 0 until dataTransaction.length()) {
                val data = dataTransaction.getJSONObject(d)

                //TRANSACTION
                db.insert("TABLE_TRANSACTION",
                    "ID_TRANSACTION" to data.getInt("ID_TRANSACTION"),
                    "DATE_TRANSACTION" to data.getString("DATE_TRANSACTION"),
                    "DESC_TRANSACTION" to data.getString("DESC_TRANSACTION"),
                    "TIPE" to data.getString("TIPE"),
                    "ENDBALANCE" to data.getInt("ENDBALANCE"),
                    "NOMINAL" to data.getInt("NOMINAL"),
                    "TIPE_PEMBAYARAN" to data.getInt("TIPE_PEMBAYARAN"),
                    "NOTE_PEMBAYARAN" to data.getString("NOTE_PEMBAYARAN"),
                    "ID_ROOM" to data.getInt("ID_ROOM"))
            }
        }
    }
}
