/*
 * Binds a list of Transaction records into rows inflated from transaction_adapter, one
 * ledger-style entry per row. Each bind reformats the stored date, formats the amount and ending
 * balance as currency, and styles the amount by transaction type. Payment-method details are shown
 * only for transfers. The adapter itself only inflates rows, reports the list size and forwards
 * the item at each position to the holder.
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

class TransactionAdapter(private val context: Context, private val transaction: List<Transaction>) :
    RecyclerView.Adapter<TransactionAdapter.NextViewHolder>() {


    /**
     * Caches every child view at creation; bindItem then only updates their contents.
     */
    class NextViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvDate = view.findViewById<TextView>(R.id.date)
        private val tvDesc = view.findViewById<TextView>(R.id.desc)
        private val tvNominal = view.findViewById<TextView>(R.id.tv_nominal)
        private val tvSaldo = view.findViewById<TextView>(R.id.tv_balance)
        private val tvMethodPayment = view.findViewById<TextView>(R.id.methodPayment)
        private val tvNotePayment = view.findViewById<TextView>(R.id.notePayment)
        private val image = view.findViewById<ImageView>(R.id.image)


        fun bindItem(transaction: Transaction) {

            // The stored date must match yyyy-MM-dd, otherwise parse throws ParseException. It is
            // re-emitted as day, short month name and year in the default locale.
            val dateTime = SimpleDateFormat("yyyy-MM-dd").parse(transaction.dateTransaction)
            val pattern = SimpleDateFormat("dd MMM yyyy")
            tvDate.text = pattern.format(dateTime)

            tvDesc.text = transaction.desc
            tvNominal.text = MyUtil.currencyFormatterStringTotal(transaction.nominal.toString())
            tvSaldo.text = MyUtil.currencyFormatterStringTotal(transaction.endBalance.toString())

            // Type M colours the amount with colorIn and shows an up arrow; type K uses colorOut
            // and a down arrow. Any other value leaves colour and icon as the recycled row last
            // had them.
            if (transaction.tipe == "M") {
                tvNominal.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorIn))
                image.setImageDrawable (
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_outline_arrow_drop_up_24)
                )
            } else if(transaction.tipe == "K") {
                tvNominal.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorOut))
                image.setImageDrawable(
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_baseline_arrow_drop_down_out)
                )
            }


            // Only typePayment 2 shows the "Transfer" label. The note appears beside it unless it
            // is an empty string.
            if (transaction.typePayment == 2){
                tvMethodPayment.visibility = View.VISIBLE
                tvMethodPayment.text = "Transfer"
                if (transaction.notePayment == ""){
                    tvNotePayment.visibility = View.GONE
                }else{
                    tvNotePayment.visibility = View.VISIBLE
                    tvNotePayment.text = transaction.notePayment
                }

            }else{
                tvMethodPayment.visibility = View.GONE
                tvNotePayment.visibility = View.GONE
            }


        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TransactionAdapter.NextViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.transaction_adapter, parent, false)
        return NextViewHolder(view)
    }

    override fun getItemCount(): Int {
        return transaction.size
    }

    override fun onBindViewHolder(holder: TransactionAdapter.NextViewHolder, position: Int) {
        // Forwards the item at this position to the holder, which sets every field itself.
        holder.bindItem(transaction[position])
    }


}
