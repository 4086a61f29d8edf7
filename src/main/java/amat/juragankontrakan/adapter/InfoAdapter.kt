/*
 * Lists Info entries in a RecyclerView, each row inflated from info_adapter and showing the
 * entry's title and message in two text views. The list is read as given, so row order and count
 * follow it exactly.
 */
package amat.juragankontrakan.adapter

import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.Info
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class InfoAdapter(private val context: Context, private val listInfo: List<Info>, private val listener : (Info) -> Unit) : RecyclerView.Adapter<InfoAdapter.NextViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoAdapter.NextViewHolder {
        return NextViewHolder(LayoutInflater.from(context).inflate(R.layout.info_adapter, parent, false))
    }

    override fun getItemCount(): Int {
        return listInfo.size
    }

    override fun onBindViewHolder(holder: InfoAdapter.NextViewHolder, position: Int) {
        holder.bindItem(listInfo[position], listener)
    }

    class NextViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Both views are looked up once per holder, so binding a recycled row only replaces their
         * text.
         */
        private val title : TextView = view.findViewById(R.id.title)
        private val message : TextView = view.findViewById(R.id.message)

        fun bindItem(info: Info, listener: (Info) -> Unit) {

            this.title.text = info.title
            this.message.text = info.message

        }

    }

}
