/*
 * Shows the transactions within a date range, plus the summed NOMINAL of type 'M' rows as income
 * and of type 'K' rows as expenses. onResume sets the range to the current month, and
 * showDateRange lets the user pick another one. Both paths call the same three loaders. Each
 * loader runs its own SQL query on a background thread through doAsync and posts its result to the
 * views with uiThread. listLaporan is the list backing laporanAdapter, and it is changed only
 * inside those uiThread blocks.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.adapter.LaporanAdapter
import amat.juragankontrakan.dataClass.Transaction
import amat.juragankontrakan.getDatabase

import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.datepicker.MaterialDatePicker
import com.startapp.sdk.adsbase.StartAppSDK

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LaporanActivity : AppCompatActivity() {
    /**
     * Filled in place by showLaporan and followed by notifyDataSetChanged, so the adapter sees
     * each new range without being rebuilt.
     */
    private var listLaporan: MutableList<Transaction> = mutableListOf()
    private lateinit var laporanAdapter: LaporanAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Empty-state text, shown in place of recyclerView when a range has no transactions.
     */
    private lateinit var textView11: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_laporan)
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)

        laporanAdapter = LaporanAdapter(applicationContext,listLaporan)
        recyclerView = findViewById(R.id.recyclerviewLaporan)
        textView11 = findViewById(R.id.textView11)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // a re-measure when notified.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = laporanAdapter

        findViewById<ImageView>(R.id.imageView).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.linearLayoutDate).setOnClickListener { showDateRange() }
    }

    override fun onResume() {
        // The query bounds use yyyy-MM-dd, because BETWEEN on text compares character by character
        // and that order matches date order for this format.
        val sdformat = SimpleDateFormat("yyyy-MM-dd")
        val sdformatDisplay = SimpleDateFormat("dd MMM yyyy")
        // Default range: first to last day of the current month
        val startC = Calendar.getInstance()
        // Only the day field is changed, so the current time of day stays, but just the date part
        // is formatted.
        startC[Calendar.DAY_OF_MONTH] = 1
        val startDate: String = sdformat.format(startC.time)
        val endC = Calendar.getInstance()
        // getActualMaximum gives the real length of the current month, so a 30-day month ends on
        // day 30 and February follows leap years.
        endC[Calendar.DAY_OF_MONTH] = endC.getActualMaximum(Calendar.DAY_OF_MONTH)
        val endDate: String = sdformat.format(endC.time)

        findViewById<TextView>(R.id.textViewStart).text = sdformatDisplay.format(startC.time)
        findViewById<TextView>(R.id.textViewEnd).text = sdformatDisplay.format(endC.time)

        // The three loaders run independently, so the list and the two totals can appear in any
        // order.
        showLaporan(startDate,endDate)
        showIncome(startDate,endDate)
        showPengeluaran(startDate,endDate)
        super.onResume()
    }

    /**
     * Loads every transaction whose DATE_TRANSACTION lies between the two bounds, both ends
     * inclusive.
     */
    private fun showLaporan(startDate: String,endDate: String) {
        doAsync {
            // use closes the object from this first getDatabase call when the block ends, even if
            // the query throws.
            getDatabase(this@LaporanActivity)?.use {
                val selectQuery = "SELECT ID_TRANSACTION,DATE_TRANSACTION,NOMINAL,ENDBALANCE,DESC_TRANSACTION," +
                        "TIPE,TIPE_PEMBAYARAN,NOTE_PEMBAYARAN,ID_ROOM FROM TABLE_TRANSACTION WHERE " +
                        "DATE_TRANSACTION BETWEEN '" + startDate + "' AND '" + endDate + "' "
                val db = getDatabase(this@LaporanActivity)
                var mCursor: Cursor? = null
                if (db != null) {
                    val database = db.writableDatabase
                    mCursor = database?.rawQuery(selectQuery, null)
                }
                // Without a cursor nothing is posted, and the screen keeps the previous range's
                // rows.
                if (mCursor != null) {
                    // The rows are read into a new list; the adapter holds listLaporan, so that is
                    // only cleared and refilled on the main thread, and rows from an earlier range
                    // don't stay on screen.
                    val rows = mutableListOf<Transaction>()
                    // A new cursor sits before the first row, so this loop visits each row once,
                    // and an empty result leaves rows empty.
                    while (mCursor.moveToNext()){
                        rows.add(
                            Transaction(
                            mCursor.getInt(0),
                            mCursor.getString(1),
                            mCursor.getInt(2),
                            0,
                            mCursor.getString(4),
                            mCursor.getString(5),
                            mCursor.getInt(6),
                            mCursor.getString(7),
                            mCursor.getInt(8)
                        )
                        )
                    }
                    mCursor.close()
                    uiThread {
                        listLaporan.clear()
                        listLaporan.addAll(rows)
                        laporanAdapter.notifyDataSetChanged()
                        // An empty range swaps the list for textView11 instead of showing a blank
                        // area.
                        if(listLaporan.size==0){
                            textView11.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        }else{
                            textView11.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Sums NOMINAL of the type 'M' rows in the range and shows it, formatted by MyUtil, in the
     * pemasukan view.
     */
    private fun showIncome(startDate: String,endDate: String) {
        var jumlah = 0
        doAsync {
            getDatabase(this@LaporanActivity)?.use {
                val selectQuery =
                    "SELECT SUM(NOMINAL)  FROM TABLE_TRANSACTION WHERE (TIPE='M') AND (" +
                            "DATE_TRANSACTION BETWEEN '" + startDate + "' AND '" + endDate + "')"
                val db = getDatabase(this@LaporanActivity)
                var mCursor: Cursor? = null
                if (db != null) {
                    val database = db.writableDatabase
                    mCursor = database?.rawQuery(selectQuery, null)
                }
                if (mCursor != null) {
                    // An aggregate query without GROUP BY returns exactly one row, so moveToFirst
                    // lands on the sum.
                    mCursor.moveToFirst()
                    jumlah = mCursor.getInt(0)
                    uiThread { findViewById<TextView>(R.id.pemasukan).text = MyUtil.currencyFormatterString(jumlah.toString()) }
                    // The posted lambda uses jumlah, which has already been read, so closing the
                    // cursor here does not affect it.
                    mCursor.close()
                }
            }
        }
    }

    /**
     * Same flow as showIncome, but over type 'K' rows, and the result goes to the pengeluaran
     * view.
     */
    private fun showPengeluaran(startDate: String,endDate: String) {
        var jumlah = 0
        doAsync {
            getDatabase(this@LaporanActivity)?.use {
                val selectQuery =
                    "SELECT SUM(NOMINAL)  FROM TABLE_TRANSACTION WHERE (TIPE='K') AND (" +
                            "DATE_TRANSACTION BETWEEN '" + startDate + "' AND '" + endDate + "')"
                val db = getDatabase(this@LaporanActivity)
                var mCursor: Cursor? = null
                if (db != null) {
                    val database = db.writableDatabase
                    mCursor = database?.rawQuery(selectQuery, null)
                }
                if (mCursor != null) {
                    mCursor.moveToFirst()
                    jumlah = mCursor.getInt(0)
                    uiThread { findViewById<TextView>(R.id.pengeluaran).text = MyUtil.currencyFormatterString(jumlah.toString()) }
                    mCursor.close()
                }
            }
        }
    }

    /**
     * The picker is built with no bounds or preselected range, and its listener runs only when the
     * user confirms a selection.
     */
    private fun showDateRange() {
        val builder = MaterialDatePicker.Builder.dateRangePicker()
        val picker = builder.build()
        picker.show(supportFragmentManager, picker.toString())
        picker.addOnPositiveButtonClickListener { it: Pair<Long, Long> ->
            val sdformat = SimpleDateFormat("yyyy-MM-dd")
            val sdformatDisplay = SimpleDateFormat("dd MMM yyyy")
            // The picker returns each bound as epoch milliseconds at UTC midnight, so both formats
            // read them in UTC; they are formatted once for display and again as yyyy-MM-dd for
            // the queries.
            sdformat.timeZone = TimeZone.getTimeZone("UTC")
            sdformatDisplay.timeZone = TimeZone.getTimeZone("UTC")
            // Each bound is nullable; let turns a present value into a Date before it is
            // formatted.
            val startDate: String = sdformatDisplay.format(it.first?.let { first -> Date(first) })
            val endDate: String = sdformatDisplay.format(it.second?.let { second -> Date(second) })
            findViewById<TextView>(R.id.textViewStart).text = startDate
            findViewById<TextView>(R.id.textViewEnd).text = endDate
            val firstDateSelect: String = sdformat.format(it.first?.let { first -> Date(first) })
            val lastDateSelect: String = sdformat.format(it.second?.let { second -> Date(second) })
            // The chosen range holds only until the next onResume, which resets the screen to the
            // current month.
            showLaporan(firstDateSelect,lastDateSelect)
            showIncome(firstDateSelect,lastDateSelect)
            showPengeluaran(firstDateSelect,lastDateSelect)

        }
    }

}
