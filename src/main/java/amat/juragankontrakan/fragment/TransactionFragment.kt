/*
 * Shows the stored transactions from the local database as a paged list, ten rows per page, above
 * income and expense totals and a bar showing income's share. Each onResume recomputes the totals
 * and the page count, resets to page one and reloads the first page. A scroll listener then loads
 * later pages into the same listTransaction that the adapter displays. The page and totalPage
 * fields carry paging state between onResume and the listener. A load button rebuilds the
 * transaction rows on a background thread and then restarts MainActivity.
 */
package amat.juragankontrakan.fragment

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.activity.IncomeDialogActivity
import amat.juragankontrakan.activity.MainActivity
import amat.juragankontrakan.activity.RoomRenovActivity
import amat.juragankontrakan.adapter.TransactionAdapter
import amat.juragankontrakan.dataClass.Transaction
import amat.juragankontrakan.getDatabase

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import kotlin.math.ceil

import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.transaction
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Every database helper here opens the helper with use and then queries through a second
 * getDatabase() call, and each call runs synchronously on the caller's thread.
 */
class TransactionFragment : Fragment() {
    private lateinit var RVTransaction: RecyclerView
    /**
     * This list is shared with the adapter, which is built over it in onCreateView, so adding to
     * it or clearing it must be followed by notifyDataSetChanged to show the change.
     */
    private var listTransaction:MutableList<Transaction> = ArrayList()
    private lateinit var adapter: TransactionAdapter
    /**
     * The last page number loaded so far, starting at 1; onResume resets it before reloading.
     */
    private var page:Int=1
    /**
     * The page count from jumlahPage, set in onResume; the scroll listener stops loading once page
     * equals this value.
     */
    private var totalPage:Int=0
    private lateinit var textViewPemasukkan:TextView
    private lateinit var textViewPengeluaran:TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var buttonLoad: Button


    /**
     * This note is made visible in onResume when no transaction was loaded.
     */
    private lateinit var noteUpdate: LinearLayout




    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view:View=inflater.inflate(R.layout.fragment_transaction, container, false)

        // The adapter is given listTransaction itself, so later loads reach it without passing the
        // adapter a new list.
        adapter=TransactionAdapter(view.context,listTransaction)

        RVTransaction=view.findViewById(R.id.listTransaction)
        noteUpdate=view.findViewById(R.id.noteUpdate)
        buttonLoad=view.findViewById(R.id.buttonLoad)
        textViewPemasukkan=view.findViewById(R.id.pemasukan)
        textViewPengeluaran=view.findViewById(R.id.pengeluaran)
        progressBar=view.findViewById(R.id.progressBar)

        RVTransaction.layoutManager= LinearLayoutManager(view.context)
        RVTransaction.setHasFixedSize(true)
        RVTransaction.adapter=adapter
        // Loads the next page when the last item is fully visible, and hides or shows both
        // floating buttons depending on scroll direction.
        RVTransaction.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager: LinearLayoutManager? =recyclerView.layoutManager as LinearLayoutManager?
                if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == listTransaction.size - 1) {
                    // With 25 rows, jumlahPage gives 3 pages, so after page 3 is loaded no further
                    // query runs.
                    if (page == totalPage) {
                        return
                    }
                    page++
                    showTransaction(page,10)
                }
                // A positive dy means the list moved toward later items, so the buttons are
                // hidden; a negative dy brings them back, and a dy of zero leaves them unchanged.
                if (dy > 0) {
                    requireView().findViewById<FloatingActionButton>(R.id.fabAdd).hide()
                    requireView().findViewById<FloatingActionButton>(R.id.fabIncome).hide()
                } else if (dy < 0) {
                    requireView().findViewById<FloatingActionButton>(R.id.fabAdd).show()
                    requireView().findViewById<FloatingActionButton>(R.id.fabIncome).show()
                }
            }
        })
        // The rebuild runs inside doAsync so the database work stays off the main thread, and each
        // Toast is posted back through uiThread.
        buttonLoad.setOnClickListener {
            doAsync {
                uiThread {
                    Toast.makeText(
                        view.context,
                        "Mohon Tunggu Sebentar",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                try {
                    // The whole insert run sits in one database transaction, so a thrown exception
                    // stops the run and control goes to the catch below.
                    context?.let {
                        context?.getDatabase()?.use {
                            transaction{
                                val cursor2: Cursor? =
                                    context?.getDatabase()?.writableDatabase?.rawQuery(
                                        "SELECT ID_TRANSACTION," +
                                                "DATE_TRANSACTION," +
                                                "NOMINAL," +
                                                "ENDBALANCE," +
                                                "DESC_TRANSACTION," +
                                                "TIPE " +
                                                "FROM TABLE_TRANSACTION ORDER BY ID_TRANSACTION DESC ",
                                        null
                                    )
                                // When TABLE_TRANSACTION already has rows, each row is read newest
                                // first and passed to insert with the same column values.
                                if (cursor2!= null) cursor2.use {
                                    if (cursor2.count > 0) {
                                        while (cursor2.moveToNext()) {
                                            insert(
                                                "TABLE_TRANSACTION",
                                                "ID_TRANSACTION" to cursor2.getInt(0),
                                                "DATE_TRANSACTION" to cursor2.getString(1),
                                                "DESC_TRANSACTION" to cursor2.getString(4),
                                                "TIPE" to cursor2.getString(5),
                                                "ENDBALANCE" to cursor2.getInt(3),
                                                "NOMINAL" to cursor2.getInt(2)
                                            )
                                        }
                                    } else {
                                        // Fall back to the finance table, converting its dates to the reversed order
                                        val cursor1: Cursor? =
                                            context?.getDatabase()?.writableDatabase?.rawQuery(
                                                "SELECT ID_TRANSACTION," +
                                                        "DATE_TRANSACTION," +
                                                        "NOMINAL," +
                                                        "ENDBALANCE," +
                                                        "DESC_TRANSACTION," +
                                                        "TIPE " +
                                                        "FROM TABLE_FINANCE ORDER BY ID_TRANSACTION DESC ",
                                                null
                                            )
                                        // Taken only when TABLE_TRANSACTION is empty, so the rows
                                        // come from TABLE_FINANCE instead.
                                        if (cursor1 != null) cursor1.use {
                                            while (cursor1.moveToNext()) {
                                                val stringDateFrom = cursor1.getString(1)
                                                val s = stringDateFrom.split("-")
                                                // Splits the date on dashes and joins the three
                                                // parts in reverse order, so A-B-C is stored as
                                                // C-B-A; a date with fewer than three parts throws
                                                // here and ends up in the catch.
                                                val paymentDate = s[2] + "-" + s[1] + "-" + s[0]
                                                insert(
                                                    "TABLE_TRANSACTION",
                                                    "ID_TRANSACTION" to cursor1.getInt(0),
                                                    "DATE_TRANSACTION" to paymentDate,
                                                    "DESC_TRANSACTION" to cursor1.getString(4),
                                                    "TIPE" to cursor1.getString(5),
                                                    "ENDBALANCE" to cursor1.getInt(3),
                                                    "NOMINAL" to cursor1.getInt(2)
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached only if the block above did not throw. The success message is shown
                    // and then MainActivity is restarted.
                    uiThread {
                        Toast.makeText(
                            view.context,
                            "Berhasil",
                            Toast.LENGTH_LONG
                        ).show()
                        val intent = Intent(view.context, MainActivity::class.java)
                        // Together these flags clear the current task, so MainActivity starts
                        // fresh and this fragment is built again with the new data.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                    // Any exception thrown during the rebuild is printed and reported with a short
                    // failure Toast, and no restart happens.
                    println("===e" + e.message)
                    uiThread {
                        Toast.makeText(
                            view.context,
                            "Gagal Load Data Transaksi",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The add button opens RoomRenovActivity with the status extra set to fromTrans.
        requireView().findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener {
            startActivity(
                Intent(activity,RoomRenovActivity::class.java).putExtra(
                    "status",
                    "fromTrans"
                )
            )

        }
        // The income button opens IncomeDialogActivity with no extras.
        requireView().findViewById<FloatingActionButton>(R.id.fabIncome).setOnClickListener {
            startActivity(
                Intent(activity,IncomeDialogActivity::class.java)
            )
        }

    }

    /**
     * This runs each time the fragment returns to the foreground, for example after one of the
     * activities started above closes, so totals and the list reflect any new rows.
     */
    override fun onResume() {

        val totalPemasukkan=jumlahPemasukkan()
        val totalPengeluaran=jumlahPengeluaran()
        // Page is reset to 1 before loading, so showTransaction clears the old list instead of
        // appending to it.
        page=1
        totalPage=jumlahPage(10)
        showTransaction(page,10)

        textViewPemasukkan.text=MyUtil.currencyFormatterString(totalPemasukkan.toString())
        textViewPengeluaran.text=MyUtil.currencyFormatterString(totalPengeluaran.toString())

        // Income as a share of all money moved. For example, income 300 and expense 100 give 300 /
        // 400 * 100 = 75. When both are 0 the division yields NaN, and toInt turns that into 0.
        val persenan=(totalPemasukkan.toDouble()/(totalPengeluaran.toDouble()+totalPemasukkan.toDouble()))*100
        progressBar.progress=persenan.toInt()

        if(listTransaction.size==0)
        {noteUpdate.visibility=View.VISIBLE}

        super.onResume()
    }



    /**
     * Reads one page of rows, newest first. Page 1 replaces the list contents and later pages are
     * appended to it.
     */
    private fun showTransaction(page:Int,rowPerpage:Int) {
        var start=0
        if(page>1)
        {
            // Rows are skipped by offset; page 3 with 10 rows per page gives start 20, so the
            // query ends in LIMIT 20, 10.
            start=(page-1)*rowPerpage
        }
        context?.let {
            context?.getDatabase()?.use {
                val selectQuery= "SELECT" +
                        " ID_TRANSACTION," +
                        "DATE_TRANSACTION," +
                        "NOMINAL," +
                        "ENDBALANCE," +
                        "DESC_TRANSACTION," +
                        "TIPE," +
                        "TIPE_PEMBAYARAN," +
                        "NOTE_PEMBAYARAN," +
                        "ID_ROOM " +
                        "FROM TABLE_TRANSACTION ORDER BY ID_TRANSACTION DESC LIMIT "+start+", "+rowPerpage+" "

                val cursor: Cursor? =
                    context?.getDatabase()?.writableDatabase?.rawQuery(selectQuery, null)


                if (cursor != null) {
                    // Clearing only on page 1 is what lets the scroll listener append later pages
                    // to the rows already loaded.
                    if(page==1)
                    {
                        listTransaction.clear()
                    }
                    while (cursor.moveToNext()) {
                        val id=cursor.getInt(0)
                        val date=cursor.getString(1)
                        val nominal=cursor.getInt(2)
                        val endBalance=cursor.getInt(3)
                        val desc=cursor.getString(4)
                        val tipe=cursor.getString(5)
                        val paymentType=cursor.getInt(6)
                        val notePayment=cursor.getString(7)
                        val idRoom=cursor.getInt(8)
                        // Column indexes 0 to 8 follow the order of the SELECT list above, so
                        // changing that list means changing these reads too.
                        val transaction= Transaction(id,date,nominal,endBalance,desc,tipe,paymentType,notePayment,idRoom)
                        listTransaction.add(transaction)
                    }
                    cursor.close()
                    // Tells the adapter the shared list changed, so the RecyclerView redraws with
                    // the added or replaced rows.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Counts all transaction rows and rounds up to whole pages, so 25 rows with 10 per page gives
     * ceil(2.5) = 3 and 0 rows gives 0.
     */
    private fun jumlahPage(rowPerpage:Int):Int{
        var jumlah=0
        context?.let {
            context?.getDatabase()?.use {
                val selectQuery= "SELECT COUNT(*) " +
                        " FROM TABLE_TRANSACTION"

                val c: Cursor? =
                    context?.getDatabase()?.writableDatabase?.rawQuery(selectQuery, null)
                c?.moveToFirst()
                if(c!=null)
                {
                    val rows=c.getInt(0).toDouble()/rowPerpage
                    jumlah= ceil(rows).toInt()
                }
                c?.close()
            }
        }
        return jumlah
    }

    /**
     * Adds up NOMINAL over rows whose TIPE is M, the figure shown as income; the result stays 0
     * when no cursor comes back.
     */
    private fun jumlahPemasukkan():Int{
        var jumlah=0
        context?.let {
            context?.getDatabase()?.use {
                val selectQuery= "SELECT SUM(NOMINAL) " +
                        " FROM TABLE_TRANSACTION WHERE TIPE='M'"

                val c: Cursor? =
                    context?.getDatabase()?.writableDatabase?.rawQuery(selectQuery, null)
                if(c!=null)
                {
                    c.moveToFirst()
                    jumlah=c.getInt(0)
                }
                c?.close()
            }
        }
        return jumlah
    }

    /**
     * Same as jumlahPemasukkan but over rows whose TIPE is K, the figure shown as expense.
     */
    private fun jumlahPengeluaran():Int{
        var jumlah=0
        context?.let {
            context?.getDatabase()?.use {
                val selectQuery= "SELECT SUM(NOMINAL) " +
                        " FROM TABLE_TRANSACTION WHERE TIPE='K'"

                val c: Cursor? =
                    context?.getDatabase()?.writableDatabase?.rawQuery(selectQuery, null)
                if(c!=null)
                {
                    c.moveToFirst()
                    jumlah=c.getInt(0)
                }
                c?.close()
            }
        }
        return jumlah
    }

}
