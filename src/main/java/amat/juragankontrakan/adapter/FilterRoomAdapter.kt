/*
 * Shows FilterRoom choices as RecyclerView rows, one per list entry, each inflated from
 * filter_room_adapter. onBindViewHolder passes the entry and the shared listener to the holder.
 * The holder draws the entry's name, highlights it when it is selected, and sends the tapped
 * FilterRoom to the listener. The adapter itself never changes which entry is selected.
 */
package amat.juragankontrakan.adapter

import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.FilterRoom
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class  FilterRoomAdapter(private val context : Context, private val filterRoom: List<FilterRoom>, private val listener: (FilterRoom) -> Unit)
    : RecyclerView.Adapter<FilterRoomAdapter.NextViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NextViewHolder {

        return NextViewHolder(LayoutInflater.from(context).inflate(R.layout.filter_room_adapter, parent, false))

    }

    override fun getItemCount(): Int {

        return filterRoom.size

    }

    override fun onBindViewHolder(holder: NextViewHolder, position: Int) {

        holder.bindItem(filterRoom[position], listener)

    }

    class NextViewHolder (view : View) : RecyclerView.ViewHolder(view) {

        private val name : TextView = view.findViewById(R.id.name)

        fun bindItem(filterRoom: FilterRoom, listener: (FilterRoom) -> Unit) {

            this.name.text = filterRoom.name

            // isSelected must be non-null here or the !! throws. Both branches set colour and size
            // because holders are reused, so a row that was drawn as selected must be reset.
            if (filterRoom.isSelected!!) {
                name.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorAccent))
                name.textSize = 16F
            } else {
                name.textSize = 14F
                name.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorGrey))
            }

            itemView.setOnClickListener { listener(filterRoom)}

        }

    }

}
