/*
 * Backs a settings-style screen: it fetches a horizontal list of info items from a JSON URL, wires
 * menu cards to other activities, WhatsApp, a tutorial link, database backup and restore, and
 * password-protected clearing of transactions. Backup and restore each check a storage permission
 * first; if it must be requested, the flow resumes in onRequestPermissionsResult, otherwise it
 * proceeds at once. A restore opens a file picker under request code 7, and onActivityResult then
 * runs one of two import routines chosen by versiImport, which the card click sets beforehand.
 * Database work in export and import runs on a background thread through doAsync, and owner data
 * is reread through dataOwner each time.
 */
package amat.juragankontrakan.fragment

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.RoomTypeList
import amat.juragankontrakan.activity.LaporanActivity
import amat.juragankontrakan.activity.OwnerActivity
import amat.juragankontrakan.activity.TentangActivity
import amat.juragankontrakan.adapter.InfoAdapter
import amat.juragankontrakan.dataClass.Info
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.getDatabase

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler

import cz.msebera.android.httpclient.Header

import java.io.File

import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.doAsync

class OtherFragment : Fragment() {


    private lateinit var recyclerViewInfo : RecyclerView
    private lateinit var adapterInfo : InfoAdapter
    private lateinit var progressBarInfo : ProgressBar
    internal lateinit var tvExportStatus : TextView
    /**
     * The same list instance is handed to adapterInfo, so getInfo only adds to it and notifies the
     * adapter; nothing here ever clears it.
     */
    private var listInfo : MutableList<Info> = mutableListOf()
    // 1 = importFromJson, 2 = importFromJson2, chosen before the file picker opens
    private var versiImport = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_other, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click callback passed to the adapter is empty, so tapping an info item triggers
        // nothing from this fragment.
        adapterInfo = InfoAdapter(view.context,listInfo) {}
        progressBarInfo = view.findViewById(R.id.progressBarInfo)
        tvExportStatus = view.findViewById(R.id.tvExportStatus)
        recyclerViewInfo = view.findViewById(R.id.recyclerviewInfo)
        // Info items scroll sideways in one row.
        recyclerViewInfo.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewInfo.setHasFixedSize(true)
        recyclerViewInfo.adapter = adapterInfo
        getInfo()

        // Owner data is read synchronously here, on the UI thread, before the menu is wired.
        val owner = dataOwner()
        Log.d("other2",owner.limit.toString())
        // The remove-ads card is hidden when limit is above 75 or is -1; for example limit 100
        // hides it, while 50 leaves it visible.
        if (owner.limit > 75 || owner.limit == -1){
            requireView().findViewById<CardView>(R.id.menuRemoveAds).visibility = View.GONE
        }

        requireView().findViewById<CardView>(R.id.menuRemoveAds).setOnClickListener {
            context?.also {ctx ->
                MyUtil.sendWhatsApp(ctx,"080000000000","Hai Customer Service Juragan Kontrakan, saya ingin menghapus iklan.")
            }
        }
        requireView().findViewById<CardView>(R.id.menuLaporan).setOnClickListener {
            val intent = Intent(requireContext(),LaporanActivity::class.java)
            startActivity(intent)
        }

        requireView().findViewById<CardView>(R.id.menuTipe).setOnClickListener {
            val intent = Intent(requireContext(),RoomTypeList::class.java)
            startActivity(intent)
        }

        requireView().findViewById<CardView>(R.id.menuProfil).setOnClickListener {
            // OwnerActivity receives status "edit" in its extras.
            val bundle = Bundle()
            bundle.putString("status","edit")
            val intent = Intent(requireContext(),OwnerActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)

        }

        requireView().findViewById<CardView>(R.id.menuTentang).setOnClickListener {
            startActivity(Intent(requireContext(),TentangActivity::class.java))
        }

        requireView().findViewById<CardView>(R.id.menuTutorial).setOnClickListener {
            // ACTION_VIEW throws ActivityNotFoundException when no installed app can open the
            // link, which the catch turns into a toast.
            try {
                val intent = Intent(Intent.ACTION_VIEW,Uri.parse("https://youtube.com/playlist?list=PLAYLIST_ID"))
                startActivity(intent)
            }catch (e : ActivityNotFoundException){
                Toast.makeText(requireContext(),"Tidak Bisa Akses Tutorial",Toast.LENGTH_SHORT).show()
            }
        }

        requireView().findViewById<CardView>(R.id.menuCallAdmin).setOnClickListener {
            context?.also {ctx ->
                MyUtil.sendWhatsApp(ctx,"080000000000","Hai Customer Service Juragan Kontrakan, saya ingin bertanya tentang aplikasi.")
            }
        }

        requireView().findViewById<CardView>(R.id.menuSimpanDB).setOnClickListener {
            setupPermissionsStorage()
        }

        requireView().findViewById<CardView>(R.id.menuLoadDB).setOnClickListener {
            // The import mode is stored before the permission check, because the picker result
            // reaches onActivityResult later, possibly after a permission dialog, and reads it
            // from this field.
            versiImport = 1
            setupPermissionsStorageRead()
        }

        requireView().findViewById<CardView>(R.id.menuLoadDB2).setOnClickListener {
            versiImport = 2
            setupPermissionsStorageRead()
        }

        requireView().findViewById<CardView>(R.id.menuDeleteTransaksi).setOnClickListener {
            deleteTransaction()
        }
        // A long press opens the same password dialog as a normal tap.
        requireView().findViewById<CardView>(R.id.menuDeleteTransaksi).setOnLongClickListener {
            deleteTransaction()
            true
        }

    }




    private fun getInfo(){
        progressBarInfo.visibility = View.VISIBLE
        Log.d("other","resume")

        // The URL comes from the default SharedPreferences key info_url, with a built-in fallback
        // when that key is absent.
        AsyncHttpClient().get(android.preference.PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("info_url", "https://my-json-server.typicode.com/example-user/example-repo/info"),object : AsyncHttpResponseHandler(){
            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>,
                responseBody: ByteArray
            ) {
                progressBarInfo.visibility = View.GONE
                // A TypeToken is needed because the generic List<Info> type is erased at runtime
                // and Gson could not otherwise build Info objects.
                val typeInfo = object : TypeToken<List<Info>>() {}.type
                val result = String(responseBody)
                Log.d("other",result)
                val listInfo1 = Gson().fromJson<List<Info>>(result,typeInfo)
                Log.d("other",listInfo1.firstOrNull()?.message.toString())
                listInfo.addAll(listInfo1)
                adapterInfo.notifyDataSetChanged()
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                responseBody: ByteArray?,
                error: Throwable?
            ) {
                // On failure the spinner is hidden and the list keeps whatever it already holds.
                progressBarInfo.visibility = View.GONE
                Log.e("other","error load Info")
            }

        })
    }






    private fun setupPermissionsStorage() {

        // permission is null when the fragment has no context; the check below treats that the
        // same as not granted.
        val permission: Int? = context?.let {
            ContextCompat.checkSelfPermission(
                it,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        if (permission != PackageManager.PERMISSION_GRANTED || permission == null) {
            // The rationale check is true after an earlier denial without "don't ask again"; then
            // a dialog explains the need and requests only when OK is tapped.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val builder = AlertDialog.Builder(requireContext())
                builder.setMessage("Membutuhkan Izin Akses Penyimpanan Untuk Menyimpan Database")
                builder.setTitle("Izin Dibutuhkan")

                builder.setPositiveButton("OK") { dialog, which ->
                    makeRequest()
                }

              builder.create().show()
            } else {
                makeRequest()
            }
        }else{
            // With permission already held, the export runs directly into the JuraganKontrakan
            // folder.
            exportDbToJson("JuraganKontrakan")
        }
    }

    private fun setupPermissionsStorageRead() {

        val permission: Int? = context?.let {
            ContextCompat.checkSelfPermission(
                it,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
        if (permission != PackageManager.PERMISSION_GRANTED || permission == null) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                val builder = AlertDialog.Builder(requireContext())
                builder.setMessage("Membutuhkan Izin Akses Penyimpanan Untuk Load Database")
                builder.setTitle("Izin Dibutuhkan")

                builder.setPositiveButton("OK") { dialog, which ->
                    makeRequestRead()
                }

                builder.create().show()
            } else {
                makeRequestRead()
            }
        }else{
            // Any MIME type is accepted, and the chooser result comes back under request code 7,
            // which onActivityResult matches.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            startActivityForResult(Intent.createChooser(intent,"Pilih File Database"),7)
        }
    }

    private fun makeRequest() {
        // Calling the fragment's own requestPermissions sends the answer to this fragment's
        // onRequestPermissionsResult, where code 100 triggers the export.
        requestPermissions(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            100
        )
    }

    private fun makeRequestRead() {
        // Code 200 is matched in onRequestPermissionsResult to open the picker after the grant.
        requestPermissions(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            200
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker gives a result code other than RESULT_OK, so nothing is imported.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            data?.data?.also { uri ->
                var path = uri.path

                if (path == null){
                    Toast.makeText(requireContext(),"Terjadi Kesalahaan",Toast.LENGTH_LONG).show()
                }else{
                    // Only a path ending in .bk stops the import here; a null path shows a toast
                    // and the code continues.
                    if (path.endsWith(".bk")){
                        Toast.makeText(requireContext(),"File Yang Dipilih Tidak Valid",Toast.LENGTH_LONG).show()
                        return
                    }
                }

                // the picked document is read through the content resolver, whatever provider holds it
                if (versiImport == 1) {
                    importFromJson(uri)
                }else if (versiImport == 2){
                    importFromJson2(uri)
                }



            }
        }
    }

    private fun exportDbToJson(folderOut : String){
        doAsync {
            val tables = mutableMapOf<String, MutableList<Map<String, String?>>>()
            context?.getDatabase()?.use {
                // Android's own bookkeeping tables are excluded, so the backup holds only app
                // tables.
                val tableCursor = rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence')",null)
                while (tableCursor.moveToNext()){
                    val table = tableCursor.getString(0)
                    val rows = mutableListOf<Map<String, String?>>()
                    val cursor = rawQuery("SELECT * FROM $table",null)
                    while (cursor.moveToNext()){
                        // Every value is read with getString, so numbers are saved as text (an
                        // integer 5 becomes "5") and SQL NULL becomes JSON null; the result has
                        // the shape {"TABLE": [{"COLUMN": "value"}]}.
                        rows.add(cursor.columnNames.associate { column -> column to cursor.getString(cursor.getColumnIndex(column)) })
                    }
                    cursor.close()
                    tables[table] = rows
                }
                tableCursor.close()
            }
            // each table is stored as a list of rows in <folderOut>/<folderOut>.json
            val folder = File(Environment.getExternalStorageDirectory(),folderOut)
            folder.mkdirs()
            File(folder,"$folderOut.json").writeText(Gson().toJson(tables))
        }
    }

    private fun importFromJson(uri : Uri){
        doAsync {
            // The expected shape matches what exportDbToJson writes: table name to list of
            // column-to-text rows.
            val typeBackup = object : TypeToken<Map<String, List<Map<String, String?>>>>() {}.type
            val tables = Gson().fromJson<Map<String, List<Map<String, String?>>>>(context!!.contentResolver.openInputStream(uri)!!.reader().use { it.readText() },typeBackup)
            context?.getDatabase()?.use {
                // Tables present in the database but absent from the file are left untouched.
                for ((table, rows) in tables){
                    for (row in rows){
                        val values = ContentValues()
                        for ((column, value) in row) values.put(column, value)
                        // CONFLICT_REPLACE makes a row whose primary or unique key already exists
                        // replace the stored row, while stored rows not in the backup stay, so
                        // this mode merges; there is no transaction, so rows already inserted
                        // remain if a later one throws.
                        insertWithOnConflict(table,null,values,SQLiteDatabase.CONFLICT_REPLACE)
                    }
                }
            }
        }
    }

    private fun importFromJson2(uri : Uri){
        doAsync {
            val typeBackup = object : TypeToken<Map<String, List<Map<String, String?>>>>() {}.type
            val tables = Gson().fromJson<Map<String, List<Map<String, String?>>>>(context!!.contentResolver.openInputStream(uri)!!.reader().use { it.readText() },typeBackup)
            // one transaction: a row that fails to insert rolls back the deletes too
            context?.getDatabase()?.use { transaction {
                for ((table, rows) in tables){
                    // existing rows are replaced by the content of the backup
                    delete(table,null,null)
                    for (row in rows){
                        val values = ContentValues()
                        for ((column, value) in row) values.put(column, value)
                        // Values are inserted as strings; SQLite's column affinity then converts
                        // numeric text in numeric columns.
                        insertWithOnConflict(table,null,values,SQLiteDatabase.CONFLICT_REPLACE)
                    }
                }
            } }
        }
    }

    /**
     * Returns true when the transaction count has reached the owner's limit; a limit of -1 always
     * yields false. For example, limit 50 with 50 transactions gives true, and 49 gives false.
     */
    fun checkLimit(): Boolean{
        val owner = dataOwner()
        var jumlah = 0
        context?.getDatabase()?.use {

            // COUNT(*) always yields one row, so moveToFirst followed by getInt(0) reads the
            // total.
            val cursor =  context?.getDatabase()?.writableDatabase?.rawQuery("SELECT COUNT(*)  FROM TABLE_TRANSACTION",null)

            if (cursor != null){
                cursor.moveToFirst()
                jumlah = cursor.getInt(0)
                cursor.close()

            }

        }
        return if (owner.limit  == -1){
            false
        }else{
            owner.limit <= jumlah
        }
    }


    fun deleteTransaction(){
        try{
            val owner = dataOwner()

            Log.d("other",owner.limit.toString())

            val builder = AlertDialog.Builder(requireContext())
            // The dialog reuses the alert_edit_owner layout for its single password field.
            val view = layoutInflater.inflate(R.layout.alert_edit_owner,null)

            builder.setTitle("Password")
            val editText = view.findViewById<EditText>(R.id.editText)
            // The typed text is compared with the password read when the dialog was built, not at
            // the time OK is tapped.
            builder.setPositiveButton("OK") { _, _ ->
                if (editText.text.toString() == owner.password){
                    context?.getDatabase()?.use {
                        // No where clause, so every transaction row is deleted.
                        execSQL("DELETE FROM TABLE_TRANSACTION")
                    }
                }else{
                    Toast.makeText(requireContext(),"Password Salah",Toast.LENGTH_SHORT).show()
                }
            }
            builder.setView(view)
            builder.show()
        }catch (e : SQLiteConstraintException){
            Toast.makeText(requireContext(),"Error ${e.localizedMessage}",Toast.LENGTH_SHORT).show()
        }
    }

    fun dataOwner() : Owner{
        // This placeholder, with empty strings and 0, is returned unchanged when the fragment has
        // no context.
        var owner = Owner("","","","",0,"","","","")
        context?.getDatabase()?.use {
            // Only the owner row with ID_OWNER '1' is read; BATAS is read as an int into the fifth
            // constructor argument and the last four arguments stay empty strings.
            val cursor =  context?.getDatabase()?.writableDatabase?.rawQuery("SELECT NAME_OWNER, PASSWORD,KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,BATAS FROM TABLE_OWNER WHERE ID_OWNER='1'",null)

            cursor?.moveToFirst()

            owner = Owner(cursor!!.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getInt(4),"","","","")
            cursor.close()
        }
        return owner
    }



    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The codes match makeRequest (100, export) and makeRequestRead (200, import).
        when(requestCode){
            100 -> run{
                // grantResults is empty when the request is interrupted, so the size check guards
                // the index.
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) exportDbToJson("JuraganKontrakan")
            }
            200 -> run{
                if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(requireContext(),"Read File permission granted",Toast.LENGTH_SHORT).show()

                    // After a fresh grant the picker uses ACTION_GET_CONTENT, while the
                    // already-granted path uses ACTION_OPEN_DOCUMENT; both return under code 7 and
                    // reach the same import.
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "*/*"
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    startActivityForResult(Intent.createChooser(intent,"Pilih File Database"),7)
                }else{
                    // The rationale flag is false after a "don't ask again" denial, which selects
                    // the second message.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        Toast.makeText(requireContext(),"Membutuhkan Izin Akses Penyimpanan",Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(requireContext(),"Read File permission denied",Toast.LENGTH_SHORT).show()
                    }

                }
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }
}
