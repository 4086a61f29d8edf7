/*
 * Opens a date picker for the entry date of TenantInFormActivity. The chosen date is written into
 * tanggal_masuk through MyUtil.dateFormat, its parts are stored back into the fields, and then
 * activity.tipeBayar is called.
 */
package amat.juragankontrakan.activity

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class DateClickListener(private val activity: TenantInFormActivity, day: Int, month: Int, year: Int) : View.OnClickListener{
    // The picked date is kept here, so the dialog opens on it next time.
    private val day = Ref.IntRef().apply { element = day }
    private val month = Ref.IntRef().apply { element = month }
    private val year = Ref.IntRef().apply { element = year }
    override
    fun onClick(v: View?) {
        DatePickerDialog(activity, object : DatePickerDialog.OnDateSetListener {
            override
            fun onDateSet(view: DatePicker, selectedYear: Int, selectedMonth: Int, dayOfMonth: Int) {
                // DatePicker months run 0 to 11, so selectedMonth + 1 is written: March arrives as
                // 2 and is written as 3. The stored month stays 1-based, and the dialog
                // constructor subtracts one again.
                activity.findViewById<TextView>(R.id.tanggal_masuk).setText(MyUtil.dateFormat("$dayOfMonth/${selectedMonth + 1}/$selectedYear"))
                // The fields are parsed back from the formatted text rather than taken from the
                // picker arguments. dateSplit must give at least three numeric parts, or the index
                // or toInt throws.
                MyUtil.dateSplit(activity.findViewById<TextView>(R.id.tanggal_masuk).text.toString()).let {
                    day.element = it[0].toInt()
                    month.element = it[1].toInt()
                    year.element = it[2].toInt()
                    activity.tipeBayar()
                }
            }
        }, year.element, month.element - 1, day.element).show()
    }
}
