/*
 * Screen for creating or editing one row of TABLE_TYPE_ROOM. onCreate reads a "status" string and
 * an optional "myBundle" bundle from the launching intent. When the bundle is present, its room
 * type prefills the fields, and saving updates that row by id; otherwise saving inserts a new row.
 * Both save paths run the name, facilities and price checks in that order and write nothing if any
 * check fails. Prices are shown with currency formatting, and their dots are stripped before
 * storing.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.RoomType
import amat.juragankontrakan.database

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.startapp.sdk.adsbase.StartAppSDK

import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update

class NewRoomTypeForm : AppCompatActivity() {

    /**
     * Set only when the intent carries myBundle; the save listener reads it only on that same
     * branch, so it is not read while uninitialized.
     */
    private lateinit var roomtype: RoomType
    /**
     * A missing extra turns into the literal string "null", because toString on a null String?
     * returns "null"; that value never equals "new".
     */
    private lateinit var status: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_new_room_type)
        StartAppSDK.init(this@NewRoomTypeForm, "YOUR_STARTAPP_APP_ID", false)
        val extras = intent.extras
        val mBundle = intent.getBundleExtra("myBundle")

        status = extras?.getString("status").toString()
        if (mBundle != null) {

            // The !! throws if the bundle lacks "selected_room_type", so edit mode requires that
            // parcelable.
            roomtype = mBundle.getParcelable("selected_room_type")!!

            val name: TextInputEditText = findViewById(R.id.input_name_type)
            name.setText(roomtype.name)

            val facilities: TextInputEditText = findViewById(R.id.input_facilities_type)
            facilities.setText(roomtype.facilities)

            val priceDay: TextInputEditText = findViewById(R.id.input_price_day)
            // Numeric prices go through toString before MyUtil.currencyFormatterString, which
            // takes a String.
            priceDay.setText(MyUtil.currencyFormatterString(roomtype.day.toString()))

            val priceWeek: TextInputEditText = findViewById(R.id.input_price_week)
            priceWeek.setText(MyUtil.currencyFormatterString(roomtype.week.toString()))

            val priceMonth: TextInputEditText = findViewById(R.id.input_price_month)
            priceMonth.setText(MyUtil.currencyFormatterString(roomtype.month.toString()))

            val price3Month: TextInputEditText = findViewById(R.id.input_price_3month)
            price3Month.setText(MyUtil.currencyFormatterString(roomtype.month3.toString()))

            val price6Month: TextInputEditText = findViewById(R.id.input_price_6month)
            price6Month.setText(MyUtil.currencyFormatterString(roomtype.month6.toString()))

            val priceYear: TextInputEditText = findViewById(R.id.input_price_year)
            priceYear.setText(MyUtil.currencyFormatterString(roomtype.year.toString()))

        }
        // This runs after the prefill block, so both new and edit forms get
        // MyUtil.editTextCurrency2 on all six price fields.
        val priceDay: TextInputEditText = findViewById(R.id.input_price_day)
        MyUtil.editTextCurrency2(priceDay)

        val priceWeek: TextInputEditText = findViewById(R.id.input_price_week)
        MyUtil.editTextCurrency2(priceWeek)

        val priceMonth: TextInputEditText = findViewById(R.id.input_price_month)
        MyUtil.editTextCurrency2(priceMonth)

        val price3Month: TextInputEditText = findViewById(R.id.input_price_3month)
        MyUtil.editTextCurrency2(price3Month)

        val price6Month: TextInputEditText = findViewById(R.id.input_price_6month)
        MyUtil.editTextCurrency2(price6Month)

        val priceYear: TextInputEditText = findViewById(R.id.input_price_year)
        MyUtil.editTextCurrency2(priceYear)

        val btnSave: Button = findViewById(R.id.button)
        btnSave.setOnClickListener {

            val name: TextInputEditText = findViewById(R.id.input_name_type)
            // capitalize upper-cases only the first character, so "deluxe room" is stored as
            // "Deluxe room".
            val n = name.text.toString().capitalize()

            val facilities: TextInputEditText = findViewById(R.id.input_facilities_type)
            val f = facilities.text.toString()

            val priceDay: TextInputEditText = findViewById(R.id.input_price_day)
            // Removing every dot turns formatted text such as "1.500.000" into "1500000"; an empty
            // field stays "" and is stored that way.
            val pd = priceDay.text.toString().replace(".", "")

            val priceWeek: TextInputEditText = findViewById(R.id.input_price_week)
            val pw = priceWeek.text.toString().replace(".", "")

            val priceMonth: TextInputEditText = findViewById(R.id.input_price_month)
            val pm = priceMonth.text.toString().replace(".", "")

            val price3Month: TextInputEditText = findViewById(R.id.input_price_3month)
            val pm3 = price3Month.text.toString().replace(".", "")

            val price6Month: TextInputEditText = findViewById(R.id.input_price_6month)
            val pm6 = price6Month.text.toString().replace(".", "")

            val priceYear: TextInputEditText = findViewById(R.id.input_price_year)
            val py = priceYear.text.toString().replace(".", "")

            // A form opened with a room type to edit updates that row; otherwise a new row is
            // inserted.
            if (mBundle != null) {
                // If the parcelled room type has a null id, no update runs and the form stays
                // open.
                roomtype.id?.let { updateRoomType(it, n, f, pd, pw, pm, pm3, pm6, py) }
            } else {
                insertRoomType(n, f, pd, pw, pm, pm3, pm6, py)
            }
        }
    }


    /**
     * Validates the current field contents, then writes all eight columns to the row whose ID_TYPE
     * equals id and closes the form. The string parameters are stored as they are passed.
     */
    private fun updateRoomType(
        id: Int,
        roomType: String,
        facilities: String,
        priceDay: String,
        priceWeek: String,
        priceMonth: String,
        priceMonth3: String,
        priceMonth6: String,
        priceYear: String
    ) {

        // The validators read the views again rather than these parameters; the checks and stored
        // values come from the same fields because nothing changes between the two reads.
        if (!validateName()) {
            return
        }
        if (!validateFacilities()) {
            return
        }
        if (!validatePrice()) {
            return
        }
        database.use {
            update(
                "TABLE_TYPE_ROOM", "NAME_TYPE" to roomType, "FACILITIES" to facilities, "PRICE_DAY" to priceDay,
                "PRICE_WEEK" to priceWeek, "PRICE_MONTH" to priceMonth, "PRICE_3MONTH" to priceMonth3,
                "PRICE_6MONTH" to priceMonth6, "PRICE_YEAR" to priceYear
            )
                .whereArgs("ID_TYPE= {id}", "id" to id)
                .exec()
        }
        // The form closes only after a successful save; a failed check returns earlier and keeps
        // it open for correction.
        this@NewRoomTypeForm.finish()
    }

    /**
     * Shows a confirmation dialog before deleting this room type. Yes clears references and
     * deletes the row, No closes the form without deleting, and Cancel only dismisses the dialog.
     */
    private fun deleteRoomType(id: Int, roomType: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.messagedelete) + " " + roomType + " ?")
        builder.setPositiveButton(getString(R.string.yes)) { _, _ ->
            database.use {
                // TABLE_ROOM rows using this type get ID_TYPE 0 first, so no room keeps pointing
                // at the deleted id. Doing this after the delete would leave the same outcome, but
                // this order clears references before the type row is gone.
                update("TABLE_ROOM", "ID_TYPE" to 0)
                    .whereArgs("ID_TYPE= {id}", "id" to id)
                    .exec()
                // Removes the type row itself, matched on ID_TYPE with the same bound id.
                delete("TABLE_TYPE_ROOM", "(ID_TYPE = {id})", "id" to id)
            }
            this@NewRoomTypeForm.finish()
        }

        builder.setNegativeButton(getString(R.string.no)) { _, _ ->
            this@NewRoomTypeForm.finish()
        }
        builder.setNeutralButton(getString(R.string.cancel)) { _, _ -> }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Validates, inserts a new row with the same eight columns as the update, then leaves the
     * screen; the row id is left to the database.
     */
    private fun insertRoomType(
        roomType: String,
        facilities: String,
        priceDay: String,
        priceWeek: String,
        priceMonth: String,
        priceMonth3: String,
        priceMonth6: String,
        priceYear: String
    ) {
        if (!validateName()) {
            return
        }
        if (!validateFacilities()) {
            return
        }
        if (!validatePrice()) {
            return
        }

        database.use {
            insert(
                "TABLE_TYPE_ROOM", "NAME_TYPE" to roomType, "FACILITIES" to facilities,
                "PRICE_DAY" to priceDay, "PRICE_WEEK" to priceWeek,
                "PRICE_MONTH" to priceMonth, "PRICE_3MONTH" to priceMonth3,
                "PRICE_6MONTH" to priceMonth6, "PRICE_YEAR" to priceYear
            )
        }

        // With status "new", MainActivity is started as the form closes. Any other status,
        // including "null", just closes the form and returns to the caller.
        if (status == "new") {
            val myIntent = Intent(this, MainActivity::class.java)
            this@NewRoomTypeForm.finish()
            startActivity(myIntent)
        }
        this@NewRoomTypeForm.finish()
    }

    /**
     * Passes when at least one of the six price fields is non-blank after trimming. A form with
     * only the monthly price filled passes, while six empty fields fail and show a snackbar.
     */
    private fun validatePrice(): Boolean {
        val priceDay: TextInputEditText = findViewById(R.id.input_price_day)
        val pd = priceDay.text.toString().trim()

        val priceWeek: TextInputEditText = findViewById(R.id.input_price_week)
        val pw = priceWeek.text.toString().trim()

        val priceMonth: TextInputEditText = findViewById(R.id.input_price_month)
        val pm = priceMonth.text.toString().trim()

        val price3Month: TextInputEditText = findViewById(R.id.input_price_3month)
        val pm3 = price3Month.text.toString().trim()

        val price6Month: TextInputEditText = findViewById(R.id.input_price_6month)
        val pm6 = price6Month.text.toString().trim()

        val priceYear: TextInputEditText = findViewById(R.id.input_price_year)
        val py = priceYear.text.toString().trim()

        // harga tdk boleh kosong semua
        if (pd.isEmpty() && pw.isEmpty() && pm.isEmpty() && pm3.isEmpty() && pm6.isEmpty() && py.isEmpty()) {
            // The snackbar is anchored to the ScrollView with id main, so the layout must have
            // that view.
            Snackbar.make(
                findViewById<ScrollView>(R.id.main),
                "Masukkan Harga !",
                Snackbar.LENGTH_LONG
            ).show()
            return false
        } else {
            return true
        }
    }

    /**
     * A blank or whitespace-only name sets an error on the field and moves focus to it; facilities
     * are checked the same way below.
     */
    private fun validateName(): Boolean {
        val name: TextInputEditText = findViewById(R.id.input_name_type)
        val n = name.text.toString()
        if (n.trim().isEmpty()) {
            name.error = getString(R.string.err_msg_name_empty)
            requestFocus(name)
            return false
        } else {
            return true
        }

    }

    private fun validateFacilities(): Boolean {
        val facilities: TextInputEditText = findViewById(R.id.input_facilities_type)
        val fa = facilities.text.toString()
        if (fa.trim().isEmpty()) {
            facilities.error = getString(R.string.err_msg_facilities_empty)
            requestFocus(facilities)
            return false
        } else {
            return true
        }

    }


    /**
     * Forces the soft keyboard visible only when the view actually accepted focus, so the user can
     * type straight into the flagged field.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }
    }
}
