/*
 * Drives the owner sign-up and profile-edit screen, backed by the shared SQLite database helper.
 * onCreate reads the "status" extra; in edit mode it prefills the form from the owner row with
 * ID_OWNER 1, and the button passes the four field values to insertOwner. insertOwner runs the
 * validators, then either rewrites that row through updateOwner or, for a new owner, inserts the
 * row, seeds id-0 placeholder rows, schedules a daily broadcast to AlarmReceiver and opens the
 * next screen. The status field set in onCreate is the shared state that picks between these
 * paths.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.AlarmReceiver
import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.database
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.startapp.sdk.adsbase.StartAppSDK
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_new_owner.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update

class NewOwnerActivity : AppCompatActivity() {
    /**
     * Holds the stored password read in edit mode; datakey and datavalue below hold the stored
     * super password key and value from the same row.
     */
    var dataOldPassord: String = ""

    var datakey: String = ""
    var datavalue: String = ""
    /**
     * Set from the launching intent; only the exact value "edit" selects edit mode, and any other
     * value creates a new owner.
     */
    var status: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_owner)
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)

        val i = intent
        val extras = i.extras
        // A missing extra yields null, and null.toString() gives the text "null", so a launch with
        // no extras takes the new-owner path.
        status = extras?.getString("status").toString()

        if (status == "edit") {
            signup_input_layout_password.hint = getString(R.string.hint_new_password)

            database.use {
                // The column order in this SELECT fixes the cursor indices 0 to 5 read below.
                val queryresultowner = database.writableDatabase.rawQuery("SELECT NAME_OWNER, HP_OWNER," +
                        "EMAIL_OWNER,PASSWORD,KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD FROM TABLE_OWNER WHERE ID_OWNER='1'", null)
                // Assumes the owner row with ID_OWNER '1' exists; with no row the cursor has no
                // current position and the getString calls below throw.
                queryresultowner.moveToFirst()

                signup_input_name.setText(queryresultowner.getString(0))
                signup_input_nohp.setText(queryresultowner.getString(1))
                signup_input_email.setText(queryresultowner.getString(2))
                signup_input_password.setText(queryresultowner.getString(3))
                dataOldPassord =  queryresultowner.getString(3)
                datakey =  queryresultowner.getString(4)
                datavalue =  queryresultowner.getString(5)
                queryresultowner.close()


            }

        }

        // The fields are read at click time, so edits made after the prefill in onCreate are what
        // get saved.
        button.setOnClickListener{
            val name = signup_input_name.text.toString()
            val email = signup_input_email.text.toString()
            val no_hp = signup_input_nohp.text.toString()
            val password = signup_input_password.text.toString()

//            insert to db
            insertOwner(
                name,
                email, no_hp, password
            )

        }
    }

    private fun insertOwner(
        name: String,
        email: String,
        no_hp: String,
        password: String
    ) {

        // The || chain short-circuits in the order name, phone, email, password, so only the first
        // invalid field gets its error and focus; an empty name, for example, stops the check
        // before the phone is looked at.
        if ((!validateName() || (!validatePhone() || (!validateEmail() || !validatePassword()))))
        {

            return
        }else if (status == "edit") {
            // Edit mode rewrites the existing owner row instead of adding a new one.
            updateOwner(name, email, no_hp, password)
        }else
        {
            // A fresh key/value pair from MyUtil.randomSU is stored alongside the password in the
            // new owner row.
            val randomsu = MyUtil.randomSU()


            database.use {
                this.insert(
                    "TABLE_OWNER",
                    "NAME_OWNER" to name,
                    "EMAIL_OWNER" to email,
                    "PASSWORD" to password,
                    "KEY_SUPER_PASSWORD" to randomsu.key,
                    "VALUE_SUPER_PASSWORD" to randomsu.value,
                    "HP_OWNER" to no_hp,
                    "NAMA_BANK" to "",
                    "NO_REKENING" to "",
                    "NAMA_REKENING" to "",
                    "NOTE" to "",
                    "BATAS" to 30
                )

            }
            // Seeds one row with id 0 and name "Kosong" in each of the room type, tenant and room
            // tables, off the main thread.
            doAsync {
                insertTypeRoom("0", "Kosong")
                insertTenant("0", "Kosong")
                insertRoom(0, "Kosong")


            }
            // daily reminder at 09:00
            val calendar = Calendar.getInstance()
            // Only hour, minute and second are changed, so the first trigger is 09:00:00 on the
            // current date, and the milliseconds keep their current value.
            calendar[Calendar.HOUR_OF_DAY] = 9
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            val alarmIntent = Intent(applicationContext, AlarmReceiver::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time for
            // this receiver intent, so scheduling again replaces the earlier alarm rather than
            // adding a second one.
            val pendingIntent = PendingIntent.getBroadcast(
                applicationContext, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            val manager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC_WAKEUP uses wall-clock time and wakes the device; inexact repeating lets the
            // system shift delivery, with a period of one day.
            manager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent
            )

            // With only the placeholder room type, this goes to NewRoomTypeForm with status "new";
            // finish only marks this screen to close, so the following startActivity still runs
            // and this screen leaves the back stack.
            if (!checkRoomType()) {
                val i = Bundle()
                i.putString("status", "new")
                val gotomain = Intent(this, NewRoomTypeForm::class.java)
                finish()
                gotomain.putExtras(i)
                startActivity(gotomain)
            } else {
                val gotomain = Intent(this, MainActivity::class.java)
                finish()
                startActivity(gotomain)
            }
        }

    }

    /**
     * Inserts a room type row with FACILITIES set to a fixed label rather than a parameter.
     */
    private fun insertTypeRoom(id: String, name: String) {
        database.use {
            this.insert(
                "TABLE_TYPE_ROOM",
                "ID_TYPE" to id,
                "NAME_TYPE" to name,
                "FACILITIES" to "Set Tipe Ruangan"
            )
        }

    }

    /**
     * Inserts a tenant row with only its id and name set.
     */
    private fun insertTenant(id: String, name: String) {
        database.use {
            this.insert(
                "TABLE_TENANT",
                "ID_TENANT" to id,
                "NAME_TENANT" to name
            )
        }
    }

    /**
     * Inserts a room row with only its id and name set; unlike the other two helpers, the id is an
     * Int.
     */
    private fun insertRoom(id: Int, name: String) {
        database.use {
            this.insert(
                "TABLE_ROOM",
                "ID_ROOM" to id,
                "NAME_ROOM" to name
            )
        }
    }


    private fun updateOwner(
        name: String,
        email: String,
        no_hp: String,
        password: String
    ) {
        // Each edit generates and stores a new key/value pair, replacing the one loaded in
        // onCreate.
        val randomsu = MyUtil.randomSU()
        try {
            database.use {
                // The whereArgs template limits the update to the single owner row with ID_OWNER
                // 1, the same row onCreate reads.
                this.update(
                    "TABLE_OWNER", "NAME_OWNER" to name,
                    "EMAIL_OWNER" to email, "HP_OWNER" to no_hp,
                    "PASSWORD" to password,
                    "KEY_SUPER_PASSWORD" to randomsu.key,
                    "VALUE_SUPER_PASSWORD" to randomsu.value
                )
                    .whereArgs(
                        "ID_OWNER = {id}",
                        "id" to "1"
                    )
                    .exec()
            }
            Toast.makeText(applicationContext, getString(R.string.updatesuccess), Toast.LENGTH_SHORT).show()
            finish()
        } catch (e: SQLiteConstraintException) {
            Toast.makeText(applicationContext, "Error ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * The text is trimmed before checking, so an email of only spaces gets the empty-field message
     * rather than the invalid one.
     */
    private fun validateEmail(): Boolean {
        val email = signup_input_email!!.text.toString().trim()

        if (email.isEmpty()) {
            signup_input_email.error = getString(R.string.err_msg_email_empty)
            requestFocus(signup_input_email)
            return false
        } else if (!isValidEmail(email)) {
            signup_input_email.error = getString(R.string.err_msg_email_invalid)
            requestFocus(signup_input_email)
            return false
        }

        return true
    }

    /**
     * Whitespace-only names fail, since the text is trimmed before the empty check.
     */
    private fun validateName(): Boolean {
        if (signup_input_name.text.toString().trim().isEmpty()) {
            signup_input_name.error = getString(R.string.err_msg_name_empty)
            requestFocus(signup_input_name)
            return false
        }

        return true
    }

    private fun validatePassword(): Boolean {
        if (signup_input_password.text.toString().trim().isEmpty()) {
            signup_input_password.error = getString(R.string.err_msg_password_empty)
            requestFocus(signup_input_password)
            return false
        }

        return true
    }
    private fun validatePhone(): Boolean {
        if (signup_input_nohp!!.text.toString().trim().isEmpty()) {
            signup_input_nohp.error = getString(R.string.err_msg_phone_empty)
            requestFocus(signup_input_nohp)
            return false
        }

        return true
    }



    /**
     * Matches against the platform EMAIL_ADDRESS pattern; the isEmpty guard returns false for
     * empty text before the matcher runs.
     */
    private fun isValidEmail(email: String): Boolean {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }


    // true only when there are more room types than the single placeholder row
    private fun checkRoomType(): Boolean {
        var havedata = false
        database.use {
            val queryresultowner = database.writableDatabase.rawQuery("SELECT ID_TYPE FROM TABLE_TYPE_ROOM", null)
            // The seeded id-0 type counts as one row, so a count of 1 returns false and a count of
            // 2 or more returns true.
            if (queryresultowner.count > 1) {
                havedata =true
            }
            queryresultowner.close()
        }
        return havedata
    }


}
