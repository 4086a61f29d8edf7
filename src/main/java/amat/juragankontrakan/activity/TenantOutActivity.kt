/*
 * Confirms the check-out of the tenant of a room that arrives as a parcelable in the intent
 * bundle, after the owner's password from TABLE_OWNER row ID_OWNER 1 is entered. checkOut
 * validates input, compares it with the stored password, and only on a match runs prosesCheckOut.
 * That step frees the room, either deletes the tenant or marks them OUT, and, when a refund amount
 * is typed, appends a debit row to TABLE_TRANSACTION that carries on the running balance.
 * dataOwner is read again on each button press, so a password reset takes effect on the next try.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.dataClass.Room
import amat.juragankontrakan.getDatabase

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.WindowManager
import android.widget.Toast

import com.startapp.sdk.adsbase.StartAppSDK

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_tenant_out.*

import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update

class TenantOutActivity : Activity() {

    private lateinit var room: Room

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tenant_out)
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
        title = "Konfirmasi"

        val myBundle = intent.getBundleExtra("myBundle")
        if (myBundle != null) {
            // room is only assigned when the bundle exists, yet the next statement reads it, so
            // starting this activity without "myBundle" throws for the uninitialised lateinit
            // property.
            room = myBundle.getParcelable<Parcelable>("selected_room") as Room
        }
        textViewout.text = "Keluar/Check Out ${room.namaTenant}?"
        MyUtil.editTextCurrency2(cashBack)
        // Both boxes start checked, so by default the tenant record is deleted and the room goes
        // to repair status.
        checkBox.isChecked = true
        checkBoxRenov.isChecked = true

        buttonOk.setOnClickListener { checkOut() }
        buttonAdmin.setOnClickListener {
            val owner = dataOwner()
            MyUtil.sendWhatsApp(
                applicationContext, "+6280000000000",
                "KEY=${owner.key}\nTolong Jaga Kerahasian Kunci \nSaya Telah Melakukan Donasi ke BNI 0000000000...\natau ke Gopay +6280000000000"
            )
        }
    }

    private fun checkOut() {
        if (!validatePassword()) return
        //cek password dulu
        val owner = dataOwner()
        // The typed text is compared untrimmed, so surrounding spaces make it fail both checks.
        if (owner.password == password.text.toString()) {
            prosesCheckOut()
        } else if (owner.value == password.text.toString()) {
            //kode super password
            val super_password = MyUtil.randomSU()
            Toast.makeText(
                this, "Password Baru = ${getString(R.string.app_name)}\n" +
                        "Silahkan Lanjutkan Transaksi", Toast.LENGTH_SHORT
            ).show()
            getDatabase(this).use {
                this.update(
                    "TABLE_OWNER", *arrayOf("PASSWORD" to getString(R.string.app_name),
                        "KEY_SUPER_PASSWORD" to super_password.key,
                        "VALUE_SUPER_PASSWORD" to super_password.value)
                )
                    .whereArgs("ID_OWNER = {id}", "id" to "1")
                    .exec()
            }
        } else {
            Toast.makeText(
                this,
                "${getString(R.string.wrongpassword)} key=${owner.key} Call Admin",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun prosesCheckOut() {
        //jika perlu renovasi maka status jadi Perbaikan, jika tidak maka Siap
        if (checkBoxRenov.isChecked)
            getDatabase(this).use {
                // ID_TENANT 0 detaches the tenant from the room in both branches; only STATUS
                // differs.
                this.update("TABLE_ROOM", "STATUS" to "Perbaikan","ID_TENANT" to 0)
                    .whereArgs("ID_ROOM= {id}", "id" to "${room.id}")
                    .exec()
            }
        else getDatabase(this).use {
            this.update("TABLE_ROOM", "STATUS" to "Siap","ID_TENANT" to 0)
                .whereArgs("ID_ROOM= {id}", "id" to "${room.id}")
                .exec()
        }
        //jika di hapus maka hapus data tenant
        if (checkBox.isChecked) getDatabase(this).use {
            // The tenant row is found through room.id_tenant, not room.id.
            this.delete("TABLE_TENANT", "(ID_TENANT = {id})", "id" to "${room.id_tenant}")
        }
        else {
            // Tenant out-dates use day-first dd-MM-yyyy, unlike the yyyy-MM-dd used for
            // transaction dates below.
            val sdf = SimpleDateFormat("dd-MM-yyyy")
            val c = Calendar.getInstance()
            var dateString = sdf.format(c.time)
            //data tenatn di set out
            getDatabase(this).use {
                this.update(
                    "TABLE_TENANT", "ID_ROOM" to 0,
                        "DATE_OF_OUT" to dateString, "STATUS" to "OUT"
                )
                    .whereArgs("ID_TENANT= {id}", "id" to "${room.id_tenant}")
                    .exec()
            }
        }

        if (cashBack.text.isNotEmpty()) {//dana dikembalikan
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val c = Calendar.getInstance()
            var dateString = sdf.format(c.time)
            val descTransaction = "Pengembalian Dana Check Out Ke ${room.namaTenant} - Unit ${room.name}"
            getDatabase(this).use {
                val dbHelper = getDatabase(applicationContext)
                val db = dbHelper.writableDatabase
                // The latest balance is the ENDBALANCE of the row with the highest ID_TRANSACTION;
                // an empty table leaves balance at 0.
                var cur =
                    db.rawQuery(
                        "SELECT ENDBALANCE FROM TABLE_TRANSACTION ORDER BY ID_TRANSACTION DESC LIMIT '1'" ,
                        null
                    )
                var balance = 0
                if (cur.count > 0) {
                    cur.moveToFirst()
                    balance = cur.getInt(0)
                }
                cur.close()
                // Dots are stripped as thousand separators before parsing, e.g. "1.500.000"
                // becomes 1500000, and a prior balance of 2000000 gives ENDBALANCE 500000 for this
                // "K" row.
                this.insert("TABLE_TRANSACTION", "DATE_TRANSACTION" to dateString,
                    "DESC_TRANSACTION" to descTransaction,
                    "TIPE" to "K",
                    "ENDBALANCE" to balance - cashBack.text.toString().replace(".", "").toInt() ,
                    "NOMINAL" to cashBack.text.toString().replace(".", "").toInt(),
                    "ID_ROOM" to room.id
                )
            }
        }
        Toast.makeText(this, "Check Out Sukses", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Only blank input is rejected here; the error is shown on the field and focus moves to it.
     */
    private fun validatePassword(): Boolean {
        val pass = password.text.toString()
        return if (pass.trim().isEmpty()) {
            password.error = getString(R.string.err_msg_password_empty)
            requestFocus(password)
            false
        } else {
            true
        }
    }

    private fun requestFocus(view: android.view.View) {
        // The keyboard is forced visible only when the view actually accepted focus.
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /**
     * Bank and note fields of the returned Owner are empty strings because the query selects only
     * name, password, key pair and BATAS.
     */
    private fun dataOwner(): Owner {
        var name: String = ""
        var password: String = ""
        var key: String = ""
        var value: String = ""
        var batas: Int = 0
        getDatabase(this).use {
            var dbHelper = getDatabase(this@TenantOutActivity)
            var db = dbHelper.writableDatabase
            var cur =
                db.rawQuery(
                    "SELECT NAME_OWNER, PASSWORD," +
                            "KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,BATAS " +
                            "FROM TABLE_OWNER WHERE ID_OWNER='1'", null
                )
            cur.moveToFirst()
            name = cur.getString(0)
            password = cur.getString(1)
            key = cur.getString(2)
            value = cur.getString(3)
            batas =  cur.getInt(4)
            cur.close()
        }

        val owner = Owner(
            name = name,
            password = password,
            key = key,
            value = value,
            limit = batas,
            nameBank = "",
            noRek = "",
            nameOwnerRek = "",
            note = ""
        )

        return owner
    }

}
