/*
 * Shows a form that creates a room, or, when the intent carries a selected room, shows that room
 * for editing along with its transaction history. onCreate wires the views and listeners. onResume
 * reloads the room-type spinner from TABLE_TYPE_ROOM and the room's latest transactions, so the
 * cursor the spinner listener reads is opened before the spinner gets its adapter. Picking a type
 * stores its ID_TYPE in roomType and shows its facilities and non-zero prices. Saving checks the
 * name and the spinner, then inserts or updates TABLE_ROOM and finishes. The status button moves a
 * room between Siap and Arsip after a confirmation dialog.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.adapter.TransactionRoomAdapter
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.dataClass.Room
import amat.juragankontrakan.dataClass.Transaction
import amat.juragankontrakan.getDatabase

import android.app.AlertDialog
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppSDK

import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update

class RoomFormActivity : AppCompatActivity() {

    private var page: Int = 1
    private var totalPage: Int = 0

    /**
     * Set only when the intent carries myBundle. Edit mode, the status button and the transaction
     * list all read it, so they need that bundle.
     */
    lateinit var room: Room
    /**
     * The same list object is handed to the adapter in onCreate. showTransaction changes it in
     * place and then calls notifyDataSetChanged, so it must never be reassigned.
     */
    private var listTransaction: MutableList<Transaction> = mutableListOf()
    private lateinit var adapter: TransactionRoomAdapter
    private lateinit var recyclerViewTransaction: RecyclerView
    private var roomType: String = ""
    /**
     * Rows hold NAME_TYPE, ID_TYPE, FACILITIES and then six prices, at indices 0 to 8. Spinner
     * positions match cursor positions, which lets the listener use moveToPosition with the
     * selected position.
     */
    private lateinit var cursorRoomType: Cursor
    /**
     * Compared only with "edit". A missing extra becomes the string "null" through toString, so
     * the save button then takes the insert path.
     */
    private lateinit var status: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_form)

        // Initializes the StartApp ads SDK behind the banner that onResume shows or hides.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
        // The adapter gets its list before any rows are loaded. Rows arrive later, in onResume.
        adapter = TransactionRoomAdapter(applicationContext, listTransaction)
        recyclerViewTransaction = findViewById(R.id.listTransaction)
        recyclerViewTransaction.layoutManager = LinearLayoutManager(applicationContext)
        recyclerViewTransaction.setHasFixedSize(true)
        recyclerViewTransaction.adapter = adapter

        status = intent.extras?.getString("status").toString()

        val title = findViewById<TextView>(R.id.title)
        title.setOnClickListener {
        }

        val myBundle = intent.getBundleExtra("myBundle")
        if (myBundle != null) {
            // The presence of myBundle alone switches the form to detail mode. It fills the name,
            // changes the title and button text, and shows the transaction heading.
            room = myBundle.getParcelable<Room>("selected_room")!!

            val nameRoom = findViewById<TextInputEditText>(R.id.input_name_room)
            nameRoom.setText(room.name)
            title.text = resources.getString(R.string.detail_kamar)


            val buttonSave = findViewById<Button>(R.id.button)
            buttonSave.text = resources.getString(R.string.simpan)
            val titleTransaction = findViewById<TextView>(R.id.textView5)
            titleTransaction.visibility = View.VISIBLE
            // Only Siap and Arsip rooms get the status button, labelled Hapus or Restore. Any
            // other status hides it, which matches deleteRoom's own branches.
            if (room.status == "Siap" || room.status == "Arsip") {
                val buttonDelete = findViewById<Button>(R.id.buttonStatus)
                buttonDelete.visibility = View.VISIBLE
                if (room.status == "Siap") {
                    val buttonDelete = findViewById<Button>(R.id.buttonStatus)
                    buttonDelete.text = "Hapus"
                } else if (room.status == "Arsip") {
                    val buttonDelete = findViewById<Button>(R.id.buttonStatus)
                    buttonDelete.text = "Restore"
                }
            } else {
                val buttonDelete = findViewById<Button>(R.id.buttonStatus)
                buttonDelete.visibility = View.GONE
            }
        }

        val back = findViewById<ImageView>(R.id.imageView)
        back.setOnClickListener {
            finish()
        }

        //Show facilities and prices of the selected room type
        val spinnerRoomType = findViewById<Spinner>(R.id.spinnerTypeRoom)
        spinnerRoomType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                // The spinner position doubles as the cursor row. For example, position 2 reads
                // the third TABLE_TYPE_ROOM row, and column 1 of that row (ID_TYPE) becomes
                // roomType.
                cursorRoomType.moveToPosition(position)
                roomType = cursorRoomType.getString(1)
                val facilities = findViewById<TextView>(R.id.facilities)
                facilities.setText(cursorRoomType.getString(2))
                val priceRoom = findViewById<TextView>(R.id.day)
                priceRoom.text = ""
                // Each non-zero price among columns 3 to 8 adds one line of the form "> amount".
                // Only the first line has no leading newline. With day 0, week 50000 and month
                // 150000, the text becomes the week line, a newline, then the month line.
                if (cursorRoomType.getInt(3) != 0) {
                    priceRoom.text =
                        "> " + MyUtil.currencyFormatter(
                            cursorRoomType.getInt(3),
                            resources.getString(R.string.day)
                        )
                }
                if (cursorRoomType.getInt(4) != 0) {
                    if (priceRoom.text == "") {
                        priceRoom.text =
                            "> " + MyUtil.currencyFormatter(
                                cursorRoomType.getInt(4),
                                resources.getString(R.string.week)
                            )
                    } else {
                        priceRoom.text =
                            priceRoom.text.toString() + "\n> " + MyUtil.currencyFormatter(
                                cursorRoomType.getInt(4),
                                resources.getString(R.string.week)
                            )
                    }
                }
                if (cursorRoomType.getInt(5) != 0) {
                    if (priceRoom.text == "") {
                        priceRoom.text =
                            "> " + MyUtil.currencyFormatter(
                                cursorRoomType.getInt(5),
                                resources.getString(R.string.month)
                            )
                    } else {
                        priceRoom.text =
                            priceRoom.text.toString() + "\n> " + MyUtil.currencyFormatter(
                                cursorRoomType.getInt(5),
                                resources.getString(R.string.month)
                            )
                    }
                }
                if (cursorRoomType.getInt(6) != 0) {
                    if (priceRoom.text == "") {
                        priceRoom.text =
                            "> " + MyUtil.currencyFormatter(
                                cursorRoomType.getInt(6),
                                resources.getString(R.string._3_month)
                            )
                    } else {
                        priceRoom.text =
                            priceRoom.text.toString() + "\n> " + MyUtil.currencyFormatter(
                                cursorRoomType.getInt(6),
                                resources.getString(R.string._3_month)
                            )
                    }
                }
                if (cursorRoomType.getInt(7) != 0) {
                    if (priceRoom.text == "") {
                        priceRoom.text =
                            "> " + MyUtil.currencyFormatter(
                                cursorRoomType.getInt(7),
                                resources.getString(R.string._6_month)
                            )
                    } else {
                        priceRoom.text =
                            priceRoom.text.toString() + "\n> " + MyUtil.currencyFormatter(
                                cursorRoomType.getInt(7),
                                resources.getString(R.string._6_month)
                            )
                    }
                }
                if (cursorRoomType.getInt(8) != 0) {
                    if (priceRoom.text == "") {
                        priceRoom.text =
                            "> " + MyUtil.currencyFormatter(
                                cursorRoomType.getInt(8),
                                resources.getString(R.string.year)
                            )
                    } else {
                        priceRoom.text =
                            priceRoom.text.toString() + "\n> " + MyUtil.currencyFormatter(
                                cursorRoomType.getInt(8),
                                resources.getString(R.string.year)
                            )
                    }
                }
                // If every price is 0, the text is still empty here, so the kosong string resource
                // is shown.
                if (priceRoom.text == "") {
                    priceRoom.setText(R.string.kosong)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        //Intent form typeRoom
        val intentForTypeRoom = findViewById<TextView>(R.id.newRoomType)
        // Opens RoomTypeForm with status newFromRoom. A type added there appears here because
        // onResume reloads the spinner on return.
        intentForTypeRoom.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("status", "newFromRoom")
            val intent = Intent(this, RoomTypeForm::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        //Button Simpan with Function insertRoom or Update Room
        val intentForRoom = findViewById<Button>(R.id.button)
        intentForRoom.setOnClickListener {
            // roomType is set only by the spinner listener and stays empty while no item is
            // selected, which validateRoomType then refuses. In edit mode it holds ID_TYPE.
            if (status == "edit") {
                room.id?.let {
                    var nameroom = findViewById<TextInputEditText>(R.id.input_name_room)
                    updateRoom(it, nameroom.text.toString().capitalize(), roomType.toIntOrNull() ?: 0)
                }
            } else {
                var nameroom = findViewById<TextInputEditText>(R.id.input_name_room)
                insertRoom(
                    nameroom.text.toString().capitalize(),
                    roomType
                )
            }
        }

        //Button Change Status Of Room
        val buttonDelete = findViewById<Button>(R.id.buttonStatus)
        buttonDelete.setOnClickListener {
            // Acts only when the loaded room has an id. deleteRoom decides from room.status
            // whether to archive, restore or refuse.
            room.id?.let { it1 -> deleteRoom(it1, room.name.toString()) }
        }
    }


    override fun onResume() {

        // Runs before the room is read from the intent. In edit mode the preselection uses the
        // room field set in onCreate.
        loadSpinnerTypeRoom()
        val myBundle = intent.getBundleExtra("myBundle")
        if (myBundle != null) {
            room = myBundle.getParcelable<Room>("selected_room")!!
            room.id?.let {
                // Always loads page 1 with 10 rows. Page 1 clears the list first, so returning to
                // this screen replaces the rows instead of adding duplicates.
                showTransaction(1,10,it)
            }
        }

        //showAds
        var owner = dataOwner()
        // The banner stays visible only when the owner's limit is between 20 and 30 inclusive.
        // Every other value hides it.
        if(owner.limit in 20..30){

        }else{
            val banner = findViewById<Banner>(R.id.bannerAd)
            banner.visibility = View.GONE
        }
        //ends Ads


        super.onResume()
    }

    /**
     * Loads one page of the room's transactions, newest ID_TRANSACTION first, and maps each row
     * into a Transaction. Page 1 replaces the list; any later page appends to it.
     */
    private fun showTransaction(currentPage: Int, limitPage: Int, idRoom: Int) {
        var page = currentPage
        var rawQ =
            "SELECT ID_TRANSACTION," +
                    "DATE_TRANSACTION," +
                    "NOMINAL," +
                    "ENDBALANCE," +
                    "DESC_TRANSACTION," +
                    "TIPE,TIPE_PEMBAYARAN," +
                    "NOTE_PEMBAYARAN," +
                    "ID_ROOM " +
                    "FROM TABLE_TRANSACTION WHERE ID_ROOM='"+idRoom+"' " +
                    "ORDER BY ID_TRANSACTION DESC "
        // Turns the page number into a row offset. Page 0 or 1 gives offset 0, and page 3 with
        // limitPage 10 gives offset 20, so the query ends with LIMIT 20, 10.
        if (page <= 1) {
            page = 0
        } else {
            page = (page - 1) * limitPage
        }
        rawQ = rawQ + "LIMIT " + page + ", " + limitPage + " "
        getDatabase(this).use {
            val db = getDatabase(this@RoomFormActivity)
            var cursor = db.writableDatabase.rawQuery(rawQ, null)
            if (cursor != null) {
                // Only the first page clears the list, so later pages add below the rows already
                // shown.
                if (currentPage == 1) {
                    listTransaction.clear()
                }
                while (cursor.moveToNext()) {
                    val idTransaction = cursor.getInt(0)
                    val dateTransaction = cursor.getString(1)
                    val nominal = cursor.getInt(2)
                    val endBalance = cursor.getInt(3)
                    val descTransaction = cursor.getString(4)
                    val tipe = cursor.getString(5)
                    val tipePembayaran = cursor.getInt(6)
                    val notePembayaran = cursor.getString(7)
                    val idRoom = cursor.getInt(8)
                    val transaction = Transaction(
                        idTransaction,
                        dateTransaction,
                        nominal,
                        endBalance,
                        descTransaction,
                        tipe,
                        tipePembayaran,
                        notePembayaran,
                        idRoom
                    )
                    listTransaction.add(transaction)
                }
                cursor.close()
                // The adapter is told about the change only after every row has been added.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Fills the spinner with type names and, in edit mode, selects the room's current type. It
     * must run before the spinner can report a selection, because the listener reads
     * cursorRoomType.
     */
    private fun loadSpinnerTypeRoom() {
        getDatabase(this).use {
            val db = getDatabase(this@RoomFormActivity)
            // The cursor is kept in a field and read later by the spinner listener, so it is not
            // closed here; it is replaced (the previous one closed) on every onResume so a room
            // type added in RoomTypeForm shows up on return, and the last one is closed on destroy.
            if (::cursorRoomType.isInitialized) cursorRoomType.close()
            cursorRoomType = db.writableDatabase.rawQuery(
                "SELECT NAME_TYPE," +
                        "ID_TYPE,FACILITIES," +
                        "PRICE_DAY," +
                        "PRICE_WEEK," +
                        "PRICE_MONTH," +
                        "PRICE_3MONTH," +
                        "PRICE_6MONTH," +
                        "PRICE_YEAR " +
                        "FROM TABLE_TYPE_ROOM",
                null
            )
            // Each name goes into the slot at the cursor's own position, which keeps spinner index
            // and cursor row aligned. When there are no types, the array and the spinner are
            // empty.
            val items = arrayOfNulls<String>(cursorRoomType.count)
            while (cursorRoomType.moveToNext()) {
                items[cursorRoomType.position] = cursorRoomType.getString(0)
            }
            val adapter: ArrayAdapter<String> =
                ArrayAdapter<String>(applicationContext, R.layout.spinner_item, items)
            adapter.setDropDownViewResource(
                R.layout.spinner_item
            )
            val spinner = findViewById<Spinner>(R.id.spinnerTypeRoom)
            spinner.adapter = adapter
            // Selection is by display name, using room.nameType. ArrayAdapter.getPosition returns
            // -1 when no item matches.
            if(status =="edit"){
                val pos = adapter.getPosition(room.nameType)
                val spinner = findViewById<Spinner>(R.id.spinnerTypeRoom)
                spinner.setSelection(pos)
            }
        }
    }

    /**
     * Closes the spinner cursor that loadSpinnerTypeRoom left open.
     */
    override fun onDestroy() {
        if (::cursorRoomType.isInitialized) cursorRoomType.close()
        super.onDestroy()
    }

    /**
     * Both checks must pass before anything is written. On failure the form stays open with an
     * error or snackbar. A new room always starts with STATUS Siap.
     */
    private fun insertRoom(name: String,  idTypeRoom: String) {

        if (!validateName()) {
            return
        }
        if (!validateRoomType()) {
            return
        }

        getDatabase(this).use {
            insert(
                "TABLE_ROOM",
                "NAME_ROOM" to name,
                "STATUS" to "Siap",
                "ID_TYPE" to idTypeRoom
            )
        }
        finish()
    }

    /**
     * Changes only NAME_ROOM and ID_TYPE for the matching ID_ROOM and leaves STATUS untouched. The
     * caller passes 0 when roomType is not a number.
     */
    private fun updateRoom(id: Int, name: String, idTypeRoom: Int) {

        if (!validateName()) {
            return
        }
        if (!validateRoomType()) {
            return
        }

        getDatabase(this).use {
            update(
                "TABLE_ROOM",
                "NAME_ROOM" to name,
                "ID_TYPE" to idTypeRoom
            )
                .whereArgs(
                    "ID_ROOM= {id}", "id" to id
                )
                .exec()
        }
        finish()
    }

    /**
     * Shows a three-button dialog for Siap or Arsip rooms. Yes flips STATUS to the other value,
     * sets ID_TENANT to 0 and closes the screen. The update matches on room.id. Any other status
     * only shows a toast.
     */
    private fun deleteRoom(id: Int, name: String) {
        if (room.status == "Siap") {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setMessage(getString(R.string.messagearsiproom) + " " + name + " ?")
            alertDialogBuilder.setPositiveButton(
                getString(R.string.yes)
            ) { _, _ ->
                getDatabase(this).use {
                    update(
                        "TABLE_ROOM",
                        "STATUS" to "Arsip",
                        "ID_TENANT" to 0
                    )
                        .whereArgs(
                            "ID_ROOM= {id}", "id" to room.id.toString()
                        )
                        .exec()
                }

                finish()
            }
            // No also closes the form without changing the room.
            alertDialogBuilder.setNegativeButton(getString(R.string.no)) { dialog, _ ->
                finish()
            }
            // Cancel only dismisses the dialog and keeps the form open.
            alertDialogBuilder.setNeutralButton(getString(R.string.cancel)) { _, _ ->
            }
            val alertDialog: AlertDialog = alertDialogBuilder.create()
            alertDialog.show()
        } else if (room.status == "Arsip") {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setMessage(getString(R.string.messagesiaproom) + " " + name + " ?")
            alertDialogBuilder.setPositiveButton(
                getString(R.string.yes)
            ) { _, _ ->
                getDatabase(this).use {
                    update(
                        "TABLE_ROOM",
                        "STATUS" to "Siap",
                        "ID_TENANT" to 0
                    )
                        .whereArgs(
                            "ID_ROOM= {id}", "id" to room.id.toString()
                        )
                        .exec()
                }

                finish()
            }
            alertDialogBuilder.setNegativeButton(getString(R.string.no)) { dialog, _ ->
                finish()
            }
            alertDialogBuilder.setNeutralButton(getString(R.string.cancel)) { _, _ ->
            }
            val alertDialog: AlertDialog = alertDialogBuilder.create()
            alertDialog.show()
        } else {
            // Reached for any status other than Siap or Arsip. This branch is reachable here even
            // though onCreate hides the status button for such rooms.
            Toast.makeText(applicationContext, "$name Masih Terpakai", Toast.LENGTH_SHORT).show()
        }
    }

    //Validation Section
    private fun validateName(): Boolean {
        // A name made only of spaces counts as empty, because it is trimmed before the check.
        if (findViewById<TextInputEditText>(R.id.input_name_room).text.toString().trim().isEmpty()) {
            findViewById<TextInputEditText>(R.id.input_name_room).error = getString(R.string.err_msg_name_empty)
            requestFocus(findViewById<TextInputEditText>(R.id.input_name_room))
            return false
        }
        return true
    }

    private fun validateRoomType(): Boolean {
        var spinnerTypeRoom = findViewById<Spinner>(R.id.spinnerTypeRoom)
        // No selected item, or one equal to "Kosong", counts as no room type chosen.
        if (spinnerTypeRoom.selectedItem == null || spinnerTypeRoom.selectedItem.equals("Kosong")) {
            Snackbar.make(findViewById<LinearLayout>(R.id.main), "Pilih Tipe Ruangan !", Snackbar.LENGTH_LONG).show()
            return false
        }
        return true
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
     * Reads the owner row with ID_OWNER 1, taking its name, password, key and value columns plus
     * BATAS. It fills the last four Owner arguments with empty strings.
     */
    private fun dataOwner(): Owner {
        var getNameOwner = ""
        var getPassword = ""
        var getKeyResetPass = ""
        var getValueResetPass = ""
        var getBatas = 0
        getDatabase(this).use {
            val db = getDatabase(this@RoomFormActivity)
            var cursor = db.writableDatabase.rawQuery(
                "SELECT NAME_OWNER, PASSWORD,KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,BATAS FROM TABLE_OWNER WHERE ID_OWNER='1'",
                null
            )

            // The result of moveToFirst is not checked, so the getString calls below assume that
            // row exists.
            cursor.moveToFirst()
            getNameOwner = cursor.getString(0)
            getPassword = cursor.getString(1)
            getKeyResetPass = cursor.getString(2)
            getValueResetPass = cursor.getString(3)
            getBatas = cursor.getInt(4)
            cursor.close()
        }
        return Owner(
            getNameOwner, getPassword,
            getKeyResetPass, getValueResetPass, getBatas, "", "", "", ""
        )
    }





}
