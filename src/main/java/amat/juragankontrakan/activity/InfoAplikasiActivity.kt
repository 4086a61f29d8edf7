/*
 * Offers a choice between starting with a new owner and importing an existing database file in one
 * of four formats, plus a link to a tutorial playlist. Each import button records its format in
 * typeDB and then checks read-storage permission. If the permission is held, a file picker opens;
 * otherwise the permission is requested with code 200, and the picker opens once it is granted.
 * The picked file comes back through onActivityResult with code 7, where a .bk file is rejected
 * and typeDB selects which import task runs on a background thread. restartApp is internal, so
 * other code in the module can send the user on to MainActivity.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.R
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.startapp.sdk.adsbase.StartAppSDK
import org.jetbrains.anko.doAsync

class InfoAplikasiActivity : AppCompatActivity() {
    /**
     * Import format chosen by the last pressed button and read in onActivityResult to pick the
     * task; it is kept only in memory, so a recreated activity falls back to old.
     */
    var typeDB = "old"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_aplikasi)

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)

        // Starts the new-owner screen with status new; finish() only schedules the end of this
        // activity, so the startActivity call below still runs.
        findViewById<Button>(R.id.button).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("status", "new")
            val intent = Intent(this, NewOwnerActivity::class.java)
            finish()
            intent.putExtras(bundle)
            startActivity(intent)
        }

        // The four import buttons differ only in the typeDB value they set before asking for
        // storage access.
        findViewById<Button>(R.id.buttonUserOld).setOnClickListener{
            typeDB = "old"
            setupPermissionsStorageRead()
        }

        findViewById<Button>(R.id.buttonUserNew).setOnClickListener{
            typeDB = "new"
            setupPermissionsStorageRead()
        }

        findViewById<Button>(R.id.buttonUserNew1).setOnClickListener{
            typeDB = "new1"
            setupPermissionsStorageRead()
        }
        findViewById<Button>(R.id.buttonUserNew2).setOnClickListener{
            typeDB = "new2"
            setupPermissionsStorageRead()
        }

        findViewById<CardView>(R.id.menuTutorial).setOnClickListener {
            try{
                val goWebsite = Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube.com/playlist?list=PLexamplePlaylistId"))
                startActivity(goWebsite)
            }catch (e:ActivityNotFoundException){
                Toast.makeText(this,"Tidak Bisa Akses Tutorial",Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupPermissionsStorageRead(){
        // If the permission is already granted, the picker opens straight away; otherwise the
        // permission is requested, with an explanation dialog first when the system says a
        // rationale should be shown.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED){
            if( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Membutuhkan Izin Akses Penyimpanan Untuk Meload Database")
                builder.setTitle("Izin Dibutuhkan")
                builder.setPositiveButton("OK") {_,_ -> makeRequestRead() }
                val dialog = builder.create()
                dialog.show()
            }
            else{
                makeRequestRead()
            }
        }
        else{
            // Any MIME type is accepted so the database file can be picked whatever its type; the
            // result arrives with request code 7.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(Intent.createChooser(intent,"Pilih File Database"), 7)
        }
    }

    /**
     * Request code 200 is the value onRequestPermissionsResult matches on.
     */
    private fun makeRequestRead(){
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 200
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            200 -> {
                // An empty result array means the request was interrupted, so it counts as denied;
                // on grant the picker uses ACTION_OPEN_DOCUMENT rather than the ACTION_GET_CONTENT
                // used when permission was already held.
                if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                            .addCategory(Intent.CATEGORY_OPENABLE)
                            .setType("*/*")
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(Intent.createChooser(intent,"Pilih File Database"), 7)
                }
                else{
                    Toast.makeText(this,"Izin Tidak Diberikan",Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored, and a result without a data Uri
        // does nothing.
        if(requestCode == 7 && resultCode == Activity.RESULT_OK) {
            data?.data?.also { uri ->
                var src:String? = uri.path
                // Map a primary storage document path to its file system path
                if (src?.startsWith("/document/primary:")!!) {
                    // For example, /document/primary:Download/db.json becomes
                    // /storage/emulated/0/Download/db.json; this mapped path is used only for the
                    // extension check below.
                    src = uri.path?.replace("/document/primary:", "/storage/emulated/0/")
                }

                if (src == null) {
                    Toast.makeText(applicationContext, "Terjadi Kesalahaan", Toast.LENGTH_LONG).show()
                } else if (src.toString().endsWith(".bk")) {
                    Toast.makeText(applicationContext, "File Yang Dipilih Tidak Valid", Toast.LENGTH_LONG).show()
                    return
                }
                // The import task receives the Uri string, not the mapped path; a typeDB value
                // other than the four known ones starts nothing.
                if (typeDB == "old") {
                    importFromJsonOld(uri.toString())
                } else if (typeDB == "new") {
                    importFromJson(uri.toString())
                }
                else if (typeDB == "new1") {
                    importFromJsonNew1(uri.toString())
                }
                else if (typeDB == "new2") {
                    importFromJsonNew2(uri.toString())
                }
            }
        }
    }

    private fun importFromJson(path:String) {
        // Each import runs on a background thread; the task receives this activity and the
        // picked file's Uri as text, which it reads through the content resolver.
        doAsync(task = ImportFromJsonTask(this, path))
    }

    private fun importFromJsonOld(path:String) {
        doAsync(task = ImportFromJsonOldTask(this, path))
    }

    private fun importFromJsonNew1(path:String) {
        doAsync(task = ImportFromJsonNew1Task(this, path))
    }

    private fun importFromJsonNew2(path:String) {
        doAsync(task = ImportFromJsonNew2Task(this, path))
    }

    /**
     * Opens MainActivity and finishes this screen so that Back does not return to it.
     */
    internal fun restartApp() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
