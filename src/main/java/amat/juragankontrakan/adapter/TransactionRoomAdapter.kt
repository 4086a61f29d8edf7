/*
 * Lists transactions in a RecyclerView with one row per entry and no header, so adapter position i
 * binds transaction[i]. Each NextViewHolder looks up its views once, and bindItem rewrites them on
 * every bind. It reformats the date, formats the amount, colours it and picks an arrow icon from
 * tipe, and shows payment details only for transfers. Because holders are recycled, every payment
 * branch sets visibility explicitly.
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

class TransactionRoomAdapter(
    private val context: Context, private val transaction: List<Transaction>
) : RecyclerView.Adapter<TransactionRoomAdapter.NextViewHolder>() {

    /**
     * Inflation uses the adapter's context rather than the parent's. The row is not attached here
     * because RecyclerView adds it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NextViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.transaction_room_adapter, parent, false)
        return NextViewHolder(view)
    }

    override fun getItemCount(): Int {
        return transaction.size
    }

    override fun onBindViewHolder(holder: NextViewHolder, position: Int) {
        holder.bindItem(transaction[position])
    }

    class NextViewHolder(view: View): RecyclerView.ViewHolder(view) {

        /**
         * These lookups run once per holder, and recycled holders reuse them for every later bind.
         */
        private val tvDate = view.findViewById<TextView>(R.id.date)
        private val tvDesc = view.findViewById<TextView>(R.id.desc)
        private val tvNominal = view.findViewById<TextView>(R.id.tv_nominal)
        private val tvMethodPayment = view.findViewById<TextView>(R.id.methodPayment)
        private val tvNotePayment = view.findViewById<TextView>(R.id.notePayment)
        private val image = view.findViewById<ImageView>(R.id.image)

        fun bindItem(transaction: Transaction) {
            // Turns stored year-month-day text into day, abbreviated month name and year, and
            // month names follow the default locale. Both formatters are created fresh on each
            // bind, and text that does not match the input pattern makes parse throw
            // ParseException.
            val parser = SimpleDateFormat("yyyy-MM-dd")
            val formatter = SimpleDateFormat("dd MMM yyyy")
            val output = parser.parse(transaction.dateTransaction)
            val formatted = formatter.format(output)
            tvDate.text = formatted
            tvDesc.text = transaction.desc
            tvNominal.text = MyUtil.currencyFormatterStringTotal(transaction.nominal.toString())
            // tipe M gives the colorIn colour with an up arrow, and K gives colorOut with a down
            // arrow. Only these two codes change the colour and the icon.
            if (transaction.tipe.equals("M")){
                tvNominal.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorIn))
                image.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_outline_arrow_drop_up_24))
            }else if (transaction.tipe.equals("K")){
                tvNominal.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorOut))
                image.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_baseline_arrow_drop_down_out))
            }
            // typePayment 2 shows the Transfer label, plus the note when it is non-empty. Any
            // other value hides both views.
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

}
