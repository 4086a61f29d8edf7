/*
 * Shows a form that creates or edits one room type row in the local table TABLE_TYPE_ROOM.
 * onCreate reads a "status" extra and an optional "myBundle" holding a parceled RoomType; when
 * that bundle is there, it fills the fields with the stored name, facilities and
 * currency-formatted prices. The save button strips the dots from every price. It then calls
 * updateRoomType when status is "edit" and insertRoomType in every other case. Both run the name,
 * facilities and price checks before writing, and close the activity once the write is done.
 * dataOwner reads the owner row so onCreate can decide whether the banner ad stays visible.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.dataClass.RoomType
import amat.juragankontrakan.database
import android.app.AlertDialog
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.startapp.sdk.adsbase.StartAppSDK
import kotlinx.android.synthetic.main.form_room_type.*
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update

class RoomTypeForm : AppCompatActivity() {
    /**
     * Comes from the "status" extra; when there are no extras or no such key, Kotlin's nullable
     * toString yields the text "null", so the save button takes the insert branch.
     */
    private lateinit var status: String
    /**
     * Set only when "myBundle" is present, so the "edit" path needs the caller to send that bundle
     * too, or reading roomtype.id throws UninitializedPropertyAccessException.
     */
    private lateinit var roomtype: RoomType
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_room_type)
        //Start App
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
        val b: Bundle? = intent.extras
        val bundle: Bundle? = intent.getBundleExtra("myBundle")
        status = b?.getString("status").toString()
        if (bundle != null) {
            roomtype = bundle.getParcelable<RoomType>("selected_room_type") as RoomType
            input_name_type.setText(roomtype.name)
            input_facilities_type.setText(roomtype.facilities)
            // Prices are shown with dot separators, which the save handler removes again before
            // storing.
            input_price_day.setText(MyUtil.currencyFormatterString(roomtype.day.toString()))
            input_price_week.setText(MyUtil.currencyFormatterString(roomtype.week.toString()))
            input_price_month.setText(MyUtil.currencyFormatterString(roomtype.month.toString()))
            input_price_3month.setText(MyUtil.currencyFormatterString(roomtype.month3.toString()))
            input_price_6month.setText(MyUtil.currencyFormatterString(roomtype.month6.toString()))
            input_price_year.setText(MyUtil.currencyFormatterString(roomtype.year.toString()))

        }
        // Menambahkan format Rp.
        MyUtil.editTextCurrency2(input_price_day)
        MyUtil.editTextCurrency2(input_price_week)
        MyUtil.editTextCurrency2(input_price_month)
        MyUtil.editTextCurrency2(input_price_3month)
        MyUtil.editTextCurrency2(input_price_6month)
        MyUtil.editTextCurrency2(input_price_year)
        //EVENT
        imageView.setOnClickListener {
            finish()
        }
        //button SAVE
        buttonSave.setOnClickListener {
            // Only the exact status "edit" updates an existing row; any other value, including
            // "new", inserts a new one.
            if (status == "edit") {
                //id edit
                val idedit = roomtype.id
                // With a null id nothing is saved and the form stays open.
                if (idedit != null) {
                    // capitalize only uppercases the first character, so "kamar mandi" becomes
                    // "Kamar mandi".
                    val name = input_name_type.text.toString().capitalize()
                    val facilities = input_facilities_type.text.toString()
                    val pricedaystring = input_price_day.text.toString()
                    // Removing the dot separators turns the displayed "150.000" back into "150000"
                    // for storage.
                    val priceday = pricedaystring.replace(".", "")
                    val priceweekstring = input_price_week.text.toString()
                    val priceweek = priceweekstring.replace(".", "")
                    val pricemonthstring = input_price_month.text.toString()
                    val pricemonth = pricemonthstring.replace(".", "")
                    val pricemonth3string = input_price_3month.text.toString()
                    val pricemonth3 = pricemonth3string.replace(".", "")
                    val pricemonth6string = input_price_6month.text.toString()
                    val pricemonth6 = pricemonth6string.replace(".", "")
                    val priceyearstring = input_price_year.text.toString()
                    val priceyear = priceyearstring.replace(".", "")
                    updateRoomType(
                        idedit,
                        name,
                        facilities,
                        priceday,
                        priceweek,
                        pricemonth,
                        pricemonth3,
                        pricemonth6,
                        priceyear
                    )
                }
            } else {
                //insert
                val name = input_name_type.text.toString().capitalize()
                val facilities = input_facilities_type.text.toString()
                val pricedaystring = input_price_day.text.toString()
                val priceday = pricedaystring.replace(".", "")
                val priceweekstring = input_price_week.text.toString()
                val priceweek = priceweekstring.replace(".", "")
                val pricemonthstring = input_price_month.text.toString()
                val pricemonth = pricemonthstring.replace(".", "")
                val pricemonth3string = input_price_3month.text.toString()
                val pricemonth3 = pricemonth3string.replace(".", "")
                val pricemonth6string = input_price_6month.text.toString()
                val pricemonth6 = pricemonth6string.replace(".", "")
                val priceyearstring = input_price_year.text.toString()
                val priceyear = priceyearstring.replace(".", "")
                insertRoomType(
                    name,
                    facilities,
                    priceday,
                    priceweek,
                    pricemonth,
                    pricemonth3,
                    pricemonth6,
                    priceyear
                )
            }
        }
//Event Banner Ad
        val dataS = dataOwner()
        // The banner stays visible only when the owner's limit is between 20 and 30 inclusive; for
        // example 25 keeps it, while 19 or 31 hides it.
        val isi = dataS.limit
        if (isi > 30 || isi < 20){
            bannerAd.visibility =View.GONE
        }
    }
    //fungsi insertRoomType
    private fun insertRoomType(
        name: String,
        facilities: String,
        priceday: String,
        priceweek: String,
        pricemonth: String,
        pricemonth3: String,
        pricemonth6: String,
        priceyear: String
    ) {
        // The checks run in order and stop at the first failure, so only one field gets the error
        // and focus at a time.
        if (!validateName()) {
            return
        }
        if (!validateFacilities()) {
            return
        }
        if (!validatePrice()) {
            return
        }
        // Prices are stored as the cleaned strings; a price field left empty is stored as an empty
        // string, since validatePrice asks for only one filled price.
        database.use {
            insert(
                "TABLE_TYPE_ROOM",
                "NAME_TYPE" to name,
                "FACILITIES" to facilities,
                "PRICE_DAY" to priceday,
                "PRICE_WEEK" to priceweek,
                "PRICE_MONTH" to pricemonth,
                "PRICE_3MONTH" to pricemonth3,
                "PRICE_6MONTH" to pricemonth6,
                "PRICE_YEAR" to priceyear
            )
        }
        // A "new" status closes the form and opens MainActivity; with any other status the form
        // simply closes back to whatever opened it.
        if (status == "new") {
            val intent = Intent(this, MainActivity::class.java)
            this.finish()
            this.startActivity(intent)
        }
        this.finish()
    }
    //fungsi updateRoomType
    private fun updateRoomType(
        id: Int,
        name: String,
        facilities: String,
        priceday: String,
        priceweek: String,
        pricemonth: String,
        pricemonth3: String,
        pricemonth6: String,
        priceyear: String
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

            // Overwrites every column of the row whose ID_TYPE equals id; Anko's whereArgs puts
            // the id value in place of the {id} placeholder.
            update(
                "TABLE_TYPE_ROOM",
                "NAME_TYPE" to name,
                "FACILITIES" to facilities,
                "PRICE_DAY" to priceday,
                "PRICE_WEEK" to priceweek,
                "PRICE_MONTH" to pricemonth,
                "PRICE_3MONTH" to pricemonth3,
                "PRICE_6MONTH" to pricemonth6,
                "PRICE_YEAR" to priceyear
            ).whereArgs("ID_TYPE= {id}", "id" to id).exec()
        }
        this.finish()
    }
    //fungsi deleteRoomType
    private fun deleteRoomType(id: Int, nameroomtype: String) {
        // Builds a three-button confirmation whose message joins the localized delete text, the
        // type name and a question mark.
        val builder = AlertDialog.Builder(this)
        // Display a message on alert dialog
        builder.setMessage(getString(R.string.messagedelete) + " " + nameroomtype + " ?")

        // Rooms that point at this type get ID_TYPE reset to 0 before the type row is deleted, so
        // no room keeps a reference to a removed type; the activity then closes.
        builder.setPositiveButton(getString(R.string.yes))
        { _, _ ->
            database.use {
                //table room reset
                update("TABLE_ROOM", "ID_TYPE" to 0).whereArgs("ID_TYPE= {id}", "id" to id).exec()
                //table type delete
                delete(
                    "TABLE_TYPE_ROOM",
                    "(ID_TYPE = {id})", "id" to id
                )
            }
            this.finish()
        }

        // Answering no closes the whole activity without deleting, while the neutral cancel button
        // only dismisses the dialog and leaves the form open.
        builder.setNegativeButton(getString(R.string.no)) { _, _ ->
            this.finish()
        }
        builder.setNeutralButton(getString(R.string.cancel)) { _, _ ->
        }
        // Finally, make the alert dialog using builder
        val dialog: AlertDialog = builder.create()
        // Display the alert dialog on app interface
        dialog.show()
    }

    /**
     * Flags a name that is empty or only whitespace, shows the error on the field and moves focus
     * there.
     */
    private fun validateName(): Boolean {
        if (input_name_type.text.toString().trim().isEmpty()) {
            input_name_type.error = getString(R.string.err_msg_name_empty)
            requestFocus(input_name_type)
            return false
        }
        return true
    }

    /**
     * Same rule as validateName, applied to the facilities field.
     */
    private fun validateFacilities(): Boolean {
        if (input_facilities_type.text.toString().trim().isEmpty()) {
            input_facilities_type.error = getString(R.string.err_msg_facilities_empty)
            requestFocus(input_facilities_type)
            return false
        }
        return true
    }

    private fun validatePrice(): Boolean {
        val day = input_price_day.text.toString().trim()
        val week = input_price_week.text.toString().trim()
        val month = input_price_month.text.toString().trim()
        val month3 = input_price_3month.text.toString().trim()
        val month6 = input_price_6month.text.toString().trim()
        val year = input_price_year.text.toString().trim()
        // The check fails only when all six price fields are blank after trimming; filling just
        // the monthly price, for example, is enough to pass.
        if (day.isEmpty() && week.isEmpty() && month.isEmpty() && month3.isEmpty() && month6.isEmpty() && year.isEmpty()) {
            // The message is shown as a Snackbar on the main layout view, since no single price
            // field can be blamed.
            Snackbar.make(main, "Masukkan Harga !", Snackbar.LENGTH_LONG).show()
            return false
        }
        return true
    }

    private fun requestFocus(view: View) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }
    }

    /**
     * Builds an Owner from the row with ID_OWNER '1', reading the columns by position in the
     * SELECT's order; the last four constructor arguments are filled with empty strings.
     */
    private fun dataOwner(): Owner {
        var name = ""
        var pass = ""
        var keymaster = ""
        var valuemaster = ""
        var batas = 0
        database.use {
            val cursor: Cursor =
                database.writableDatabase.rawQuery(
                    "SELECT NAME_OWNER, PASSWORD," +
                            "KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,BATAS FROM TABLE_OWNER WHERE ID_OWNER='1'",
                    null
                )
            cursor.moveToFirst()
            name = cursor.getString(0)
            pass = cursor.getString(1)
            keymaster = cursor.getString(2)
            valuemaster = cursor.getString(3)
            batas = cursor.getInt(4)
            cursor.close()
        }
        return Owner(name, pass, keymaster, valuemaster, batas, "", "", "", "")
    }
}
