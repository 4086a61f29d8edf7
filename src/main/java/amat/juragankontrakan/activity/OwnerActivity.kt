/*
 * Collects the owner's profile in one form, either creating the owner record on first setup or
 * editing the row with ID_OWNER 1. onCreate reads the status extra. For "edit" it prefills the
 * fields from TABLE_OWNER and keeps the stored password and super-password key and value in
 * fields. save() later checks a dialog entry against those fields before updateOwner writes.
 * Otherwise save() goes to insertOwner, which stores the owner with a fresh key pair, seeds id-0
 * placeholder rows, schedules a daily alarm and then opens either room-type setup or the main
 * screen.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.AlarmReceiver
import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.database

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppSDK

import java.util.Calendar

import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update
import org.jetbrains.anko.doAsync

class OwnerActivity : AppCompatActivity() {
    /**
     * Password as stored when the form was opened in edit mode; the save dialog compares its entry
     * against this.
     */
    var dataOldPassord = ""
    /**
     * Key half of the stored super-password pair; it goes into the forgot-password message and
     * stays empty outside edit mode.
     */
    var datakey = ""
    /**
     * Value half of the super-password pair; the save dialog accepts it instead of the old
     * password, and a match resets the password.
     */
    var datavalue = ""
    /**
     * Only "edit" selects the update path; any other value selects the insert path.
     */
    var status = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_owner)

        StartAppSDK.init(this, "203726900", false)

        val getBundle = intent.extras
        // toString() on a missing extra gives the text "null", so launching without a status
        // behaves like a new-owner setup.
        status = getBundle?.getString("status").toString()

        if (status == "edit") {
            val ti = findViewById<TextInputLayout>(R.id.signup_input_layout_password)
            ti.hint = getString(R.string.hint_new_password)
            // The column order matters because the block below reads the columns by index 0 to 10.
            val query =
                "SELECT NAME_OWNER, HP_OWNER,EMAIL_OWNER,PASSWORD,KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,NAMA_BANK,NO_REKENING,NOTE,NAMA_REKENING,BATAS FROM TABLE_OWNER WHERE ID_OWNER='1'"
            database.use {
                val db = database.writableDatabase
                val cc =
                    db.rawQuery(query, null)
                // Only the first row is read, and every field is filled by column position.
                cc.moveToFirst()
                val inputName = findViewById<TextInputEditText>(R.id.signup_input_name)
                inputName.setText(cc.getString(0))
                val inputNoHp = findViewById<TextInputEditText>(R.id.signup_input_nohp)
                inputNoHp.setText(cc.getString(1))
                val inputEmail = findViewById<TextInputEditText>(R.id.signup_input_email)
                inputEmail.setText(cc.getString(2))
                val inputPassword = findViewById<TextInputEditText>(R.id.signup_input_password)
                inputPassword.setText(cc.getString(3))
                // The !! operators throw if the password or key columns hold NULL.
                dataOldPassord = cc.getString(3)!!
                datakey = cc.getString(4)!!
                datavalue = cc.getString(5)!!
                val inputRekening = findViewById<TextInputEditText>(R.id.signup_input_rekening)
                inputRekening.setText(cc.getString(6))
                val inputNoRekening = findViewById<TextInputEditText>(R.id.signup_input_no_rekening)
                inputNoRekening.setText(cc.getString(7))
                val inputNote = findViewById<TextInputEditText>(R.id.signup_input_note)
                inputNote.setText(cc.getString(8))
                val inputNamaRekening = findViewById<TextInputEditText>(R.id.signup_input_nama_rekening)
                inputNamaRekening.setText(cc.getString(9))
                val datanum = cc.getInt(10)
                cc.close()
                // The banner stays only when BATAS is between 20 and 30 inclusive. For example,
                // 30, the value insertOwner stores, keeps it, while 19 or 31 hides it.
                if (datanum > 30 || datanum < 20) {
                    val bannerAd = findViewById<Banner>(R.id.bannerAd)
                    bannerAd.visibility = View.GONE
                }
            }

        }
        val close = findViewById<ImageView>(R.id.imageView)
        close.setOnClickListener { finish() }
        val save = findViewById<Button>(R.id.buttonSave)
        save.setOnClickListener { save() }
        val forget = findViewById<Button>(R.id.buttonForget)
        // The message embeds datakey so the recipient can see which key pair this install holds.
        forget.setOnClickListener {
            val hp = "+6280000000000"
            val appContext = this@OwnerActivity.applicationContext
            val message =
                "Hi Customer Service ${getString(R.string.app_name)}...\nSaya Lupa Password... Tolong Dibantu ya...\nKEY=$datakey"
            MyUtil.sendWhatsApp(appContext, hp, message)
        }
    }

    fun save() {
        if (status == "edit") {
            // Because of short-circuit evaluation, only the first failing field gets an error and
            // focus.
            if (!validateName() || !validatePhone() || !validateEmail() || !validatePassword()) {
                return
            } else {
                val alertDialog = AlertDialog.Builder(this)
                val inflater = this.layoutInflater
                val dialogLayout = inflater.inflate(R.layout.alert_edit_owner, null)
                val editText = dialogLayout.findViewById<EditText>(R.id.editText)
                // The title only signals whether the password field was changed; either way the
                // dialog expects the old password or the super-password value.
                if (dataOldPassord == findViewById<TextInputEditText>(R.id.signup_input_password).text.toString()) {
                    alertDialog.setTitle("Password")
                } else alertDialog.setTitle(getString(R.string.hint_old_password))
                alertDialog.setPositiveButton(
                    "OK"
                ) { _, _ ->
                    if (dataOldPassord == editText.text.toString()) {
                        // The old password matched, so everything in the form is saved, including
                        // a new password typed into the field.
                        updateOwner(
                            findViewById<TextInputEditText>(R.id.signup_input_name)?.text.toString(),
                            findViewById<TextInputEditText>(R.id.signup_input_email)?.text.toString(),
                            findViewById<TextInputEditText>(R.id.signup_input_nohp)?.text.toString(),
                            findViewById<TextInputEditText>(R.id.signup_input_password)?.text.toString(),
                            findViewById<TextInputEditText>(R.id.signup_input_rekening)?.text.toString(),
                            findViewById<TextInputEditText>(R.id.signup_input_no_rekening)?.text.toString(),
                            findViewById<TextInputEditText>(R.id.signup_input_note)?.text.toString(),
                            findViewById<TextInputEditText>(R.id.signup_input_nama_rekening)?.text.toString()
                        )
                    } else {
                        // The super-password value matched, so the password becomes the app name
                        // string, shown in a long toast (1 is LENGTH_LONG). Any other entry shows
                        // a short wrong-password toast (0 is LENGTH_SHORT).
                        if (datavalue == editText.text.toString()) {
                            val npassword = getString(R.string.app_name)
                            Toast.makeText(this@OwnerActivity, "Password Baru = $npassword", 1)
                                .show()
                            updateOwner(
                                findViewById<TextInputEditText>(R.id.signup_input_name)?.text.toString(),
                                findViewById<TextInputEditText>(R.id.signup_input_email)?.text.toString(),
                                findViewById<TextInputEditText>(R.id.signup_input_nohp)?.text.toString(),
                                npassword,
                                findViewById<TextInputEditText>(R.id.signup_input_rekening)?.text.toString(),
                                findViewById<TextInputEditText>(R.id.signup_input_no_rekening)?.text.toString(),
                                findViewById<TextInputEditText>(R.id.signup_input_note)?.text.toString(),
                                findViewById<TextInputEditText>(R.id.signup_input_nama_rekening)?.text.toString()
                            )
                        } else Toast.makeText(
                            this@OwnerActivity,
                            getString(R.string.wrongpassword),
                            0
                        ).show()
                    }
                }
                alertDialog.setView(dialogLayout)
                alertDialog.show()
            }
        } else {
            // No validation runs here; insertOwner validates before it writes anything.
            insertOwner(
                findViewById<TextInputEditText>(R.id.signup_input_name)?.text.toString(),
                findViewById<TextInputEditText>(R.id.signup_input_email)?.text.toString(),
                findViewById<TextInputEditText>(R.id.signup_input_nohp)?.text.toString(),
                findViewById<TextInputEditText>(R.id.signup_input_password)?.text.toString()
            )
        }
    }

    private fun insertOwner(name: String, email: String, no_hp: String, password: String) {

        // If any check fails, nothing is inserted and the activity stays open.
        if (validateName() && validatePhone() && validateEmail() && validatePassword()) {

            // BATAS starts at 30, which falls inside the 20 to 30 range that onCreate uses to keep
            // the banner visible.
            val key = MyUtil.randomSU()
            database.use {
                insert(
                    "TABLE_OWNER",
                    "NAME_OWNER" to name,
                    "EMAIL_OWNER" to email,
                    "PASSWORD" to password,
                    "KEY_SUPER_PASSWORD" to key.key,
                    "VALUE_SUPER_PASSWORD" to key.value,
                    "HP_OWNER" to no_hp,
                    "BATAS" to 30
                )
            }
            // Each of the three placeholder rows uses id 0 and the name "Kosong". They are
            // inserted on a background thread that the code below does not wait for.
            doAsync {

                insertTypeRoom("0", "Kosong")
                insertTenant("0", "Kosong")
                insertRoom(0, "Kosong")

            }


            // The calendar keeps today's date and sets 09:00:00, so after 9 AM the first trigger
            // time is already past.
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 9
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            val intent = Intent(this.applicationContext, AlarmReceiver::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent on later
            // calls, so setting the alarm again replaces the earlier one instead of adding a
            // second.
            val pendingIntent = PendingIntent.getBroadcast(
                this.applicationContext,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            val alarmManager = this.applicationContext.getSystemService(
                Context.ALARM_SERVICE
            ) as AlarmManager
            // RTC_WAKEUP may wake the device. The inexact daily interval lets the system shift
            // delivery.
            alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis, AlarmManager.INTERVAL_DAY,
                pendingIntent
            )

            // checkRoomType is false while TABLE_TYPE_ROOM has at most one row, and then the owner
            // is sent to RoomTypeForm with status "new".
            if (!checkRoomType()) {
                val getBundle = Bundle()
                getBundle.putString("status", "new")
                val intent1 = Intent(this, RoomTypeForm::class.java)
                // Finishing first removes this form from the back stack, so Back from the next
                // screen does not return to setup.
                finish()
                intent1.putExtras(getBundle)
                startActivity(intent1)
            } else {
                val intent = Intent(this, MainActivity::class.java)
                finish()
                startActivity(intent)
            }
        }
    }

    /**
     * Takes the id as a String; FACILITIES always gets the same fixed text.
     */
    private fun insertTypeRoom(id: String, type: String) {
        database.use {
            insert(
                "TABLE_TYPE_ROOM",
                "ID_TYPE" to id,
                "NAME_TYPE" to type,
                "FACILITIES" to "Set Tipe Ruangan"
            )
        }

    }

    private fun insertTenant(id: String, name: String) {
        database.use {
            insert("TABLE_TENANT", "ID_TENANT" to id, "NAME_TENANT" to name)
        }
    }

    /**
     * Unlike the other two seed helpers, this one takes the id as an Int.
     */
    private fun insertRoom(id: Int, name: String) {
        database.use {
            insert("TABLE_ROOM", "ID_ROOM" to id, "NAME_ROOM" to name)
        }
    }

    /**
     * Each successful update also stores a new super-password key and value. After that, the
     * datakey and datavalue loaded in onCreate no longer match the stored pair.
     */
    private fun updateOwner(
        name: String, email: String, no_hp: String, password: String,
        rekening: String, noRekening: String, note: String, namarekening: String
    ) {
        val key = MyUtil.randomSU()
        // Only SQLiteConstraintException is caught; on that error a toast shows and the activity
        // stays open for another attempt.
        try {
            database.use {
                update(
                    "TABLE_OWNER",
                    "NAME_OWNER" to name,
                    "EMAIL_OWNER" to email,
                    "HP_OWNER" to no_hp,
                    "NAMA_BANK" to rekening,
                    "NO_REKENING" to noRekening,
                    "NOTE" to note,
                    "NAMA_REKENING" to namarekening,
                    "PASSWORD" to password,
                    "KEY_SUPER_PASSWORD" to key.key,
                    "VALUE_SUPER_PASSWORD" to key.value
                )
                    .whereArgs("ID_OWNER = {id}", "id" to "1")
                    .exec()
            }
            // SUCCESS
            Toast.makeText(applicationContext, getString(R.string.updatesuccess), Toast.LENGTH_SHORT).show()
            finish()
        } catch (e: SQLiteConstraintException) {
            Toast.makeText(applicationContext, "Error " + e.localizedMessage, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * The email is checked in two steps: an empty field gets one message, then a failed pattern
     * match gets another.
     */
    private fun validateEmail(): Boolean {
        val email =
            findViewById<TextInputEditText>(R.id.signup_input_email)!!.text.toString().trim()
        if (email.isEmpty()) {
            val editText = findViewById<TextInputEditText>(R.id.signup_input_email)
            editText.error = getString(R.string.err_msg_email_empty)
            requestFocus(editText)
            return false
        }
        if (!isValidEmail(email)) {
            val editText = findViewById<TextInputEditText>(R.id.signup_input_email)
            editText.error = getString(R.string.err_msg_email_invalid)
            requestFocus(editText)
            return false
        }
        return true
    }

    /**
     * The name is trimmed first, so a field holding only spaces counts as empty. The untrimmed
     * text is what gets saved.
     */
    private fun validateName(): Boolean {
        val name =
            findViewById<TextInputEditText>(R.id.signup_input_name)!!.text.toString().trim()
        if (name.isEmpty()) {
            val editText = findViewById<TextInputEditText>(R.id.signup_input_name)
            editText.error = getString(R.string.err_msg_name_empty)
            requestFocus(editText)
            return false
        }
        return true
    }

    /**
     * Like the name check, this only rejects blank input and has no length or strength rule. The
     * untrimmed text is what gets saved.
     */
    private fun validatePassword(): Boolean {
        val password =
            findViewById<TextInputEditText>(R.id.signup_input_password)!!.text.toString()
                .trim()
        if (password.isEmpty()) {
            val editText = findViewById<TextInputEditText>(R.id.signup_input_password)
            editText.error = getString(R.string.err_msg_password_empty)
            requestFocus(editText)
            return false
        }
        return true
    }

    /**
     * The phone number is only checked for being non-empty, with no format rule.
     */
    private fun validatePhone(): Boolean {
        val nohp =
            findViewById<TextInputEditText>(R.id.signup_input_nohp)!!.text.toString().trim()
        if (nohp.isEmpty()) {
            val editText = findViewById<TextInputEditText>(R.id.signup_input_nohp)
            editText.error = getString(R.string.err_msg_phone_empty)
            requestFocus(editText)
            return false
        }
        return true
    }

    /**
     * The check uses the Android Patterns.EMAIL_ADDRESS regular expression, and the whole string
     * must match.
     */
    private fun isValidEmail(email: String): Boolean {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email)
            .matches()
    }

    /**
     * The soft keyboard is forced visible only when the view actually takes focus.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }
    }

    // More than the placeholder type row means the owner already set up room types
    private fun checkRoomType(): Boolean {
        var result = false
        val query = "SELECT ID_TYPE FROM TABLE_TYPE_ROOM"
        database.use {
            val db = this@OwnerActivity.database.writableDatabase
            val cd =
                db.rawQuery(query, null)
            // For example, the placeholder row plus one real type gives a count of 2, so the
            // result is true.
            if (cd.count > 1) {
                result = true
            }
            cd.close()
        }

        return result
    }

}
