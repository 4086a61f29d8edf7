/*
 * Lets the owner extend a tenant's stay: it shows the room, the days left before the current
 * checkout date and a spinner of the room's nonzero rates, and recalculates the total, the new
 * checkout date and the change whenever the rate, discount, extra cost or cash changes. Confirming
 * through the menu first checks that cash covers the total, then shows either a usage-limit unlock
 * dialog, once the transaction count reaches the owner's limit, or a password dialog. A matching
 * password leads to add_durasi, which updates the tenant row, appends an income transaction with a
 * running end balance and can message the tenant over WhatsApp. Owner data is re-read from the
 * owner row with ID 1 each time it is needed.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.dataClass.Room
import amat.juragankontrakan.database

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_perpanjang.*

import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update
import org.jetbrains.anko.doAsync

class PerpanjangActivity : AppCompatActivity() {
    /**
     * Tenant and room being extended, read from the intent in onCreate; every later method reads
     * it, so the intent must carry it.
     */
    lateinit var room: Room
    /**
     * Mode passed by the caller; only the value "edit" keeps the delete menu item visible, and a
     * missing extra becomes the text "null".
     */
    private lateinit var status: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_perpanjang)
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
        setSupportActionBar(toolbar)

        val dataact = this.intent.extras
        status = dataact?.getString("status").toString()
        val b = intent.getBundleExtra("myBundle")
        // The room comes from the "selected_room" parcelable inside the "myBundle" extra; without
        // that bundle room stays uninitialized and the next line throws.
        b?.let { room = b.getParcelable("selected_room")!! }
        this.nama.text = room.namaTenant
        this.kamar.text = room.name
        biaya_tambahan.setText(room.biayaTambahan?.let { MyUtil.currencyFormatterString(it) })
        // Formatting today and parsing it back with the same pattern drops the time of day, so
        // both dates are midnight values and the difference is whole days.
        val sdf = SimpleDateFormat("dd-MMM-yyyy")
        val currentDate = sdf.parse(sdf.format(Calendar.getInstance().time))
        val dateOut = sdf.parse(room.dateOut)
        // TimeUnit conversion truncates toward zero, e.g. a checkout 3 days ahead gives 3 and one
        // 2 days past gives -2.
        val date_difference = dateOut.time - currentDate.time
        val daysBetween =
            TimeUnit.DAYS.convert(date_difference, TimeUnit.MILLISECONDS).toString()
        // Zero means today is the last day and is shown in the overdue color.
        if (Integer.parseInt(daysBetween) == 0) {
            sisahari.text = "Hari Terakhir"
            sisahari.setTextColor(applicationContext.resources.getColor(R.color.colorOut))
        } else
            when (Integer.parseInt(daysBetween)) {
                in 1..4 -> {
                    this.sisahari.text = "Sisa $daysBetween Hari"
                    this.sisahari.setTextColor(applicationContext.resources.getColor(R.color.colorPerbaikan))
                }
                else -> {
                    // Negative values are shown as days overdue, e.g. -2 becomes "Lewat 2 Hari";
                    // five or more days left keep the default color.
                    if (Integer.parseInt(daysBetween) < 0) {
                        sisahari.setTextColor(applicationContext.resources.getColor(R.color.colorOut))
                        sisahari.text =
                            "Lewat ${kotlin.math.abs(Integer.parseInt(daysBetween))} Hari"
                    } else {
                        sisahari.text = "Sisa $daysBetween Hari"
                    }
                }
            }
        // The rate spinner is filled before its listener is attached; selecting a rate recomputes
        // the total and the new checkout date.
        loadSpinnerBayar()
        this.spinnerBayar.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                totalBayar()
                tipeBayar()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Position 0 (cash) shows the cash form and position 1 (transfer) the transfer form; the
        // positions follow the array in loadSpinnerMethodPayment.
        this.spinnerMethod.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                if (position == 0) {
                    formCash.visibility = View.VISIBLE
                    formTransfer.visibility = View.GONE
                }else if (position == 1) {
                    formCash.visibility = View.GONE
                    formTransfer.visibility = View.VISIBLE
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        biaya_tambahan.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The listener is removed while the text is rewritten so setText does not re-enter
            // this callback; dots are stripped, the number is reformatted and the cursor is moved
            // to the end.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    biaya_tambahan.removeTextChangedListener(this)
                    val cleanString = s.toString().replace(".", "")
                    biaya_tambahan.setText(MyUtil.currencyFormatterString(cleanString))
                    biaya_tambahan.setSelection(biaya_tambahan.text.length)
                    biaya_tambahan.addTextChangedListener(this)
                }
                // The total is recomputed even when the field was cleared, so an empty extra cost
                // counts as zero.
                totalBayar()
            }
        })
        discount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    discount.removeTextChangedListener(this)
                    val cleanString = s.toString().replace(".", "")
                    discount.setText(MyUtil.currencyFormatterString(cleanString))
                    discount.setSelection(discount.text.length)
                    discount.addTextChangedListener(this)
                }
                // An empty discount is skipped by totalBayar, so clearing it restores the full
                // price.
                totalBayar()
            }
        })
        cash.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    cash.removeTextChangedListener(this)
                    val cleanString = s.toString().replace(".", "")
                    cash.setText(MyUtil.currencyFormatterString(cleanString))
                    cash.setSelection(cash.text.length)
                    cash.addTextChangedListener(this)
                }
                // Recomputing here keeps the change display in step with the cash entered.
                totalBayar()
            }
        })
        val pemilik = dataOwner()
        // The banner stays visible only while the owner's limit is between 20 and 30; an unlimited
        // owner (-1) or a raised limit hides it.
        if (pemilik.limit > 30 || pemilik.limit < 20) {
            bannerAd.visibility = View.GONE
        }
    }

    override fun onResume() {
        // Runs on every resume, so the payment method is reset to cash whenever the activity
        // returns to the foreground.
        loadSpinnerMethodPayment()
        super.onResume()
    }

    private fun loadSpinnerMethodPayment() {
        val spinnerArrayMethod = arrayOf("Tunai/Cash", "Transfer")
        val adapterMethod = ArrayAdapter(applicationContext, R.layout.spinner_item, spinnerArrayMethod)
        adapterMethod.setDropDownViewResource(R.layout.spinner_item)
        spinnerMethod.setAdapter(adapterMethod)
        spinnerMethod.setSelection(0)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val menuItem: MenuItem? = menu?.findItem(R.id.action_delete)
        // Delete is hidden for any status other than "edit", including the "null" text from a
        // missing extra.
        if (status != "edit")
            menuItem?.isVisible = false
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_owner, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_check -> {
                // The check action is the only path that saves the extension, going through
                // validation and a dialog first.
                addDayCheck()
                return true
            }
            R.id.action_delete -> {
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun addDayCheck() {
        //VALIDASI METHOD PAYMENT
        var back = true
        // Change is validated only for cash payments; a transfer skips the underpayment check.
        if(spinnerMethod.selectedItemPosition ==0)
            back = validatekembalian(cash)
        if(!back)
            return
        val limit = checkLimit()
        // When the limit is reached the transaction is not saved; the dialog only raises the
        // limit, and the user must press the check action again.
        if (limit) {
            val pemilik = dataOwner()
            val tokenSuperPassword = MyUtil.randomSU()
            val builder = AlertDialog.Builder(this)
            // Get the layout inflater
            val inflater = this.layoutInflater
            // Pass null as the parent view because its going in the dialog layout
            val viewInflated = inflater.inflate(R.layout.alert_limit, null)
            // Calendar months are zero-based, so adding one gives 1 to 12; this month number is
            // appended to the activation code and subtracted during unlock.
            val getbulan = Calendar.getInstance().get(Calendar.MONTH) + 1
            builder.setTitle("Batas Pemakaian")
            val unlock = viewInflated.findViewById<View>(R.id.editText) as EditText
            val txt = viewInflated.findViewById<View>(R.id.txt) as TextView
            txt.text =
                "Mari Bersama-sama Membangun Aplikasi Juragan Kost. Silahkan Berkontribusi ke BSM/BSI 1234567890 Ovo/Gopay/Dana +620000000000 Jumlah Kontribusi Anda Tidak Ditentukan\nHubungi Admin dengan menyertakan Kode Aktivasi=" + pemilik.key + getbulan
            // Tapping the text copies the account number to the clipboard.
            txt.setOnClickListener {
                val clipboard: ClipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData =
                    ClipData.newPlainText("text", "1234567890")
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this, "No Rek Tercopy", Toast.LENGTH_SHORT).show()
            }
            builder.setPositiveButton("OK") { _, _ ->
                val kuncimatch = pemilik.value
                // The expected unlock code is the stored super-password value minus the current
                // month, e.g. value 500 in March gives "497"; a non-numeric stored value throws
                // here.
                val selisih = kuncimatch.toInt() - getbulan
                val hasilunlock = selisih.toString()
                if (hasilunlock == unlock.text.toString()) {
                    // On success the super-password pair is replaced with a fresh random one, so
                    // the same code cannot unlock twice, and the limit grows by 50.
                    this.database.use {
                        update(
                            "TABLE_OWNER",
                            "KEY_SUPER_PASSWORD" to tokenSuperPassword.key,
                            "VALUE_SUPER_PASSWORD" to tokenSuperPassword.value,
                            "BATAS" to (pemilik.limit + 50)
                        )
                            .whereArgs(
                                "ID_OWNER = {id}",
                                "id" to "1"
                            )
                            .exec()
                    }
                    Toast.makeText(
                        this,
                        "Silahkan Lanjutkan Transaksi",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        this,
                        this.getString(R.string.wronglimit),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Sends the activation code built from the owner key and the month so the code can be
            // requested.
            builder.setNeutralButton("Hubungi CS") { _, _ ->
                MyUtil.sendWhatsApp(
                    applicationContext,
                    "+620000000000",
                    "Kode Aktivasi=" + pemilik.key + getbulan + "\nTolong Jaga Kerahasian Kunci Batas Pemakaian\nSaya Telah Berkontribusi dalam pengembangan Aplikasi ke BSM/BSI 1234567890...\natau ke Ovo/Gopay/Dana +620000000000"
                )
            }
            builder.setView(viewInflated)
            builder.show()
        } else {
            val pemilik = dataOwner()
            val builder = AlertDialog.Builder(this)
            // Get the layout inflater
            val inflater = this.layoutInflater

            // Pass null as the parent view because its going in the dialog layout
            val viewInflated =
                inflater.inflate(R.layout.alert_tenant_in, null)
            val password = viewInflated.findViewById<View>(R.id.ed_password) as EditText
            val wa = viewInflated.findViewById<View>(R.id.cb_wa) as CheckBox
            // The WhatsApp receipt is selected by default and labeled with the tenant's phone
            // number.
            wa.isChecked = true
            wa.text =
                "WhatsApp ${room.noPhone}"
            builder.setPositiveButton("OK") { _, _ ->
                val p1 = pemilik.password
                // The owner password continues straight to saving the extension with the checkbox
                // state.
                if (p1 == password.text.toString()) {
                    add_durasi(wa.isChecked, pemilik)
                } else {
                    //cek superpassword
                    val token = pemilik.value
                    // A matching super-password value resets the owner password to the app name
                    // and rotates the super-password pair, but does not save the transaction; the
                    // user must confirm again with the new password.
                    if (token == password.text.toString()) {
                        database.use {
                            val tokenSuperPassword = MyUtil.randomSU()
                            update(
                                "TABLE_OWNER",
                                "PASSWORD" to this@PerpanjangActivity.getString(R.string.app_name),
                                "KEY_SUPER_PASSWORD" to tokenSuperPassword.key,
                                "VALUE_SUPER_PASSWORD" to tokenSuperPassword.value
                            )
                                .whereArgs(
                                    "ID_OWNER = {id}",
                                    "id" to "1"
                                )
                                .exec()
                        }
                        Toast.makeText(
                            this,
                            "Password Baru = ${this@PerpanjangActivity.getString(R.string.app_name)}\nSilahkan Lanjutkan Transaksi",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this,
                            "${this@PerpanjangActivity.getString(R.string.wrongpassword)} Contact Admin ",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
            builder.setView(viewInflated)
            builder.show()
        }
    }

    /**
     * Saves the extension: reads the latest end balance, updates the tenant's extra cost and
     * checkout date, inserts an income transaction and optionally sends a WhatsApp receipt.
     */
    fun add_durasi(wa: Boolean, pemilik: Owner) {
        try {
            this.database.use {
                val m = applicationContext.database.writableDatabase
                // Only the newest transaction's end balance is needed to carry the running balance
                // forward.
                val query = "SELECT ENDBALANCE FROM TABLE_TRANSACTION ORDER BY ID_TRANSACTION DESC LIMIT '1'"
                val cursorlast: Cursor = m.rawQuery(query, null)
                // With no transactions yet the balance starts from 0.
                var last = 0
                if (cursorlast.count > 0) {
                    cursorlast.moveToFirst()
                    last = cursorlast.getInt(0)
                }
                cursorlast.close()
                // The tenant keeps the extra cost from the form and gets the new checkout date
                // computed by tipeBayar.
                update(
                    "TABLE_TENANT",
                    "ADDITIONAL_COST" to MyUtil.clean(this@PerpanjangActivity.biaya_tambahan),
                    "DATE_OF_OUT" to this@PerpanjangActivity.tanggal_keluar.text.toString()
                )
                    .whereArgs(
                        "ID_TENANT = {id}",
                        "id" to room.id_tenant.toString()
                    )
                    .exec()
                val bayar = MyUtil.bayarSplit(
                    this@PerpanjangActivity.spinnerBayar.selectedItem.toString()
                )
                // The rate text is split by MyUtil.bayarSplit and rejoined as "price/period" for
                // the description.
                val tipe = bayar[0] + "/" + bayar[1]
                val currentDateTime = SimpleDateFormat(
                    "yyyy-MM-dd"
                ).format(Calendar.getInstance().time)
                var desc =
                    "Bayar Perpanjang Unit " + this@PerpanjangActivity.kamar.text.toString() + " oleh " + this@PerpanjangActivity.nama.text.toString() + "\n" + tipe
                if (discount.text.isNotEmpty()) {
                    desc += " - diskon ${discount.text}"
                }
                if (biaya_tambahan.text.isNotEmpty()) {
                    desc += " + biaya tambahan ${biaya_tambahan.text}"
                }
                // Payment type codes stored with the transaction: 1 cash, 2 transfer, 0 otherwise;
                // only transfers keep the note text.
                var tipe_bayar: Int
                var note_pembayaran = ""
                if (spinnerMethod.selectedItemPosition == 0) {
                    tipe_bayar = 1 //tunai
                } else if (spinnerMethod.selectedItemPosition == 1) {
                    tipe_bayar = 2 //transfer
                    note_pembayaran = notePembayaran.text.toString()
                } else {
                    tipe_bayar = 0
                }
                // ENDBALANCE adds the dot-stripped total to the previous balance, e.g. last 500000
                // and total "1.200.000" give 1700000, while NOMINAL stores the total alone.
                val id =
                    insert(
                        "TABLE_TRANSACTION",
                        "DATE_TRANSACTION" to currentDateTime,
                        "DESC_TRANSACTION" to desc,
                        "TIPE" to "M",
                        "ENDBALANCE" to ((last + this@PerpanjangActivity.total_pembayaran.text.toString()
                            .replace(".", "")
                            .toInt())),
                        "NOMINAL" to this@PerpanjangActivity.total_pembayaran.text.toString()
                            .replace(".", "").toInt(),
                        "TIPE_PEMBAYARAN" to tipe_bayar,
                        "NOTE_PEMBAYARAN" to note_pembayaran,
                        "ID_ROOM" to room.id
                    )
                // The WhatsApp message is sent off the main thread and uses the inserted row id
                // with the date as the transaction number.
                doAsync {
                    if (wa) {
                        MyUtil.sendWhatsApp(
                            this@PerpanjangActivity.applicationContext,
                            this@PerpanjangActivity.room.noPhone.toString(),
                            "ID Transaksi " + currentDateTime + "-" + id + "\n" +
                                    "Deskripsi $desc sebesar Rp ${this@PerpanjangActivity.total_pembayaran.text}\n" +
                                    "Batas Check Out ${this@PerpanjangActivity.tanggal_keluar.text}\n" +
                                    "Dari ${pemilik.name}"
                        )
                    }
                }
            }
            // Success is reported and the activity is closed only after the database block
            // completes; a constraint failure skips both and keeps the form open.
            Toast.makeText(applicationContext, "Transaksi Berhasil", Toast.LENGTH_SHORT).show()
            finish()
        } catch (e: SQLiteConstraintException) {
            Toast.makeText(applicationContext, "Error ${e.localizedMessage}", Toast.LENGTH_SHORT)
                .show()
        }

    }

    /**
     * Returns true when the owner has a limit (anything but -1) and the total number of
     * transactions has reached it, e.g. limit 50 and 50 rows gives true.
     */
    private fun checkLimit(): Boolean {
        val pemilik = dataOwner()
        var jumlah = 0
        this.database.use {
            val m = this@PerpanjangActivity.database.writableDatabase
            val query = "SELECT COUNT(*)  FROM TABLE_TRANSACTION"
            val cursor: Cursor = m.rawQuery(query, null)
            // COUNT(*) always yields one row, so moving to the first row is enough.
            cursor.moveToFirst()
            jumlah = cursor.getInt(0)
            cursor.close()
        }
        return pemilik.limit != -1 && pemilik.limit <= jumlah
    }

    /**
     * Reads the owner row with ID 1 and passes its five columns to Owner in query order, filling
     * the remaining four fields with empty strings; the row must exist for moveToFirst and the
     * getters to succeed.
     */
    private fun dataOwner(): Owner {
        var nameowner = ""
        var pemilikowner = ""
        var key = ""
        var value = ""
        var batas = 0
        this.database.use {
            val m = this@PerpanjangActivity.database.writableDatabase
            val query =
                "SELECT NAME_OWNER, PASSWORD,KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,BATAS FROM TABLE_OWNER WHERE ID_OWNER='1'"
            val cursor: Cursor = m.rawQuery(query, null)
            cursor.moveToFirst()
            nameowner = cursor.getString(0)
            pemilikowner = cursor.getString(1)
            key = cursor.getString(2)
            value = cursor.getString(3)
            batas = cursor.getInt(4)
            cursor.close()
        }
        return Owner(nameowner, pemilikowner, key, value, batas, "", "", "", "")
    }

    /**
     * Index 1 of the split rate text is the period, which MyUtil.stringFormatToDatePlus adds to
     * the current checkout date to show the new one.
     */
    private fun tipeBayar() {
        val tipe =
            MyUtil.bayarSplit(this.spinnerBayar.selectedItem.toString())[1]
        this.tanggal_keluar.text = MyUtil.stringFormatToDatePlus(
            room.dateOut.toString(),
            tipe,
            applicationContext
        )
    }

    /**
     * A negative change amount means the cash is below the total, so an error is set on the given
     * field and it gets focus.
     */
    private fun validatekembalian(edit: EditText): Boolean {
        return if (Integer.parseInt(back.text.toString().replace(".", "")) < 0) {
            edit.error = "Pembayaran Kurang"
            requestFocus(edit)
            false
        } else {
            true
        }
    }

    /**
     * The keyboard is forced open only if the view actually took focus.
     */
    private fun requestFocus(view: View) {
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    /**
     * Total is the rate price minus the discount plus the extra cost, e.g. 1.000.000 - 100.000 +
     * 50.000 = 950000; change is cash minus total, or minus the total when no cash is entered.
     */
    private fun totalBayar() {
        val bayar =
            MyUtil.bayarSplit(this.spinnerBayar.selectedItem.toString())
        var total = bayar[0].replace(".", "").toInt()
        if (discount.text.toString().isNotEmpty()) {
            total -= discount.text.toString().replace(".", "").toInt()
        }
        if (biaya_tambahan.text.toString().isNotEmpty()) {
            total += biaya_tambahan.text.toString().replace(".", "").toInt()
        }
        this.total_pembayaran.text = MyUtil.currencyFormatterStringTotal(total.toString())
        if (cash.text.toString().isNotEmpty()) {
            val back =(cash.text.toString().replace(".", "").toInt() - total)
            this.back.text = MyUtil.currencyFormatterStringBack(back.toString())
        }else
            this.back.text = MyUtil.currencyFormatterStringBack((0 - total).toString())
    }

    /**
     * Builds the rate spinner in the fixed order day, week, month, 3 months, 6 months, year,
     * skipping zero rates; the first loop sizes the array and the second fills it.
     */
    private fun loadSpinnerBayar() {
        var n = 0
        var length = 0
        if (Integer.parseInt(room.day.toString()) != 0) {
            length++
        }
        if (Integer.parseInt(room.week.toString()) != 0) {
            length++
        }
        if (Integer.parseInt(room.month.toString()) != 0) {
            length++
        }
        if (Integer.parseInt(room.month3.toString()) != 0) {
            length++
        }
        if (Integer.parseInt(room.month6.toString()) != 0) {
            length++
        }
        if (Integer.parseInt(room.year.toString()) != 0) {
            length++
        }
        // Example: only month 800000 and year 9000000 nonzero gives length 2 and entries [month,
        // year]; all rates zero gives an empty spinner.
        val spinnerArray = arrayOfNulls<String>(length)
        if (Integer.parseInt(room.day.toString()) != 0) {
            spinnerArray[0] = MyUtil.currencyFormatter(
                Integer.parseInt(room.day.toString()),
                this.resources.getString(R.string.day)
            )
            // The day rate always takes slot 0, so the next filled rate starts at slot 1.
            n = 1
        }
        if (Integer.parseInt(room.week.toString()) != 0) {
            spinnerArray[n] = MyUtil.currencyFormatter(
                Integer.parseInt(room.week.toString()),
                this.resources.getString(R.string.week)
            )
            n++
        }
        if (Integer.parseInt(room.month.toString()) != 0) {
            spinnerArray[n] = MyUtil.currencyFormatter(
                Integer.parseInt(room.month.toString()),
                this.resources.getString(R.string.month)
            )
            n++
        }
        if (Integer.parseInt(room.month3.toString()) != 0) {
            spinnerArray[n] = MyUtil.currencyFormatter(
                Integer.parseInt(room.month3.toString()),
                this.resources.getString(R.string._3_month)
            )
            n++
        }
        if (Integer.parseInt(room.month6.toString()) != 0) {
            spinnerArray[n] = MyUtil.currencyFormatter(
                Integer.parseInt(room.month6.toString()),
                this.resources.getString(R.string._6_month)
            )
            n++
        }
        // Year is the last slot, so n is not advanced afterwards.
        if (Integer.parseInt(room.year.toString()) != 0) {
            spinnerArray[n] = MyUtil.currencyFormatter(
                Integer.parseInt(room.year.toString()),
                this.resources.getString(R.string.year)
            )
        }
        val adapter = ArrayAdapter(applicationContext, R.layout.spinner_item, spinnerArray)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        this.spinnerBayar.adapter = adapter
    }
}
