/*
 * Binds a list of RoomType entries into rows inflated from room_type_adapter and reports which
 * room type the user taps. The nested holder looks up its TextViews once, and each bind fills in
 * the name, facilities, initial letter and six rental prices. Each price row is shown or hidden
 * depending on its value. The click callback passed into the adapter is handed to every bind, so a
 * tap calls it with the row's current room type.
 */
package amat.juragankontrakan.adapter

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.dataClass.RoomType
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The list and the click callback are held as given; getItemCount and onBindViewHolder read the
 * list by position on each call.
 */
class RoomTypeAdapter(private val context: Context, private val roomType: List<RoomType>, private val listener: (RoomType) -> Unit): RecyclerView.Adapter<RoomTypeAdapter.NextViewHolder>() {




    /**
     * Looks up every TextView once when the holder is created, so rebinding a recycled row only
     * sets text and visibility.
     */
    class NextViewHolder(view: View): RecyclerView.ViewHolder(view){
        private val name = view.findViewById<TextView>(R.id.name)
        private val day = view.findViewById<TextView>(R.id.day)
        private val week = view.findViewById<TextView>(R.id.week)
        private val month = view.findViewById<TextView>(R.id.month)
        private val month3 = view.findViewById<TextView>(R.id.month3)
        private val month6 = view.findViewById<TextView>(R.id.month6)
        private val year = view.findViewById<TextView>(R.id.year)
        private val textViewInitial = view.findViewById<TextView>(R.id.textViewInitial)
        private val facilities = view.findViewById<TextView>(R.id.facilities)

        fun bindItem(roomType: RoomType, listener: (RoomType) -> Unit){

            name.text = roomType.name
            facilities.text = roomType.facilities

            // Takes the first character of the name for the initial badge; a null name leaves the
            // badge text null.
            textViewInitial.text = roomType.name?.substring(0, 1)

            // A price row is hidden only when its value is exactly 0; a null or nonzero value
            // keeps it visible. Visibility is set in both branches so a recycled row never keeps
            // the previous item's state.
            if (roomType.day == null || roomType.day != 0){
                day.visibility = View.VISIBLE
            }else{
                day.visibility = View.GONE
            }
            // Formats the price with the matching period label from resources; a null price makes
            // let return null, so the visible row gets null text.
            day.text = roomType.day?.let { MyUtil.currencyFormatter(it, this.itemView.resources.getString(R.string.day)) }

            if (roomType.week == null || roomType.week != 0){
                week.visibility = View.VISIBLE
            }else{
                week.visibility = View.GONE
            }
            week.text = roomType.week?.let { MyUtil.currencyFormatter(it, this.itemView.resources.getString(R.string.week)) }

            if (roomType.month == null || roomType.month != 0){
                month.visibility = View.VISIBLE
            }else{
                month.visibility = View.GONE
            }
            month.text = roomType.month?.let { MyUtil.currencyFormatter(it, this.itemView.resources.getString(R.string.month)) }

            if (roomType.month3 == null || roomType.month3 != 0){
                month3.visibility = View.VISIBLE
            }else{
                month3.visibility = View.GONE
            }
            month3.text = roomType.month3?.let { MyUtil.currencyFormatter(it, this.itemView.resources.getString(R.string._3_month)) }

            if (roomType.month6 == null || roomType.month6 != 0){
                month6.visibility = View.VISIBLE
            }else{
                month6.visibility = View.GONE
            }
            month6.text = roomType.month6?.let { MyUtil.currencyFormatter(it, this.itemView.resources.getString(R.string._6_month)) }

            if (roomType.year == null || roomType.year != 0){
                year.visibility = View.VISIBLE
            }else{
                year.visibility = View.GONE
            }
            year.text = roomType.year?.let { MyUtil.currencyFormatter(it, this.itemView.resources.getString(R.string.year)) }

            // Setting the listener on every bind replaces the one from the row's previous item, so
            // the callback always receives the room type currently shown.
            itemView.setOnClickListener {
                listener(roomType)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomTypeAdapter.NextViewHolder {
        // Passing parent with attachToRoot false gives the row its layout params while leaving
        // attachment to RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.room_type_adapter, parent, false)
        return NextViewHolder(view)
    }

    override fun getItemCount(): Int {
        return roomType.size
    }

    override fun onBindViewHolder(holder: RoomTypeAdapter.NextViewHolder, position: Int) {
        holder.bindItem(roomType[position], listener)
    }
}
