/*
 * Backs up five database tables to a JSON file on external storage, running off the main thread
 * inside an Anko async block. invoke queries each table and hands every cursor to an
 * ExportDbToJsonRows parser together with the JSON container for that table. It then nests those
 * containers under their table names in one JSONObject and writes it to
 * /sdcard/<folderOut>/BackUp<time>.json. Each stage reports progress or failure to the fragment's
 * tvExportStatus label through uiThread.
 */
package amat.juragankontrakan.fragment

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.getDatabase
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.IOException
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

internal class ExportDbToJsonTask(private val fragment: OtherFragment, private val folderOut: String) : Function1<AnkoAsyncContext<OtherFragment>, Unit> {

    override fun invoke(asyncContext: AnkoAsyncContext<OtherFragment>) {
        try {
            val dataOwner = JSONObject()
            val dataRoomType = JSONArray()
            val dataRoom = JSONArray()
            val dataTenant = JSONArray()
            val dataTransaction = JSONArray()

            // Only the owner row whose ID_OWNER is '1' is read, which is why its container is a
            // single JSONObject rather than an array.
            val sqlOwner = "SELECT NAME_OWNER, HP_OWNER,EMAIL_OWNER,PASSWORD,KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,ID_OWNER,BATAS,NAMA_BANK,NO_REKENING,NOTE,NAMA_REKENING FROM TABLE_OWNER WHERE ID_OWNER='1'"
            val sqlRoomType = "SELECT ID_TYPE, NAME_TYPE,FACILITIES,PRICE_DAY,PRICE_WEEK,PRICE_MONTH,PRICE_3MONTH,PRICE_6MONTH,PRICE_YEAR FROM TABLE_TYPE_ROOM"
            val sqlRoom = "SELECT ID_ROOM, NAME_ROOM,STATUS,ID_TYPE,ID_TENANT FROM TABLE_ROOM"
            val sqlTenant = "SELECT ID_TENANT, NO_KTP,NAME_TENANT,ADDRESS_KTP,NO_HP,STATUS,ADDITIONAL_COST,DATE_OF_ENTRY,DATE_OF_OUT,ID_ROOM FROM TABLE_TENANT"
            val sqlTransaction = "SELECT ID_TRANSACTION, DATE_TRANSACTION,DESC_TRANSACTION,TIPE,NOMINAL,ENDBALANCE,TIPE_PEMBAYARAN,NOTE_PEMBAYARAN,ID_ROOM FROM TABLE_TRANSACTION"

            // If the fragment has no context or getDatabase returns null, the block is skipped and
            // the empty containers are still written, giving a backup with no rows.
            fragment.context?.getDatabase()?.use {
                // The list returned by parseList is discarded, so only what the parser stores in
                // the container it is given reaches the export.
                rawQuery(sqlOwner, null).parseList(ExportDbToJsonRows(this@ExportDbToJsonTask, dataOwner))

                rawQuery(sqlRoomType, null).parseList(ExportDbToJsonRows(this@ExportDbToJsonTask, dataRoomType))

                rawQuery(sqlRoom, null).parseList(ExportDbToJsonRows(this@ExportDbToJsonTask, dataRoom))

                rawQuery(sqlTenant, null).parseList(ExportDbToJsonRows(this@ExportDbToJsonTask, dataTenant))

                rawQuery(sqlTransaction, null).parseList(ExportDbToJsonRows(this@ExportDbToJsonTask, dataTransaction))
            }

            // Entries are keyed by table name, and the row keys are the column names that
            // ImportFromJsonWrite reads back.
            val json = JSONObject()
            json.put("TABLE_TYPE_ROOM", dataRoomType)
            json.put("TABLE_ROOM", dataRoom)
            json.put("TABLE_OWNER", dataOwner)
            json.put("TABLE_TENANT", dataTenant)
            json.put("TABLE_TRANSACTION", dataTransaction)

            // The folder sits under a fixed /sdcard path, e.g. a folderOut of "Backup" gives
            // /sdcard/Backup.
            val path = "/sdcard/$folderOut"

            val sdCard = File(path)
            if (!sdCard.exists()) {
                // mkdir creates only the last path segment and its result is unchecked; if it
                // fails, FileWriter throws an IOException that the inner catch reports.
                sdCard.mkdir()
                // The folder-creation status is shown only when the folder did not already exist.
                asyncContext.uiThread {
                    it.tvExportStatus.text = "Proses... Membuat Folder"
                }
            }

            try {
                asyncContext.uiThread {
                    it.tvExportStatus.text = "Proses... Mengekspor Database"
                }

                val fileName = "BackUp${MyUtil.getCurrentTimeUsingDate()}.json"

                val file = File(sdCard, fileName)
                // use closes the writer even when write throws, so the exception reaches the catch
                // with the file handle released.
                FileWriter(file).use { f ->
                    f.write(json.toString())
                }
                asyncContext.uiThread {
                    // The message names the folder, not the generated file name.
                    it.tvExportStatus.text = "BERHASIL - Database DiEkspor ke $path"
                }
            } catch (e: IOException) {
                // Only IOException is caught here; any other exception falls through to the outer
                // catch, which shows it without logging.
                Log.e("errr", "not fn", e)
                asyncContext.uiThread {
                    it.tvExportStatus.text = "GAGAL - ${e.message}"
                }
            }
        } catch (e: Exception) {
            // Catches failures from the queries or JSON building, so the label always ends with a
            // status rather than the task dying silently.
            asyncContext.uiThread {
                it.tvExportStatus.text = "GAGAL - ${e.message}"
            }
        }
    }
}
