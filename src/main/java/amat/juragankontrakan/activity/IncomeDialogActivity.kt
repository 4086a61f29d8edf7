/*
 * Records an income transaction (TIPE "M") after the owner enters a password. The amount field
 * reformats itself as currency while the user types. simpan checks both fields, reads the owner
 * row through dataOwner, and then takes one of three paths. If the password matches, it appends a
 * transaction whose ENDBALANCE is the latest balance plus the amount. If the super-password value
 * matches, it resets the password and stores a new key/value pair. Any other input shows an error
 * toast containing the key.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.database
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.startapp.sdk.adsbase.StartAppSDK
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_income_dialog.*
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update

class IncomeDialogActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_income_dialog)
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
        editTextJumlah.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0.toString().isNotEmpty()) {
                    // Reformat the amount without re-triggering this watcher
                    editTextJumlah.removeTextChangedListener(this)

                    // Dots from the earlier formatting are stripped so the formatter gets plain
                    // digits; for example, typing a digit after "1.000" gives "1.0005", which
                    // becomes "10005" before it is formatted again.
                    var value: String = p0.toString().replace(".", "")

                    editTextJumlah.setText(MyUtil.currencyFormatterString(value))
                    // setText moves the caret to the start, so it is put back at the end to let
                    // typing continue naturally.
                    editTextJumlah.setSelection(editTextJumlah.text.length)
                    // The watcher is attached again so the next keystroke is formatted too.
                    editTextJumlah.addTextChangedListener(this)

                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        buttonOk.setOnClickListener {
            simpan()
        }
    }

    private fun simpan(){
        val temp = editTextJumlah.text.toString()
        // Returning early on blank input means the toInt parsing further down only ever sees
        // non-blank text.
        if (temp.trim().isEmpty()) {
            editTextJumlah.error = "Wajib"
            requestFocus(editTextJumlah)
            return
        }
        val desc = editTextDesc.text.toString()
        if (desc.trim().isEmpty()) {
            editTextDesc.error = "Wajib"
            requestFocus(editTextDesc)
            return
        }
        val owner = dataOwner()
        val passwordOwner = owner.password
        // The entered text is compared as a plain string with the stored PASSWORD column.
        if (passwordOwner == editTextPassword.text.toString()){
            val sdf1 = SimpleDateFormat("yyyy-MM-dd")
            val c = Calendar.getInstance()
            val dateNow =sdf1.format(c.time)
            database.use {
                // The newest row by ID_TRANSACTION holds the running balance that the new entry
                // builds on.
                val cursor = applicationContext.database.writableDatabase.rawQuery("SELECT ENDBALANCE " +
                        "FROM TABLE_TRANSACTION " +
                        "ORDER BY ID_TRANSACTION DESC LIMIT '1'",null)
                // If the table is empty the balance starts at 0, so the first income's ENDBALANCE
                // equals its amount. For example, a last ENDBALANCE of 50000 plus an amount of
                // "25.000" (read as 25000) gives 75000.
                var endBalance = 0
                if (cursor.count>0){
                    cursor.moveToFirst()
                    endBalance = cursor.getInt(0)
                }
                cursor.close()
                // The amount is parsed a second time from the field, dots removed, for both
                // ENDBALANCE and NOMINAL. The insert runs inside the same database use block as
                // the balance lookup.
                this.insert(
                    "TABLE_TRANSACTION",
                    "DATE_TRANSACTION" to dateNow,
                    "DESC_TRANSACTION" to editTextDesc.text.toString(),
                    "TIPE" to "M",
                    "ENDBALANCE" to endBalance + editTextJumlah.text.toString().replace(".", "").toInt(),
                    "NOMINAL" to editTextJumlah.text.toString().replace(".", "").toInt()
                )
            }
            Toast.makeText(this,"Laporan Berhasil",Toast.LENGTH_SHORT).show()
            finish()
        }else{
            // Only checked when the normal password fails; the entered text is compared with
            // VALUE_SUPER_PASSWORD.
            val valuePassword=owner.value
            if (valuePassword==editTextPassword.text.toString()){
                // Super password entered: reset the password and store a new key/value pair
                val hasil = MyUtil.randomSU()
                Toast.makeText(this, "Password Baru = "+ getString(R.string.app_name)
                        +"\nSilahkan Lanjutkan Transaksi",Toast.LENGTH_SHORT).show()
                database.use {
                    this.update(
                        "TABLE_OWNER",
                        "PASSWORD" to getString(R.string.app_name),
                        "KEY_SUPER_PASSWORD" to hasil.key,
                        "VALUE_SUPER_PASSWORD" to hasil.value
                    ).whereArgs("ID_OWNER = {id}", "id" to "1").exec()
                }
            }else{
                // On a failed attempt the current super-password key is shown together with the
                // error message.
                Toast.makeText(this, getString(R.string.wrongpassword)+" key="+owner.key+" Call Admin",Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The soft keyboard is forced open only when the view actually takes focus.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /**
     * Runs the same owner query as in RoomTypeList, reading the row with ID_OWNER '1', which must
     * exist because moveToFirst isn't checked.
     */
    private fun dataOwner() : Owner{
        var name=""
        var password=""
        var key=""
        var value=""
        var limit=0
        database.use {
            val c = database.writableDatabase.rawQuery(
                "SELECT NAME_OWNER, PASSWORD,KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,BATAS " +
                        "FROM TABLE_OWNER " +
                        "WHERE ID_OWNER='1'", null
            )
            c.moveToFirst()
            name=c.getString(0)
            password=c.getString(1)
            key=c.getString(2)
            value=c.getString(3)
            limit= c.getInt(4)
            c.close()
        }
        return Owner(name,password,key,value,limit,"","","","")
    }
}
