/*
 * Copies the database into JSON containers supplied by the caller. The first row of queryOwner
 * fills dataOwner, and each row of the room-type, room, tenant and transaction queries is appended
 * as an object to its array. Each query runs through the fragment context's database, and its
 * cursor is closed before the next one opens. Columns are read by index, so each query must select
 * its columns in the order the keys below expect. The containers are filled in place, so the
 * caller reads the result from them once invoke returns.
 */
package amat.juragankontrakan.fragment

import amat.juragankontrakan.getDatabase
import android.database.sqlite.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject

internal class ExportDbToJsonQuery(private val fragment: OtherFragment, private val queryOwner: String, private val dataOwner: JSONObject, private val queryRoomType: String, private val dataTypeRoom: JSONArray, private val queryRoom: String, private val dataRoom: JSONArray, private val queryTenant: String, private val dataTenant: JSONArray, private val queryTransaksi: String, private val dataTransaksi: JSONArray) : (SQLiteDatabase) -> Unit {
    override fun invoke(db: SQLiteDatabase) {
        // Fails with a NullPointerException when the fragment has no context. Only the first owner
        // row is read, and an empty result makes the getString calls below throw.
        val owner = fragment.context?.getDatabase()?.writableDatabase?.rawQuery(queryOwner, null)!!
        owner.moveToFirst()
        // The bank fields in columns 8–11 fall back to an empty string, so these four keys are
        // written even when the column is null or empty.
        val bankName = if (owner.getString(8).isNullOrEmpty()) "" else owner.getString(8)
        val norek = if (!owner.getString(9).isNullOrEmpty()) owner.getString(9) else ""
        val note = if (!owner.getString(10).isNullOrEmpty()) owner.getString(10) else ""
        val nameRekening = if (!owner.getString(11).isNullOrEmpty()) owner.getString(11) else ""
        // The other owner columns are put as read, and org.json drops a key whose value is null,
        // so a null column leaves that key out.
        dataOwner.put("NAME_OWNER", owner.getString(0))
        dataOwner.put("HP_OWNER", owner.getString(1))
        dataOwner.put("EMAIL_OWNER", owner.getString(2))
        dataOwner.put("PASSWORD", owner.getString(3))
        dataOwner.put("KEY_SUPER_PASSWORD", owner.getString(4))
        dataOwner.put("VALUE_SUPER_PASSWORD", owner.getString(5))
        dataOwner.put("ID_OWNER", owner.getString(6))
        dataOwner.put("BATAS", owner.getString(7))
        dataOwner.put("NAMA_BANK", bankName)
        dataOwner.put("NO_REKENING", norek)
        dataOwner.put("NOTE", note)
        dataOwner.put("NAMA_REKENING", nameRekening)
        owner.close()
        val typeRoom = fragment.context?.getDatabase()?.writableDatabase?.rawQuery(queryRoomType, null)!!
        // Each row becomes one object appended to dataTypeRoom, and an empty result leaves the
        // array unchanged.
        while (typeRoom.moveToNext()) {
            val obj = JSONObject()
            obj.put("ID_TYPE", typeRoom.getString(0))
            obj.put("NAME_TYPE", typeRoom.getString(1))
            obj.put("FACILITIES", typeRoom.getString(2))
            // Prices are read as integers, so they are exported as JSON numbers rather than
            // strings.
            obj.put("PRICE_DAY", typeRoom.getInt(3))
            obj.put("PRICE_WEEK", typeRoom.getInt(4))
            obj.put("PRICE_MONTH", typeRoom.getInt(5))
            obj.put("PRICE_3MONTH", typeRoom.getInt(6))
            obj.put("PRICE_6MONTH", typeRoom.getInt(7))
            obj.put("PRICE_YEAR", typeRoom.getInt(8))
            dataTypeRoom.put(obj)
        }
        typeRoom.close()
        val room = fragment.context?.getDatabase()?.writableDatabase?.rawQuery(queryRoom, null)!!
        while (room.moveToNext()) {
            val obj = JSONObject()
            obj.put("ID_ROOM", room.getInt(0))
            obj.put("NAME_ROOM", room.getString(1))
            // A null STATUS becomes an empty string so the key is kept.
            obj.put("STATUS", if (room.getString(2) != null) room.getString(2) else "")
            obj.put("ID_TYPE", room.getInt(3))
            obj.put("ID_TENANT", room.getInt(4))
            dataRoom.put(obj)
        }
        room.close()
        val tenant = fragment.context?.getDatabase()?.writableDatabase?.rawQuery(queryTenant, null)!!
        while (tenant.moveToNext()) {
            val obj = JSONObject()
            obj.put("ID_TENANT", tenant.getInt(0))
            // Optional tenant text columns are replaced by empty strings when null. NAME_TENANT is
            // not, so a null name omits that key.
            obj.put("NO_KTP", if (tenant.getString(1) != null) tenant.getString(1) else "")
            obj.put("NAME_TENANT", tenant.getString(2))
            obj.put("ADDRESS_KTP", if (tenant.getString(3) != null) tenant.getString(3) else "")
            obj.put("NO_HP", if (tenant.getString(4) != null) tenant.getString(4) else "")
            obj.put("STATUS", if (tenant.getString(5) != null) tenant.getString(5) else "")
            obj.put("ADDITIONAL_COST", tenant.getInt(6))
            obj.put("DATE_OF_ENTRY", if (tenant.getString(7) != null) tenant.getString(7) else "")
            obj.put("DATE_OF_OUT", if (tenant.getString(8) != null) tenant.getString(8) else "")
            obj.put("ID_ROOM", tenant.getInt(9))
            dataTenant.put(obj)
        }
        tenant.close()
        val transaksi = fragment.context?.getDatabase()?.writableDatabase?.rawQuery(queryTransaksi, null)!!
        while (transaksi.moveToNext()) {
            val obj = JSONObject()
            // No column here has a null fallback. TIPE_PEMBAYARAN is read as an integer while TIPE
            // stays a string.
            obj.put("ID_TRANSACTION", transaksi.getInt(0))
            obj.put("DATE_TRANSACTION", transaksi.getString(1))
            obj.put("DESC_TRANSACTION", transaksi.getString(2))
            obj.put("TIPE", transaksi.getString(3))
            obj.put("NOMINAL", transaksi.getInt(4))
            obj.put("ENDBALANCE", transaksi.getInt(5))
            obj.put("TIPE_PEMBAYARAN", transaksi.getInt(6))
            obj.put("NOTE_PEMBAYARAN", transaksi.getString(7))
            obj.put("ID_ROOM", transaksi.getInt(8))
            dataTransaksi.put(obj)
        }
        transaksi.close()
    }
}
