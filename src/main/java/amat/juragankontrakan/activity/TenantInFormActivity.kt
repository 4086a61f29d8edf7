/*
 * Runs a check-in form that registers a new tenant in one of the rooms marked 'Siap', and the same
 * form edits an existing tenant when status is "Tenantedit". onCreate reads status and the
 * parcelled room or tenant, then wires the listeners; onResume fills the room and payment-method
 * spinners. Picking a room moves cursorRoom to that row and rebuilds the rate spinner from its
 * nonzero prices. Picking a rate, or typing a discount, extra charge or cash amount, recomputes
 * the total, the change and the end date. The check action validates the fields and opens a dialog
 * whose listener carries the work on, and insertTenant writes the tenant through
 * InsertTenantAction.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.dataClass.Room
import amat.juragankontrakan.dataClass.Tenant
import amat.juragankontrakan.database

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.startapp.sdk.adsbase.StartAppSDK

import kotlinx.android.synthetic.main.activity_tenant_form.*

import java.util.Calendar

/**
 * cursorRoom is owned here from its first query in loadSpinnerRoom until onDestroy. room and
 * tenant are assigned only when their bundles arrive, so any code that reads them depends on
 * status matching the bundle that was sent.
 */
class TenantInFormActivity : AppCompatActivity() {
    /**
     * Read only in loadSpinnerRoom when status is "fromRoom". Reading it without myBundle throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var room: Room
    /**
     * Read by the delete action and by the first-load field filling for "Tenantadapter" and
     * "Tenantedit".
     */
    internal lateinit var tenant : Tenant
    /**
     * Columns: 0 room name, 1 to 6 prices from day to year, 7 ID_ROOM, 8 NAME_TYPE. The
     * spinnerRoom listener keeps its position on the selected room, so loadSpinnerBayar reads that
     * room's prices.
     */
    internal lateinit var cursorRoom: Cursor
    /**
     * Compared against "Tenantedit", "fromRoom" and "Tenantadapter". When the extra is missing,
     * toString on null gives the text "null", which matches none of these.
     */
    internal lateinit var status: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tenant_form)
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
        setSupportActionBar(toolbar)

        val extras = intent.extras
        status = extras?.getString("status").toString()

        val myBundle: Bundle? = this.intent.getBundleExtra("myBundle")
        if(myBundle!=null){
            // The !! throws NullPointerException when the bundle lacks the parcelable.
            room = myBundle.getParcelable("selected_room")!!
        }

        val myBundle2: Bundle? = this.intent.getBundleExtra("myBundle2")
        if(myBundle2!=null){
            // The tenant comes from myBundle2 but under the same "selected_room" key as the room.
            tenant = myBundle2.getParcelable("selected_room")!!
        }

        // Edit mode hides Lkamar and dataTenant, but the spinner and text listeners below are
        // still attached.
        if(status =="Tenantedit"){
            Lkamar.visibility=View.GONE
            toolbar.setTitle(R.string.data_tenant)
            dataTenant.visibility=View.GONE
        }

        // Index i in spinnerRoom matches cursor row i because loadSpinnerRoom fills its labels by
        // cursor position, so moveToPosition(position) selects the same room. The rate list is
        // then rebuilt for that room.
        spinnerRoom.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
                cursorRoom.moveToPosition(position)
                loadSpinnerBayar()
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {

            }
        }

        // Every rate change recomputes the total and sets tanggal_keluar from the chosen period.
        spinnerBayar.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
                totalBayar()
                tipeBayar()
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {

            }
        }

        spinnerMethod.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
                // Positions follow the array in loadSpinnerMethodPayment: 0 is cash, 1 is
                // transfer. Only the cash path runs validatekembalian in insertTenantCheck.
                when(position){
                    0 -> {
                        formCash.visibility = View.VISIBLE
                        formTransfer.visibility = View.GONE
                    }
                    1 -> {
                        formCash.visibility = View.GONE
                        formTransfer.visibility = View.VISIBLE
                    }
                }
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {

            }
        }

        var result: String
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so January gives 0 and 1 is added. The string is unpadded
        // day/month/year, as in 5/3/ followed by the year, before MyUtil.dateFormat.
        val month = c.get(Calendar.MONTH) + 1
        val day = c.get(Calendar.DAY_OF_MONTH)
        result = day.toString() + "/" + month.toString() + "/" + year.toString()
        tanggal_masuk.text = MyUtil.dateFormat(result)
        // DateClickListener receives the same day, 1-based month and year used for the initial
        // text.
        tanggal_masuk.setOnClickListener(DateClickListener(this, day, month, year))

        // The watcher removes itself before setText; otherwise the reformatting would call
        // afterTextChanged again. Dots are stripped first so text that is already formatted is
        // reformatted from bare digits. The cursor goes back to the end because setText resets the
        // selection. totalBayar also runs when the field is cleared, so the extra charge drops out
        // of the total.
        biaya_tambahan.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 0) {
                    biaya_tambahan.removeTextChangedListener(this)

                    val nilai = s.toString().replace(".", "")
                    biaya_tambahan.setText(MyUtil.currencyFormatterString(nilai))
                    biaya_tambahan.setSelection(biaya_tambahan.text.length)
                    biaya_tambahan.addTextChangedListener(this)
                }
                totalBayar()
            }
        })

        // This is the same reformatting loop as biaya_tambahan. totalBayar subtracts this value
        // from the total.
        discount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 0) {
                    discount.removeTextChangedListener(this)

                    val nilai = s.toString().replace(".", "")
                    discount.setText(MyUtil.currencyFormatterString(nilai))
                    discount.setSelection(discount.text.length)
                    discount.addTextChangedListener(this)
                }
                totalBayar()
            }
        })

        // This is the same reformatting loop again. totalBayar uses this value only to compute the
        // change shown in back.
        cash.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().length > 0) {
                    cash.removeTextChangedListener(this)

                    val nilai = s.toString().replace(".", "")
                    cash.setText(MyUtil.currencyFormatterString(nilai))
                    cash.setSelection(cash.text.length)
                    cash.addTextChangedListener(this)
                }
                totalBayar()
            }
        })

        val pemilik: Owner = dataOwner()
        // The banner stays visible only for limits from 20 to 30 inclusive. A limit of 25 shows
        // it, while -1 (no limit in checkLimit) or 50 hides it.
        if(pemilik.limit>30 || pemilik.limit<20){
            bannerAd.visibility = View.GONE
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(R.id.action_delete)

        // Delete is hidden unless editing. Returning true lets the menu be displayed.
        if (status != "Tenantedit") {
            if (item != null) {
                item.isVisible = false
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_owner, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_check -> {
                if (status == "Tenantedit") {
                    updateTenant()
                } else {
                    insertTenantCheck()
                }
                return true
            }
            R.id.action_delete -> {
                // Skipped when tenant.id is null. Otherwise the id is converted to Int and the
                // name passed for the dialog text.
                tenant.id?.toInt()?.let { deleteTenant(it,tenant.name.toString()) }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true when the form must be blocked: the count of all rows in TABLE_TRANSACTION has
     * reached the owner's limit. With limit 20, 20 rows give true and 19 give false. A limit of -1
     * gives false whatever the count.
     */
    private fun checkLimit(): Boolean {
        val pemilik: Owner = dataOwner()
        var jumlah=0
        database.use {
            val db = database.writableDatabase

            val cursor = db.rawQuery("SELECT COUNT(*)  FROM TABLE_TRANSACTION",null)
            cursor.moveToFirst()
            jumlah =  cursor.getInt(0)
            cursor.close()
        }
        // -1 means no usage limit
        if(pemilik.limit == -1){
            return false
        }else{
            if(pemilik.limit <= jumlah){
                return true
            }else{
                return  false
            }
        }
    }

    private fun deleteTenant(tenantId: Int, name:String) {
        // Only tenants whose status is "OUT" get the dialog; any other status shows a toast. "No"
        // closes the activity without deleting, and the neutral button goes to
        // DeleteNeutralListener.
        if(tenant.status=="OUT"){
            val builder = AlertDialog.Builder(this)
            val message = "Hapus Data $name ?"
            builder.setMessage(message)
            builder.setPositiveButton(getString(R.string.yes), DeleteConfirmListener(this,tenantId))
            builder.setNegativeButton(getString(R.string.no)) { _, _ ->
                finish()
            }
            builder.setNeutralButton(getString(R.string.cancel), DeleteNeutralListener)
            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
        }else{
            Toast.makeText(applicationContext, "$name Masih Jadi Penyewa", Toast.LENGTH_SHORT).show()
        }
    }

    private fun insertTenantCheck() {

        // Each check returns at the first empty or invalid field, so only one error shows at a
        // time. The cash path first checks that the change is not negative; the transfer path
        // skips that check. If neither position is selected, no field is checked.
        if(spinnerMethod.selectedItemPosition == 0){
            if(!validatekembalian(cash)){ return }
            if(!validateName(no_id)){ return }
            if(!validateName(name_tenant)){ return }
            if(!validateName(address)){ return }
            if(!validateName(no_phone)){ return }

        }else if(spinnerMethod.selectedItemPosition == 1){
            if(!validateName(no_id)){ return }
            if(!validateName(name_tenant)){ return }
            if(!validateName(address)){ return }
            if(!validateName(no_phone)){ return }
        }

        // When over the limit, the dialog shows an activation code made of the owner key followed
        // by the current month number. InsertConfirmListener receives the owner, that month, the
        // password field and idRandom.
        if (checkLimit()) {
            val pemilik: Owner = dataOwner()
            val idRandom = MyUtil.randomSU()
            val builder = AlertDialog.Builder(this)
            val inflater = this.layoutInflater
            val dialogLayout = inflater.inflate(R.layout.alert_limit, null)
            // Computed once so the displayed code, the WhatsApp text and the listener all use the
            // same month value.
            val month = Calendar.getInstance().get(Calendar.MONTH) + 1


            builder.setTitle("Batas Pemakaian")

            val edtPass = dialogLayout.findViewById(R.id.editText) as EditText
            val txt = dialogLayout.findViewById(R.id.txt) as TextView
            txt.text =
                    "Mari Bersama-sama Membangun Aplikasi Juragan Kost. Silahkan Berkontribusi ke BSM/BSI 1234567890 Ovo/Gopay/Dana +6280000000000 Jumlah Kontribusi Anda Tidak Ditentukan\n" +
                    "Hubungi Admin dengan menyertakan Kode Aktivasi=${pemilik.key}$month"
            // Tapping the text copies only the account number to the clipboard.
            txt.setOnClickListener {
                val clipboard = getSystemService(CLIPBOARD_SERVICE)
                val clip = ClipData.newPlainText("text", "1234567890")
                (clipboard as ClipboardManager).setPrimaryClip(clip)
                Toast.makeText(this, "No Rek Tercopy", Toast.LENGTH_SHORT).show()
            }
            builder.setPositiveButton(
                    "OK",
                    InsertConfirmListener(this, pemilik, month, edtPass, idRandom)
            )
            builder.setNeutralButton("Hubungi CS") { _, _ ->
                MyUtil.sendWhatsApp(applicationContext,"+6280000000000","Kode Aktivasi=${pemilik.key}$month\n" +
                        "Tolong Jaga Kerahasian Kunci Batas Pemakaian\n" +
                        "Saya Telah Berkontribusi dalam pengembangan Aplikasi ke BSM/BSI 1234567890...\n" +
                        "atau ke Ovo/Gopay/Dana +6280000000000")

            }
            builder.setView(dialogLayout)
            builder.show()
        } else {
            // Under the limit, the password dialog shows a checkbox that is preset to checked and
            // labelled with the entered phone number. InsertWaListener receives the checkbox and
            // the password field.
            val pemilik: Owner = dataOwner()
            val builder = AlertDialog.Builder(this)
            val inflater = this.layoutInflater
            val dialogLayout = inflater.inflate(R.layout.alert_tenant_in, null)
            val edtPass = dialogLayout.findViewById(R.id.ed_password) as EditText
            val cb = dialogLayout.findViewById(R.id.cb_wa) as CheckBox
            cb.isChecked = true
            cb.text = "WhatsApp ${no_phone.text}"
            builder.setPositiveButton(
                 "OK",
                InsertWaListener(this, pemilik, edtPass, cb)
            )
            builder.setView(dialogLayout)
            builder.show()
        }
    }

    /**
     * Requires the same four fields as an insert, but no payment check, then asks for a password.
     * UpdatePasswordListener receives the owner and the password field.
     */
    private fun updateTenant() {
        if (!validateName(no_id)) {return}
        if (!validateName(name_tenant)) {return}
        if (!validateName(address)) {return}
        if (!validateName(no_phone)) {return}

        val pemilik: Owner = dataOwner()
        val builder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogLayout = inflater.inflate(R.layout.alert_edit_owner, null)
        val edtPass = dialogLayout.findViewById(R.id.editText) as EditText
        builder.setTitle("Password")
        builder.setPositiveButton(
                "OK",
                UpdatePasswordListener(this, pemilik, edtPass)
        )
        builder.setView(dialogLayout)
        builder.show()

    }

    /**
     * Rooms are reloaded on every resume so the list shows only rooms whose status is currently
     * 'Siap'; the payment method is also reset to cash each time. The tenant fields are filled on
     * the first load only, so edits survive a resume.
     */
    override fun onResume() {
        loadSpinnerRoom()
        loadSpinnerMethodPayment()
        super.onResume()
    }

    override fun onDestroy() {
        // cursorRoom is assigned only in loadSpinnerRoom, so the check prevents closing a cursor
        // that was never created.
        if (::cursorRoom.isInitialized) cursorRoom.close()
        super.onDestroy()
    }

    private fun loadSpinnerMethodPayment() {
        val spinnerA = arrayOf(
                "Tunai/Cash",
                "Transfer"
        )

        val adapter = ArrayAdapter(applicationContext, R.layout.spinner_item, spinnerA)

        adapter.setDropDownViewResource(R.layout.spinner_item)
        spinnerMethod.adapter = adapter
        // Resetting to 0 fires the method listener, which shows formCash and hides formTransfer.
        spinnerMethod.setSelection(0)
    }

    private fun loadSpinnerRoom() {
        // The previous room cursor is closed before it is replaced; none exists on the first load.
        val firstLoad = !::cursorRoom.isInitialized
        if (!firstLoad) cursorRoom.close()
        database.use {
            val db = database.writableDatabase
            cursorRoom = db.rawQuery("SELECT R.NAME_ROOM, RT.PRICE_DAY, RT.PRICE_WEEK, RT.PRICE_MONTH, RT.PRICE_3MONTH, RT.PRICE_6MONTH, RT.PRICE_YEAR, R.ID_ROOM, RT.NAME_TYPE " +
                    "FROM TABLE_ROOM R,TABLE_TYPE_ROOM RT " +
                    "WHERE R.ID_TYPE= RT.ID_TYPE AND R.STATUS='Siap' " +
                    "ORDER BY R.NAME_ROOM", null)

            // The array is sized by the row count and filled by row position. After the loop the
            // cursor is past the last row until the spinnerRoom listener moves it.
            val spinnerA = arrayOfNulls<String>(cursorRoom.count)

            while (cursorRoom.moveToNext()) {
                spinnerA[cursorRoom.position] = "${cursorRoom.getString(0)} - ${cursorRoom.getString(8)}"
            }

            val adapter = ArrayAdapter(applicationContext, R.layout.spinner_item, spinnerA)

            adapter.setDropDownViewResource(R.layout.spinner_item)

            spinnerRoom.adapter = adapter

            // The room is found by matching its "name - type" label, so of two identical labels
            // the first is selected. getPosition returns -1 when the room is no longer 'Siap'.
            if (status == "fromRoom") {
                val nameItem = "${room.name} - ${room.nameType}"
                val spinnerPosition = adapter.getPosition(nameItem)
                spinnerRoom.setSelection(spinnerPosition)
            }else if((status =="Tenantadapter" || status =="Tenantedit") && firstLoad){
                no_id.setText(tenant.noid)
                name_tenant.setText(tenant.name)
                address.setText(tenant.address)
                no_phone.setText(tenant.nohp)
            }
        }
    }

    /**
     * Two passes over price columns 1 to 6 in the same order: the first counts nonzero prices to
     * size the array, and the second fills it, so there are no null gaps. With only a monthly
     * price of 500000 the list has one entry, labelled with R.string.month. The current cursor row
     * must already be the selected room.
     */
    private fun loadSpinnerBayar() {
        var numPosition = 0

        if (cursorRoom.getInt(1) != 0) {
            numPosition += 1
        }

        if (cursorRoom.getInt(2) != 0) {
            numPosition += 1
        }

        if (cursorRoom.getInt(3) != 0) {
            numPosition += 1
        }

        if (cursorRoom.getInt(4) != 0) {
            numPosition += 1
        }

        if (cursorRoom.getInt(5) != 0) {
            numPosition += 1
        }

        if (cursorRoom.getInt(6) != 0) {
            numPosition += 1
        }

        val spinnerA = arrayOfNulls<String>(numPosition)
        var index = 0

        if (cursorRoom.getInt(1) != 0) {
            spinnerA[index] = MyUtil.currencyFormatter(cursorRoom.getInt(1), resources.getString(R.string.day))
            index += 1
        }

        if (cursorRoom.getInt(2) != 0) {
            spinnerA[index] = MyUtil.currencyFormatter(cursorRoom.getInt(2), resources.getString(R.string.week))
            index += 1
        }

        if (cursorRoom.getInt(3) != 0) {
            spinnerA[index] = MyUtil.currencyFormatter(cursorRoom.getInt(3), resources.getString(R.string.month))
            index += 1
        }

        if (cursorRoom.getInt(4) != 0) {
            spinnerA[index] = MyUtil.currencyFormatter(cursorRoom.getInt(4), resources.getString(R.string._3_month))
            index += 1
        }

        if (cursorRoom.getInt(5) != 0) {
            spinnerA[index] = MyUtil.currencyFormatter(cursorRoom.getInt(5), resources.getString(R.string._6_month))
            index += 1
        }

        // The year rate is the last one, so index is not advanced after it.
        if (cursorRoom.getInt(6) != 0) {
            spinnerA[index] = MyUtil.currencyFormatter(cursorRoom.getInt(6), resources.getString(R.string.year))
        }

        val adapter = ArrayAdapter(applicationContext, R.layout.spinner_item, spinnerA)

        adapter.setDropDownViewResource(R.layout.spinner_item)

        spinnerBayar.adapter = adapter
    }

    fun tipeBayar() {
        // Element 1 of bayarSplit on the selected rate label is the period. It is passed with the
        // start date to compute tanggal_keluar.
        val bayar = MyUtil.bayarSplit(spinnerBayar.selectedItem.toString())[1]
        tanggal_keluar.text = "" + MyUtil.stringFormatToDatePlus(tanggal_masuk.text.toString(), bayar, applicationContext)
    }

    private fun totalBayar() {
        // Amounts are shown with "." as the thousands separator, so dots are stripped before
        // parsing; e.g. "1.500.000" becomes 1500000, then discount is subtracted and the extra
        // charge added.
        // With no rate to choose (a room without prices) there is nothing to total yet.
        var total = MyUtil.bayarSplit((spinnerBayar.selectedItem ?: return).toString())[0].replace(".", "").toInt()

        if (discount.text.toString().isNotEmpty()) {
            total -= discount.text.toString().replace(".", "").toInt()
        }

        if (biaya_tambahan.text.toString().isNotEmpty()) {
            total += biaya_tambahan.text.toString().replace(".", "").toInt()
        }
        total_pembayaran.text = MyUtil.currencyFormatterStringTotal(total.toString())

        // The change is cash minus total, and empty cash counts as 0. A total of 1000000 with no
        // cash gives -1000000, which validatekembalian rejects on the cash path.
        if (cash.text.toString().isNotEmpty()) {
            val kembalian = cash.text.toString().replace(".", "").toInt() - total
            back.text = MyUtil.currencyFormatterStringBack(kembalian.toString())
        } else {
            val bcash = 0
            back.text = MyUtil.currencyFormatterStringBack((bcash - total).toString())
        }
    }

    /**
     * The toast and finish() run only when InsertTenantAction completes inside database.use. A
     * SQLiteConstraintException keeps the form open and shows its message; other exceptions are
     * not caught here.
     */
    fun insertTenant(wa:Boolean,pemilik: Owner) {
        try {
            database.use(InsertTenantAction(this, wa, pemilik))
            Toast.makeText(applicationContext, "Check IN Berhasil", Toast.LENGTH_SHORT).show()
            finish()
        } catch (e: SQLiteConstraintException) {
            Toast.makeText(applicationContext, "Error ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Used for every required field, not only names. Text that is only whitespace counts as empty.
     */
    private fun validateName(edit: EditText): Boolean {
        if (edit.text.toString().trim().isEmpty()) {
            edit.error = "Wajib"
            requestFocus(edit)
            return false
        }

        return true
    }

    /**
     * The check reads back's text, not edit's; edit only receives the error and focus. back must
     * become an integer once the dots are removed, or parseInt throws NumberFormatException.
     */
    private fun validatekembalian(edit: EditText): Boolean {
        if(Integer.parseInt(back.text.toString().replace(".",""))<0){
            edit.error = "Pembayaran Kurang"
            requestFocus(edit)
            return false
        }
        return true
    }

    private fun requestFocus(view: View) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /**
     * Queries the row with ID_OWNER '1' on every call, so the limit and key are read fresh each
     * time. If that row is missing, reading the empty cursor throws. The last four Owner fields
     * are set to empty strings.
     */
    private fun dataOwner(): Owner {
        var name = ""
        var password =""
        var keypass =""
        var valuepass =""
        var limit =0

        database.use {
            val db = database.writableDatabase
            val cursor = db.rawQuery("SELECT NAME_OWNER, PASSWORD,KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,BATAS FROM TABLE_OWNER WHERE ID_OWNER='1'", null)
            cursor.moveToFirst()
            name = cursor.getString(0)
            password = cursor.getString(1)
            keypass = cursor.getString(2)
            valuepass = cursor.getString(3)
            limit = cursor.getInt(4)
            cursor.close()
        }
        return Owner(name,password,keypass,valuepass,limit,"","","","",)
    }
}
