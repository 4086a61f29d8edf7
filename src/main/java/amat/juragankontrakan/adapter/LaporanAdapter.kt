/*
 * Displays a report of Transaction rows in a RecyclerView: each row shows the date, description,
 * amount and end balance. The amount's colour and the arrow icon are picked by the transaction
 * type. Amounts are passed to MyUtil.currencyFormatterString as strings, and the date is reparsed
 * from its stored text on every bind.
 */
package amat.juragankontrakan.adapter

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Transaction
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date

class LaporanAdapter(private val context: Context, private val transaction: List<Transaction>): RecyclerView.Adapter<LaporanAdapter.NextViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LaporanAdapter.NextViewHolder {
        return NextViewHolder(LayoutInflater.from(context).inflate(R.layout.laporan_adapter, parent, false))
    }

    override fun getItemCount(): Int {
        return transaction.size
    }

    override fun onBindViewHolder(holder: LaporanAdapter.NextViewHolder, position: Int) {
        holder.bindItem(transaction[position])
    }


    class NextViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvDate : TextView = view.findViewById(R.id.date)
        private val tvDesc : TextView = view.findViewById(R.id.desc)
        private val tvNominal : TextView = view.findViewById(R.id.tv_nominal)
        private val tvSaldo : TextView = view.findViewById(R.id.tv_balance)
        private val image : ImageView = view.findViewById(R.id.image)

        fun bindItem(transaction: Transaction) {

            // dateTransaction must match yyyy-MM-dd or parse throws ParseException. The parsed
            // Date is printed again as dd MMM yyyy, so a year-month-day value appears as day,
            // short month name and year, with the month name taken from the default locale.
            val dt: Date = SimpleDateFormat("yyyy-MM-dd").parse(transaction.dateTransaction)
            val formatter = SimpleDateFormat("dd MMM yyyy")

            this.tvDate.text = formatter.format(dt)
            this.tvDesc.text = transaction.desc
            // Both numbers are converted with toString before being passed to the currency
            // formatter.
            this.tvNominal.text = MyUtil.currencyFormatterString(transaction.nominal.toString())
            this.tvSaldo.text = MyUtil.currencyFormatterString(transaction.endBalance.toString())

            // "M" marks incoming money, "K" outgoing
            if (transaction.tipe == "M") {
                // Incoming rows use colorIn with an up arrow. A tipe other than M or K changes
                // neither the colour nor the icon.
                tvNominal.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorIn))
                image.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_outline_arrow_drop_up_24))
            } else if (transaction.tipe == "K") {
                tvNominal.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorOut))
                image.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_baseline_arrow_drop_down_out))
            }

        }

    }
}
