/*
 * Hosts the main screen, where a bottom navigation bar swaps room, tenant, transaction and other
 * fragments into one container. On start it sends the user to a setup form when the owner or
 * room-type tables are not yet filled. It also backs up and restores the whole SQLite database as
 * a single JSON file. setupPermissionsStorage obtains write permission and then calls
 * exportDbToJson. setupPermissionsStorageRead obtains read permission and opens a file chooser
 * with request code 7, whose result passes through onActivityResult into importFromJson. Export
 * and import do their database and file work in doAsync and post toasts back through uiThread.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.fragment.OtherFragment
import amat.juragankontrakan.fragment.RoomFragment
import amat.juragankontrakan.fragment.TenantFragment
import amat.juragankontrakan.fragment.TransactionFragment
import amat.juragankontrakan.database
import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.startapp.sdk.adsbase.StartAppSDK
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileWriter
import java.io.IOException

class MainActivity : AppCompatActivity() {
    /**
     * The navigation is built before the first-run routing, so the room fragment is committed even
     * when the activity then finishes and hands over to a setup screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Starts the StartApp ad SDK each time this activity is created, before any page is shown.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)

        // The room list is the default page until a navigation item is tapped.
        val fragment = RoomFragment()
        getFragmentPage(fragment)
        val navigationView = findViewById<BottomNavigationView>(R.id.navigationView)
        // The lambda's value is getFragmentPage's Boolean, which tells the bar whether to show the
        // tapped item as selected. An id matching none of the four branches leaves fragment null,
        // so the result is false and the selection does not move.
        navigationView.setOnNavigationItemSelectedListener { item ->
            var fragment: Fragment? = null
            when (item.itemId) {
                R.id.navigation_room -> {
                    fragment = RoomFragment()
                }
                R.id.navigation_tenant -> {
                    fragment = TenantFragment()
                }
                R.id.navigation_trans -> {
                    fragment = TransactionFragment()
                }
                R.id.navigation_other -> {
                    fragment = OtherFragment()
                }

            }
            getFragmentPage(fragment)
        }

        // First-run routing: with no owner row at all, InfoAplikasiActivity opens. With an owner
        // but too few room types, NewRoomTypeForm opens. Both targets receive the extra status =
        // "new".
        if (!checkOwner()) {
            val bundle = Bundle()
            bundle.putString("status", "new")
            val newIntent = Intent(this, InfoAplikasiActivity::class.java)
            // finish is called before startActivity, but both still take effect. Finishing removes
            // this activity, so going back from the setup screen does not return here.
            finish()
            newIntent.putExtras(bundle)
            startActivity(newIntent)
        } else if (!checkRoomType()) {
            val bundle = Bundle()
            bundle.putString("status", "new")
            val newIntent = Intent(this, NewRoomTypeForm::class.java)
            finish()
            newIntent.putExtras(bundle)
            startActivity(newIntent)
        }


    }



    /**
     * Replaces whatever fragment is in R.id.container with the given one and returns true, or does
     * nothing and returns false for null. Each navigation tap passes a new instance, so a page's
     * earlier fragment state is not reused.
     */
    private fun getFragmentPage(fragment: Fragment?): Boolean {
        if (fragment != null) {
            supportFragmentManager
                   .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()
            return true
        }
        return false
    }

    /**
     * Receives the file chooser's answer. 7 is the request code used by both
     * setupPermissionsStorageRead and onRequestPermissionsResult when starting it. A cancelled
     * chooser gives a result other than RESULT_OK and is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 7 && resultCode == RESULT_OK) {
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    // The path is only used for the checks below; the file itself is read later
                    // through the content URI.
                    var path = uri.path

                    // map a primary-storage document path to its file system path
                    if (path?.startsWith("/document/primary:")!!) {
                        // For example, /document/primary:JuraganKost/BackUp.json becomes
                        // /storage/emulated/0/JuraganKost/BackUp.json; any other URI path is left
                        // as it is.
                        path = uri.path?.replace("/document/primary:", "/storage/emulated/0/")
                    }

                    if (path == null) {
                        Toast.makeText(applicationContext, "Terjadi Kesalahaan", Toast.LENGTH_SHORT).show()
                    }

                    // A chosen path ending in .bk is rejected with a toast. Any other path, .json
                    // or not, goes on to importFromJson, whose parsing decides whether the content
                    // is a usable backup.
                    if (path.toString().endsWith(".bk")) {
                        Toast.makeText(applicationContext, "File Yang Dipilih Tidak Valid", Toast.LENGTH_SHORT).show()
                        return
                    }

                    importFromJson(uri)
                }

            }
        }
    }

    /**
     * True when TABLE_OWNER has at least one row; only the cursor's row count is used, never the
     * NAME_OWNER value.
     */
    private fun checkOwner(): Boolean {
        var result = false
        database.use {
            val db = database.writableDatabase
            val s = "SELECT NAME_OWNER FROM TABLE_OWNER"
            val cursor = db.rawQuery(s, null)
            if (cursor.count > 0) {
                result = true
            }
            cursor.close()
        }
        return result
    }

    /**
     * Unlike checkOwner, this needs a count above one. With exactly one row in TABLE_TYPE_ROOM it
     * returns false, so onCreate still opens NewRoomTypeForm.
     */
    private fun checkRoomType(): Boolean {
        var result = false
        database.use {
            val db = database.writableDatabase
            val s = "SELECT ID_TYPE FROM TABLE_TYPE_ROOM"
            val cursor = db.rawQuery(s, null)
            if (cursor.count > 1) {
                result = true
            }
            cursor.close()
        }
        return result
    }

    /**
     * Reads NAME_OWNER of the owner row whose ID_OWNER is '1'. That row must exist, because the
     * result of moveToFirst is not checked before getString.
     */
    private fun getTittle(): String {
        var title = ""
        database.use {
            val db = database.writableDatabase
            val s = "SELECT NAME_OWNER FROM TABLE_OWNER WHERE ID_OWNER='1'"
            val cursor = db.rawQuery(s, null)
            cursor.moveToFirst()
            title = cursor.getString(0)
            cursor.close()
        }
        return title
    }

    /**
     * Counts rooms whose STATUS is 'Siap' and returns true for one or more. COUNT(*) yields
     * exactly one row, so the cursor always has a row to read.
     */
    private fun checkKamar(): Boolean {
        var jumlah = 0
        database.use {
            val db = database.writableDatabase
            val q = "SELECT COUNT(*)  FROM TABLE_ROOM WHERE STATUS='Siap'"
            val cursor = db.rawQuery(q, null)
            cursor.moveToFirst()
            jumlah = cursor.getInt(0)
            cursor.close()
        }
        return jumlah > 0
    }

    /**
     * Export entry point. If WRITE_EXTERNAL_STORAGE is already granted, it exports at once.
     * Otherwise it requests the permission, first explaining why in a dialog when the system says
     * a rationale should be shown. The export then continues in onRequestPermissionsResult under
     * request code 100.
     */
    private fun setupPermissionsStorage() {
        val permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Membutuhkan Izin Akses Penyimpanan Untuk Menyimpan Database")
                        .setTitle("Izin Dibutuhkan")

                // The request is made only when OK is tapped; dismissing the dialog another way
                // leaves the permission unrequested.
                builder.setPositiveButton("OK") { _, _ -> makeRequest() }

                val dialog = builder.create()
                dialog.show()

            } else {
                makeRequest()
            }
        } else {
            exportDbToJson("JuraganKost")
        }
    }

    /**
     * Restore entry point, shaped like setupPermissionsStorage but for READ_EXTERNAL_STORAGE and
     * request code 200. With the permission already granted it opens the chooser directly.
     */
    private fun setupPermissionsStorageRead() {
        val permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)

        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Membutuhkan Izin Akses Penyimpanan Untuk Meload Database")
                        .setTitle("Izin Dibutuhkan")

                builder.setPositiveButton("OK") { _, _ -> makeRequestRead() }

                val dialog = builder.create()
                dialog.show()

            } else {
                makeRequestRead()
            }
        } else {
            // The read-grant flag is set on the content request, and the chooser's result returns
            // to onActivityResult under code 7.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            startActivityForResult(Intent.createChooser(intent, "Pilih File Database"), 7)
        }
    }

    private fun makeRequest() {
        // Request code 100 routes the answer to the export branch of onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                100)
    }

    private fun makeRequestRead() {
        // Request code 200 routes the answer to the chooser branch of onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                200)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // Only the first grant result is checked, because each request asks for a single
        // permission. An empty array, as given when the request is interrupted, counts as denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            100 -> {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Izin Tidak Diberikan", Toast.LENGTH_SHORT).show()
                } else {
                    exportDbToJson("JuraganKost")
                }
            }

            200 -> {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Izin Tidak Diberikan", Toast.LENGTH_SHORT).show()
                } else {
                    // This is the same chooser as in setupPermissionsStorageRead, so both paths
                    // end in onActivityResult with code 7.
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    startActivityForResult(Intent.createChooser(intent, "Pilih File Database"), 7)
                }
            }
        }
    }

    /**
     * Reads all five tables into one JSON object and writes it as a new file under
     * /sdcard/<folderOut>. Reading and folder creation share one try, so any failure there shows
     * the failure toast and stops before a file is written. Writing has its own try, so a failed
     * write is reported separately.
     */
    private fun exportDbToJson(folderOut: String) {
        doAsync {
            //create json from db
            val dataOwner = JSONObject()
            val dataTypeRoom = JSONArray()
            val dataRoom = JSONArray()
            val dataTenant = JSONArray()
            val dataTransaksi = JSONArray()
            var backup: JSONObject
            val file: File
            try {
                database.use {
                    //query to get data
                    val cursor = database.writableDatabase.rawQuery("SELECT NAME_OWNER, HP_OWNER,EMAIL_OWNER,PASSWORD,KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,ID_OWNER,BATAS FROM TABLE_OWNER WHERE ID_OWNER='1'", null)
                    cursor.moveToFirst()
                    dataOwner.put("NAME_OWNER", cursor.getString(0))
                    dataOwner.put("HP_OWNER", cursor.getString(1))
                    dataOwner.put("EMAIL_OWNER", cursor.getString(2))
                    dataOwner.put("PASSWORD", cursor.getString(3))
                    dataOwner.put("KEY_SUPER_PASSWORD", cursor.getString(4))
                    dataOwner.put("VALUE_SUPER_PASSWORD", cursor.getString(5))
                    dataOwner.put("ID_OWNER", cursor.getString(6))
                    dataOwner.put("BATAS", cursor.getString(7))
                    cursor.close()

                    // Room-type prices are read as ints, so the JSON stores them as numbers.
                    // ID_TYPE is stored as a string, which importFromJson's getInt still accepts
                    // when it holds digits, e.g. "3" becomes 3.
                    val cursor1 = database.writableDatabase.rawQuery("SELECT ID_TYPE, NAME_TYPE,FACILITIES,PRICE_DAY,PRICE_WEEK,PRICE_MONTH,PRICE_3MONTH,PRICE_6MONTH,PRICE_YEAR FROM TABLE_TYPE_ROOM", null)
                    while (cursor1.moveToNext()) {
                        val datajsonObj = JSONObject()
                        datajsonObj.put("ID_TYPE", cursor1.getString(0))
                        datajsonObj.put("NAME_TYPE", cursor1.getString(1))
                        datajsonObj.put("FACILITIES", cursor1.getString(2))
                        datajsonObj.put("PRICE_DAY", cursor1.getInt(3))
                        datajsonObj.put("PRICE_WEEK", cursor1.getInt(4))
                        datajsonObj.put("PRICE_MONTH", cursor1.getInt(5))
                        datajsonObj.put("PRICE_3MONTH", cursor1.getInt(6))
                        datajsonObj.put("PRICE_6MONTH", cursor1.getInt(7))
                        datajsonObj.put("PRICE_YEAR", cursor1.getInt(8))
                        dataTypeRoom.put(datajsonObj)
                    }
                    cursor1.close()

                    val cursor2 = database.writableDatabase.rawQuery("SELECT ID_ROOM, NAME_ROOM,STATUS,ID_TYPE,ID_TENANT FROM TABLE_ROOM", null)
                    while (cursor2.moveToNext()) {
                        val datajsonObj = JSONObject()
                        datajsonObj.put("ID_ROOM", cursor2.getInt(0))
                        datajsonObj.put("NAME_ROOM", cursor2.getString(1))
                        // A null STATUS becomes an empty string so the key is always present.
                        // JSONObject.put with a null value removes the key, and importFromJson's
                        // getString would then throw.
                        datajsonObj.put("STATUS", cursor2.getString(2)?:"")
                        datajsonObj.put("ID_TYPE", cursor2.getInt(3))
                        datajsonObj.put("ID_TENANT", cursor2.getInt(4))
                        dataRoom.put(datajsonObj)
                    }
                    cursor2.close()

                    val cursor3 = database.writableDatabase.rawQuery("SELECT ID_TENANT, NO_KTP,NAME_TENANT,ADDRESS_KTP,NO_HP,STATUS,ADDITIONAL_COST,DATE_OF_ENTRY,DATE_OF_OUT,ID_ROOM FROM TABLE_TENANT", null)
                    while (cursor3.moveToNext()) {

                        val datajsonObj = JSONObject()

                        datajsonObj.put("ID_TENANT", cursor3.getInt(0))
                        // The same null-to-empty rule covers the optional tenant columns, keeping
                        // every key present for import.
                        datajsonObj.put("NO_KTP", cursor3.getString(1)?:"")
                        datajsonObj.put("NAME_TENANT", cursor3.getString(2))
                        datajsonObj.put("ADDRESS_KTP", cursor3.getString(3)?:"")
                        datajsonObj.put("NO_HP", cursor3.getString(4)?:"")
                        datajsonObj.put("STATUS", cursor3.getString(5)?:"")
                        datajsonObj.put("ADDITIONAL_COST", cursor3.getInt(6))
                        datajsonObj.put("DATE_OF_ENTRY", cursor3.getString(7)?:"")
                        datajsonObj.put("DATE_OF_OUT", cursor3.getString(8)?:"")
                        datajsonObj.put("ID_ROOM", cursor3.getInt(9))
                        dataTenant.put(datajsonObj)
                    }
                    cursor3.close()

                    val cursor4 = database.writableDatabase.rawQuery("SELECT ID_TRANSACTION, DATE_TRANSACTION,DESC_TRANSACTION,TIPE,NOMINAL,ENDBALANCE FROM TABLE_TRANSACTION", null)
                    while (cursor4.moveToNext()) {
                        val datajsonObj = JSONObject()
                        datajsonObj.put("ID_TRANSACTION", cursor4.getInt(0))
                        datajsonObj.put("DATE_TRANSACTION", cursor4.getString(1))
                        datajsonObj.put("DESC_TRANSACTION", cursor4.getString(2))
                        datajsonObj.put("TIPE", cursor4.getString(3))
                        datajsonObj.put("NOMINAL", cursor4.getInt(4))
                        datajsonObj.put("ENDBALANCE", cursor4.getInt(5))
                        dataTransaksi.put(datajsonObj)
                    }
                    cursor4.close()

                }
                // The top-level keys match the table names, and importFromJson reads exactly these
                // five keys.
                backup = JSONObject()
                backup.put("TABLE_TYPE_ROOM", dataTypeRoom)
                backup.put("TABLE_ROOM", dataRoom)
                backup.put("TABLE_OWNER", dataOwner)
                backup.put("TABLE_TENANT", dataTenant)
                backup.put("TABLE_TRANSACTION", dataTransaksi)

                // The folder is created on the first export only; later exports place their files
                // beside the earlier ones.
                file = File("/sdcard/" + folderOut)
                if (!file.exists()) {
                    file.mkdir()
                    uiThread {
                        Toast.makeText(applicationContext, "Membuat Folder $folderOut", Toast.LENGTH_SHORT)
                                .show()
                    }
                }

            } catch (e: Exception) {
                uiThread {
                    Toast.makeText(applicationContext, "Penyimpanan Gagal", Toast.LENGTH_SHORT).show()
                }
                return@doAsync
            }


            //write the backup json into the folder
            try {
                // This toast is posted before the write starts, so the user sees it while the JSON
                // is written.
                uiThread {
                    Toast.makeText(applicationContext, "Tunggu Sebentar", Toast.LENGTH_SHORT).show()
                }
                // Each export gets its own file, named BackUp, then the text from
                // MyUtil.getCurrentTimeUsingDate(), then .json.
                val writer = FileWriter(File(file, "BackUp" + MyUtil.getCurrentTimeUsingDate() + ".json"))
                // use closes the writer even when write throws; the exception then reaches the
                // catches below.
                writer.use {
                    it.write(backup.toString())
                }

                uiThread {
                    Toast.makeText(applicationContext, "Penyimpanan Sukses", Toast.LENGTH_SHORT).show()
                }
            } catch (e: IOException) {
                // An IOException is logged before its toast; any other exception only shows the
                // toast.
                Log.e("errr", "not fn", e)
                uiThread {
                    Toast.makeText(applicationContext, "Penyimpanan Gagal", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                uiThread {
                    Toast.makeText(applicationContext, "Penyimpanan Gagal", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Restores the database from the chosen JSON file in the background. The whole text is read
     * and parsed first, and all five top-level keys must exist, so a malformed or partial file
     * fails before any table is touched. Any exception reaches the catch and shows its message in
     * a toast.
     */
    private fun importFromJson(uri: Uri) {
        doAsync {
            uiThread {
                Toast.makeText(applicationContext, "Tunggu Sebentar", Toast.LENGTH_SHORT).show()
            }
            try {
                // A null stream from openInputStream is turned into an exception by !!, which
                // lands in the catch.
                val bacaFile = contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readText() }
                val data = JSONObject(bacaFile)
                val dataOwner = data.getJSONObject("TABLE_OWNER")
                val dataRoomType = data.getJSONArray("TABLE_TYPE_ROOM")
                val dataRoom = data.getJSONArray("TABLE_ROOM")
                val dataTenant = data.getJSONArray("TABLE_TENANT")
                val dataTransaction = data.getJSONArray("TABLE_TRANSACTION")
                // An owner object with no keys prints as {} and is refused. Room types and rooms
                // must each have at least one entry, while tenants and transactions may be empty.
                if (dataOwner.toString() == "{}") {
                    uiThread {
                        Toast.makeText(applicationContext, "GAGAL... Data Pemilik Kosong", Toast.LENGTH_SHORT).show()
                    }
                    return@doAsync
                }
                if (dataRoomType.length() == 0) {
                    uiThread {
                        Toast.makeText(applicationContext, "GAGAL... Data Type Ruangan Kosong", Toast.LENGTH_SHORT).show()
                    }
                    return@doAsync
                }
                if (dataRoom.length() == 0) {
                    uiThread {
                        Toast.makeText(applicationContext, "GAGAL... Data Ruangan Kosong", Toast.LENGTH_SHORT).show()
                    }
                    return@doAsync
                }

                // All deletes and inserts run in one transaction. If a missing JSON key or a
                // failing call throws inside the block, the transaction ends without being marked
                // successful. SQLite then rolls back, so the old data stays, deletes included.
                database.use {
                    transaction {
                                delete("TABLE_TRANSACTION")

                                delete("TABLE_TYPE_ROOM")

                                delete("TABLE_OWNER")

                                delete("TABLE_ROOM")

                                delete("TABLE_TENANT")

                        // Values are taken by key from the backup JSON. getInt accepts numeric
                        // strings such as the "1" that exportDbToJson writes for ID_OWNER. The
                        // exported IDs are reused, so the ID_TYPE, ID_ROOM and ID_TENANT links
                        // between rows still match after restore.
                        insert("TABLE_OWNER",
                                "ID_OWNER" to dataOwner.getInt("ID_OWNER"),
                                "NAME_OWNER" to dataOwner.getString("NAME_OWNER"),
                                "EMAIL_OWNER" to dataOwner.getString("EMAIL_OWNER"),
                                "PASSWORD" to dataOwner.getString("PASSWORD"),
                                "KEY_SUPER_PASSWORD" to dataOwner.getString("KEY_SUPER_PASSWORD"),
                                "VALUE_SUPER_PASSWORD" to dataOwner.getString("VALUE_SUPER_PASSWORD"),
                                "HP_OWNER" to dataOwner.getString("HP_OWNER"),
                                "BATAS" to dataOwner.getString("BATAS")
                        )
                        for (index in 0 until dataRoomType.length()) {
                            val jsonObj = dataRoomType.getJSONObject(index)
                            insert("TABLE_TYPE_ROOM",
                                    "ID_TYPE" to jsonObj.getInt("ID_TYPE"),
                                    "NAME_TYPE" to jsonObj.getString("NAME_TYPE"),
                                    "FACILITIES" to jsonObj.getString("FACILITIES"),
                                    "PRICE_DAY" to jsonObj.getInt("PRICE_DAY"),
                                    "PRICE_WEEK" to jsonObj.getInt("PRICE_WEEK"),
                                    "PRICE_MONTH" to jsonObj.getInt("PRICE_MONTH"),
                                    "PRICE_3MONTH" to jsonObj.getInt("PRICE_3MONTH"),
                                    "PRICE_6MONTH" to jsonObj.getInt("PRICE_6MONTH"),
                                    "PRICE_YEAR" to jsonObj.getInt("PRICE_YEAR")
                            )
                        }

                        for (index in 0 until dataRoom.length()) {
                            val jsonObj = dataRoom.getJSONObject(index)
                            insert("TABLE_ROOM",
                                    "ID_ROOM" to jsonObj.getInt("ID_ROOM"),
                                    "NAME_ROOM" to jsonObj.getString("NAME_ROOM"),
                                    "STATUS" to jsonObj.getString("STATUS"),
                                    "ID_TYPE" to jsonObj.getInt("ID_TYPE"),
                                    "ID_TENANT" to jsonObj.getInt("ID_TENANT")
                            )
                        }

                        // Tenants are inserted after rooms, keeping the ID_ROOM value each had
                        // when exported.
                        for (index in 0 until dataTenant.length()) {
                            val jsonObj = dataTenant.getJSONObject(index)
                            insert("TABLE_TENANT",
                                    "ID_TENANT" to jsonObj.getInt("ID_TENANT"),
                                    "NAME_TENANT" to jsonObj.getString("NAME_TENANT"),
                                    "NO_KTP" to jsonObj.getString("NO_KTP"),
                                    "ADDRESS_KTP" to jsonObj.getString("ADDRESS_KTP"),
                                    "NO_HP" to jsonObj.getString("NO_HP"),
                                    "STATUS" to jsonObj.getString("STATUS"),
                                    "ADDITIONAL_COST" to jsonObj.getInt("ADDITIONAL_COST"),
                                    "DATE_OF_ENTRY" to jsonObj.getString("DATE_OF_ENTRY"),
                                    "DATE_OF_OUT" to jsonObj.getString("DATE_OF_OUT"),
                                    "ID_ROOM" to jsonObj.getInt("ID_ROOM")
                            )
                        }

                        for (index in 0 until dataTransaction.length()) {
                            val jsonObj = dataTransaction.getJSONObject(index)
                            insert("TABLE_TRANSACTION",
                                    "ID_TRANSACTION" to jsonObj.getInt("ID_TRANSACTION"),
                                    "DATE_TRANSACTION" to jsonObj.getString("DATE_TRANSACTION"),
                                    "DESC_TRANSACTION" to jsonObj.getString("DESC_TRANSACTION"),
                                    "TIPE" to jsonObj.getString("TIPE"),
                                    "ENDBALANCE" to jsonObj.getInt("ENDBALANCE"),
                                    "NOMINAL" to jsonObj.getInt("NOMINAL")
                            )
                        }

                    }
                }
                // The restart runs only after the transaction completes, so the relaunched
                // activity's onCreate checks see the restored data.
                uiThread {
                    Toast.makeText(applicationContext, "Load Database Sukses", Toast.LENGTH_SHORT).show()
                    restartApp()
                }
            } catch (e: Exception) {
                println("===" + e.message)
                uiThread {
                    Toast.makeText(applicationContext, "Hub Admin... Load Database Gagal " + e.message,
                            Toast.LENGTH_SHORT).show()

                }
            }

        }
    }

    /**
     * Relaunches this activity with the intent that started it, so onCreate rebuilds the fragments
     * and re-runs the owner and room-type checks against the current database.
     */
    fun restartApp() {
        val i = intent
        finish()
        startActivity(i)
    }

}
