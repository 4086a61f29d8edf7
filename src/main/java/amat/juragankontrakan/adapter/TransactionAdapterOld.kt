/*
 * Lists transactions in a RecyclerView with one fixed header row above one row per transaction.
 * getItemViewType tags position 0 as TYPE_HEAD and every later position as TYPE_LIST.
 * onCreateViewHolder inflates the matching layout, and the holder looks up only that layout's
 * views and records the type in view_type. onBindViewHolder fills each list row from the
 * transaction at position minus one, and the header keeps its layout's own text.
 */
package amat.juragankontrakan.adapter

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Transaction
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TransactionAdapterOld(var list: List<Transaction>, var con: Context): RecyclerView.Adapter<TransactionAdapterOld.Companion.RecyclerViewHolder>() {

    companion object{
        const val TYPE_HEAD = 0
        const val TYPE_LIST = 1

        /**
         * Only the four fields for the given viewType are assigned. Reading a field from the other
         * set throws UninitializedPropertyAccessException, so binding checks view_type before
         * touching any of them.
         */
        class RecyclerViewHolder(rv: View, viewType: Int): RecyclerView.ViewHolder(rv){
            lateinit var tvDateH: TextView
            lateinit var tvDescH : TextView
            lateinit var tvNominalH: TextView
            lateinit var tvSaldoH: TextView

            lateinit var tvDate: TextView
            lateinit var tvDesc : TextView
            lateinit var tvNominal: TextView
            lateinit var tvSaldo: TextView

            /**
             * Records which set of views was looked up. onBindViewHolder branches on this value
             * rather than on the adapter position.
             */
            var view_type = 0

            init {
                if (viewType == TYPE_HEAD){
                    tvDateH = rv.findViewById(R.id.tv_tgl)
                    tvDescH = rv.findViewById(R.id.tv_uraian)
                    tvNominalH = rv.findViewById(R.id.tv_nominal)
                    tvSaldoH = rv.findViewById(R.id.tv_saldo)
                    view_type = TYPE_HEAD

                }else if(viewType == TYPE_LIST){
                    tvDate = rv.findViewById(R.id.date)
                    tvDesc = rv.findViewById(R.id.desc)
                    tvNominal = rv.findViewById(R.id.tv_nominal)
                    tvSaldo = rv.findViewById(R.id.tv_balance)
                    view_type = TYPE_LIST
                }
            }
        }
    }

    /**
     * Rows are inflated with attachToRoot false because RecyclerView adds the view to the parent
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder{
        var holder : RecyclerViewHolder? = null
        if (viewType == TYPE_HEAD){
           val view = LayoutInflater.from(parent.context).inflate(R.layout.transaction_head_adapter, parent, false)
            return RecyclerViewHolder(view, viewType)
        }else if (viewType == TYPE_LIST){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.transaction_adapter, parent, false)
            return RecyclerViewHolder(view, viewType)
        }
        return holder!!
    }

    // one extra row for the header
    override fun getItemCount(): Int {
        return list.size+1
    }

    /**
     * Header rows are skipped entirely. For example, at position 3 the row shows list[2], with its
     * nominal and endBalance turned into strings and passed through
     * MyUtil.currencyFormatterString.
     */
    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        if (holder.view_type == TYPE_LIST){
            // position 0 is the header, so list items are shifted by one
            holder.tvDate.text = list[position - 1].dateTransaction
            holder.tvDesc.text = list[position - 1].desc
            holder.tvNominal.text = ""+ MyUtil.currencyFormatterString(list[position - 1].nominal.toString())
            holder.tvSaldo.text = ""+MyUtil.currencyFormatterString(list[position - 1].endBalance.toString())
        }
    }

    /**
     * With two transactions, getItemCount returns 3, so positions 0, 1 and 2 map to the header,
     * list[0] and list[1].
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0){
            return TYPE_HEAD
        }
        return TYPE_LIST
    }


}
