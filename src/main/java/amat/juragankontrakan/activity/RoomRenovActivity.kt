/*
 * Lets the owner either finish a unit's renovation or record a standalone expense, with each
 * action gated by the owner password stored in the database. onCreate reads the "status" extra
 * and, when "myBundle" is present, the selected Room, then wires both buttons and a live currency
 * formatter on biaya. selesai branches on status: "fromRoom" sets the room to "Siap" with no
 * tenant and may log an expense, while "fromTrans" always logs one. Every expense row gets TIPE
 * "K" and an ENDBALANCE equal to the latest ENDBALANCE minus the amount. Typing the owner's super
 * value instead of the password rotates the password and the key/value pair.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.dataClass.Room
import amat.juragankontrakan.database
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import com.startapp.sdk.adsbase.StartAppSDK
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_room_renov.*
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update

class RoomRenovActivity : Activity() {
    /**
     * Only assigned when "myBundle" is present, yet the "fromRoom" path reads room.id and
     * room.name, so that path throws UninitializedPropertyAccessException without the bundle.
     */
    private lateinit var room : Room
    private lateinit var status : String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_renov)
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        // toString on a missing extra gives the text "null", which matches neither branch in
        // selesai, so the OK button then does nothing.
        status = intent.extras?.getString("status").toString()
        if(intent.getBundleExtra("myBundle") != null){
            val bundle = getIntent().getBundleExtra("myBundle")
            // The !! throws if the bundle exists but holds no "selected_room".
            room = bundle?.getParcelable<Room>("selected_room")!!
        }
        buttonOk.setOnClickListener {
           selesai()
        }
        buttonAdmin.setOnClickListener {
            val own = dataOwner()
            // dataOwner is re-read on each tap, so the message carries the current
            // KEY_SUPER_PASSWORD, which changes after every rotation.
            MyUtil.sendWhatsApp(applicationContext, "+620000000000", "KEY="+own.key+"\nTolong Jaga Kerahasian Kunci "+"\nSaya Telah Melakukan Donasi ke BNI 0000000000...\n"+"atau ke Gopay +620000000000")
        }

        biaya.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length>0) {
                    // detach while reformatting so setText does not retrigger this watcher
                    biaya.removeTextChangedListener(this)
                    // Dots from the previous formatting pass are stripped first, e.g. "1.0000"
                    // after typing a digit becomes "10000" before MyUtil.currencyFormatterString
                    // formats it again.
                    val value = s.toString().replace(".","")
                    biaya.setText(MyUtil.currencyFormatterString(value))
                    // setText resets the cursor, so it is moved back to the end to let typing
                    // continue.
                    biaya.setSelection(biaya.text.length)
                    biaya.addTextChangedListener(this)
                }
            }
        })
    }
    private fun selesai(){
        if(status == "fromRoom"){
            // validate accepts both fields empty (unit made ready with no cost) or both filled,
            // and rejects only a half-filled form.
            if (!validate()) {
                return
            }
            val own = dataOwner()
            // Plain text comparison against the PASSWORD column of owner row 1.
            if(own.password == password.text.toString()){
                this.database.use{
                    // whereArgs binds the {id} placeholder to the room id; this update runs before
                    // any expense is written, whatever the cost field holds.
                    update("TABLE_ROOM","STATUS" to "Siap","ID_TENANT" to 0).whereArgs("ID_ROOM= {id}", "id" to room.id.toString()).exec()
                }
                var inputRenov = biaya.text.toString()
                // With a blank cost, no transaction row is written and the room is only marked
                // ready.
                if(inputRenov.trim().length>0){
                    //trans
                    val dateFormat = SimpleDateFormat( "yyyy-MM-dd")
                    val cal = Calendar.getInstance()
                    val date =  dateFormat.format(cal.time)
                    val desc = "Pengeluaran Untuk Unit "+ room.name+" \nKet. "+this.desc.text.toString()
                    this.database.use {
                        val db = applicationContext.database.writableDatabase
                        // The newest row by ID_TRANSACTION holds the running balance; an empty
                        // table leaves prevBal at 0. Example: prevBal 500000 and biaya "150.000"
                        // give NOMINAL 150000 and ENDBALANCE 350000.
                        val cek = "SELECT ENDBALANCE FROM TABLE_TRANSACTION ORDER BY ID_TRANSACTION DESC LIMIT '1'"
                        val balance = db.rawQuery(cek, null)
                        var prevBal = 0
                        if(balance.count>0){
                            balance.moveToFirst()
                            prevBal =  balance.getInt(0)
                        }
                        balance.close()
                        var con = ""
                        if(biaya.text.toString()!=""){
                            con  = biaya.text.toString()
                        }else{
                            con = "0"
                        }
                        // parseInt throws NumberFormatException if anything but digits is left
                        // after removing dots, or if the amount exceeds Int range. ID_ROOM ties
                        // the expense to this unit.
                        insert("TABLE_TRANSACTION", "DATE_TRANSACTION" to date,
                                "DESC_TRANSACTION" to desc,
                                "TIPE" to "K",
                                "ENDBALANCE" to (prevBal - Integer.parseInt(con.replace(".",""))),
                                "NOMINAL" to (Integer.parseInt(con.replace(".",""))),
                                "ID_ROOM" to room.id)
                    }
                }
                Toast.makeText(this, "Unit Siap Digunakan", Toast.LENGTH_SHORT).show()
                finish()
            }else if(own.value == password.text.toString()){
                //generate pass baru
                val pas = MyUtil.randomSU()
                // The activity stays open, so the user can retry at once with the reset password.
                Toast.makeText(this, "Password Baru = "+getString(R.string.app_name)+"\nSilahkan Lanjutkan Transaksi", Toast.LENGTH_SHORT).show()
                this.database.use {
                    update("TABLE_OWNER",
                            "PASSWORD" to getString(R.string.app_name),
                            "KEY_SUPER_PASSWORD" to pas.key,
                            "VALUE_SUPER_PASSWORD" to pas.value).whereArgs("ID_OWNER = {id}","id" to "1").exec()
                }
            }else{
                // The current key is shown so the user can quote it when contacting the admin.
                Toast.makeText(this,  getString(R.string.wrongpassword) +" key="+own.key+" Call Admin", Toast.LENGTH_LONG).show()
            }
        }else if(status == "fromTrans"){
            // Unlike validate, this path requires both the amount and the description.
            val input = biaya.text.toString()
            if(input.trim().length==0){
                biaya.setError("Wajib")
                requestFocus(biaya)
                return
            }
            val desc = desc.text.toString()
            if(desc.trim().length==0){
                this.desc.setError("Wajib")
                requestFocus(this.desc)
                return
            }
            val own = dataOwner()
            if(own.password == password.text.toString()){
                //trans
                val dateFormat = SimpleDateFormat( "yyyy-MM-dd")
                val cal = Calendar.getInstance()
                val date =  dateFormat.format(cal.time)
                this.database.use {
                    val db = applicationContext.database.writableDatabase
                    val cek = "SELECT ENDBALANCE FROM TABLE_TRANSACTION ORDER BY ID_TRANSACTION DESC LIMIT '1'"
                    val balance = db.rawQuery(cek, null)
                    var prevBal = 0
                    if(balance.count>0){
                        balance.moveToFirst()
                        prevBal =  balance.getInt(0)
                    }
                    balance.close()
                    // No ID_ROOM is written here, because room may be uninitialized when status is
                    // "fromTrans"; the balance arithmetic matches the "fromRoom" branch.
                    insert("TABLE_TRANSACTION", "DATE_TRANSACTION" to date,
                            "DESC_TRANSACTION" to this@RoomRenovActivity.desc.text.toString(),
                            "TIPE" to "K",
                            "ENDBALANCE" to (prevBal - Integer.parseInt(biaya.text.toString().replace(".",""))),
                            "NOMINAL" to (Integer.parseInt(biaya.text.toString().replace(".",""))))
                }
                Toast.makeText(this, "Laporan Berhasil", Toast.LENGTH_SHORT).show()
                finish()
            }else if(own.value == password.text.toString()){
                //generate pass baru
                val pas = MyUtil.randomSU()
                Toast.makeText(this, "Password Baru = "+getString(R.string.app_name)+"\nSilahkan Lanjutkan Transaksi", Toast.LENGTH_SHORT).show()
                this.database.use {
                    update("TABLE_OWNER",
                            "PASSWORD" to getString(R.string.app_name),
                            "KEY_SUPER_PASSWORD" to pas.key,
                            "VALUE_SUPER_PASSWORD" to pas.value).whereArgs("ID_OWNER = {id}","id" to "1").exec()
                }
            }else{
                Toast.makeText(this,  getString(R.string.wrongpassword) +" key="+own.key+" Call Admin", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Returns true when both fields are empty or both are filled. Otherwise only the empty one
     * gets the "Wajib" error and focus; trim with it <= ' ' also strips control characters.
     */
    private fun validate(): Boolean {
        val inputBiaya = findViewById<View>(R.id.biaya) as EditText
        val textBiaya = inputBiaya.text.toString().trim{ it <= ' ' }
        val inputDesc = findViewById<View>(R.id.desc) as EditText
        val textDesc = inputDesc.text.toString().trim { it <= ' ' }
        if((textBiaya.length==0) && (textDesc.length==0)){
            return true
        }else if((textBiaya.length>0) && (textDesc.length>0)){
            return true
        }
        if(!(textBiaya.length>0)){
            biaya.setError("Wajib")
            requestFocus(biaya)
        }
        if(!(textDesc.length>0)){
            desc.setError("Wajib")
            requestFocus(desc)
        }
        return false
    }

    /**
     * The soft keyboard is forced visible only if the view actually took focus.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }
    /**
     * Reads the single owner row with ID_OWNER '1'. The result of moveToFirst is ignored, so if
     * that row is missing the getString calls throw. Values leave the use block through the local
     * vars, and the last four Owner arguments are empty strings.
     */
    private fun dataOwner():Owner{
        var nama: String = ""
        var pas: String = ""
        var key: String = ""
        var value: String = ""
        var batas = 0
        this.database.use {
            val db = this@RoomRenovActivity.database.writableDatabase
            val query = "SELECT NAME_OWNER, PASSWORD,KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,BATAS FROM TABLE_OWNER WHERE ID_OWNER='1'"
            val listCursor = db.rawQuery(query, null)
            listCursor.moveToFirst()
            nama = listCursor.getString(0)
            pas = listCursor.getString(1)
            key = listCursor.getString(2)
            value = listCursor.getString(3)
            batas = listCursor.getInt(4)
            listCursor.close()
        }
        return Owner(nama, pas, key, value, batas, "","","","")
    }
}
