/*
 * Shows a list of Room records in a RecyclerView, choosing each row's icons, subtitle and price or
 * remaining-days text from the room's status string. onCreateViewHolder inflates one row layout,
 * and onBindViewHolder hands the room at that position plus the shared listener to
 * NextViewHolder.bindItem, which fills the views and wires three click targets. The status icon
 * opens a tenant-in, tenant-out or renovation screen, the add icon opens the extension screen for
 * occupied rooms and otherwise calls the listener, and a tap on the row calls the listener. Each
 * screen gets the room as Parcelable "selected_room" inside Bundle extra "myBundle", with extra
 * "status" set to "fromRoom".
 */
package amat.juragankontrakan.adapter

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.activity.PerpanjangActivity
import amat.juragankontrakan.activity.RoomRenovActivity
import amat.juragankontrakan.activity.TenantInFormActivity
import amat.juragankontrakan.activity.TenantOutActivity
import amat.juragankontrakan.dataClass.Room
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The list is read by position only, so the adapter never changes it; context serves only to get
 * the inflater for new rows, and listener is passed unchanged to every bound holder.
 */
class RoomAdapter(private val context: Context, private val room: List<Room>, private val listener: (Room) -> Unit) : androidx.recyclerview.widget.RecyclerView.Adapter<RoomAdapter.NextViewHolder>() {

    override fun getItemCount(): Int = room.size

    override fun onBindViewHolder(holder: NextViewHolder, position: Int) {
        holder.bindItem(room[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NextViewHolder {
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.room_adapter, parent, false)
        return NextViewHolder(inflatedView)
    }

    /**
     * The five views are looked up once when the row is created, so each rebind of a recycled row
     * only sets text, images, colors and click handlers.
     */
    class NextViewHolder(v: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(v) {
        private val judul = v.findViewById<TextView>(R.id.name)
        private val fasilitas = v.findViewById<TextView>(R.id.facilities)
        private val image = v.findViewById<ImageView>(R.id.imvstatus)
        private val imadd = v.findViewById<ImageView>(R.id.imvadd)
        private val harga = v.findViewById<TextView>(R.id.harga)

        /**
         * The status string picks exactly one branch; "Siap" lists prices, "Perbaikan" and "Arsip"
         * show fixed messages, and "Terisi" counts days to the tenant's check-out date.
         */
        fun bindItem(room: Room, listener: (Room) -> Unit) {
            judul.text = room.name
            when {
                room.status == "Siap" -> {
                    image.setImageResource(R.drawable.`in`)
                    imadd.setImageResource(android.R.color.transparent)
                    fasilitas.text = room.facilities
                    harga.setTextColor(itemView.resources.getColor(R.color.colortittlelist))
                    // Clearing the price text is needed because every tier below tests for empty
                    // text to decide between setting the first line and appending a newline plus
                    // another line.
                    harga.text = ""

                    // Tiers are added in a fixed order: day, week, month, 3 months, 6 months,
                    // year, and a tier whose price is 0 is skipped. For example, day 0, week 50000
                    // and month 150000 give two lines, the weekly price first, each formatted by
                    // MyUtil.currencyFormatter with its period label.
                    if (room.day != 0) {
                        harga.text = room.day?.let {
                            MyUtil.currencyFormatter(
                                    it, itemView.resources.getString(R.string.day))
                        }
                    }

                    if (room.week != 0) {
                        if (harga.text == "") {
                            harga.text = room.week?.let {
                                MyUtil.currencyFormatter(
                                        it, itemView.resources.getString(R.string.week))
                            }
                        } else {
                            harga.text = harga.text.toString() + "\n" + room.week?.let {
                                MyUtil.currencyFormatter(it, itemView.resources.getString(R.string.week))
                            }
                        }
                    }

                    if (room.month != 0) {
                        if (harga.text == "") {
                            harga.text = room.month?.let {
                                MyUtil.currencyFormatter(
                                        it, itemView.resources.getString(R.string.month))
                            }
                        } else {
                            harga.text = harga.text.toString() + "\n" + room.month?.let {
                                MyUtil.currencyFormatter(it, itemView.resources.getString(R.string.month))
                            }
                        }
                    }

                    if (room.month3 != 0) {
                        if (harga.text == "") {
                            harga.text = room.month3?.let {
                                MyUtil.currencyFormatter(
                                        it, itemView.resources.getString(R.string._3_month))
                            }
                        } else {
                            harga.text = harga.text.toString() + "\n" + room.month3?.let {
                                MyUtil.currencyFormatter(it, itemView.resources.getString(R.string._3_month))
                            }
                        }
                    }

                    if (room.month6 != 0) {
                        if (harga.text == "") {
                            harga.text = room.month6?.let {
                                MyUtil.currencyFormatter(
                                        it, itemView.resources.getString(R.string._6_month))
                            }
                        } else {
                            harga.text = harga.text.toString() + "\n" + room.month6?.let {
                                MyUtil.currencyFormatter(it, itemView.resources.getString(R.string._6_month))
                            }
                        }
                    }

                    if (room.year != 0) {
                        if (harga.text == "") {
                            harga.text = room.year?.let { MyUtil.currencyFormatter(it, itemView.resources.getString(R.string.year)) }
                        } else {
                            harga.text = harga.text.toString() + "\n" + room.year?.let {
                                MyUtil.currencyFormatter(it, itemView.resources.getString(R.string.year))
                            }
                        }
                    }

                    // If every tier was 0, no line was written, so the row shows the kosong string
                    // instead of an empty price.
                    if (harga.text == "") {
                        harga.setText(R.string.kosong)
                    }
                }
                // Under repair, the renovation icon is shown, the add icon is hidden by a
                // transparent image, and both text fields carry the same fixed message.
                room.status == "Perbaikan" -> {
                    image.setImageResource(R.drawable.renov); imadd.setImageResource(android.R.color.transparent)
                    fasilitas.setText("Dalam Proses Pembersihan/Perbaikan")
                    harga.setText("Dalam Proses Pembersihan/Perbaikan")
                    harga.setTextColor(itemView.resources.getColor(R.color.colortittlelist))
                }
                // An archived room shows no icons and no price, only a hint to change its status.
                room.status == "Arsip" -> {
                    image.setImageResource(android.R.color.transparent); imadd.setImageResource(android.R.color.transparent)
                    fasilitas.setText("Ubah Status Untuk Menggunakan Kembali")
                    harga.setText("")
                    harga.setTextColor(itemView.resources.getColor(R.color.colortittlelist))
                }
                // An occupied room shows the check-out icon and the add icon, and its subtitle is
                // the tenant's name instead of facilities.
                room.status == "Terisi" -> {
                    image.setImageResource(R.drawable.out); imadd.setImageResource(R.drawable.add)
                    // days remaining from today until the check-out date
                    val sdf = SimpleDateFormat("dd-MMM-yyyy")
                    // Formatting today and parsing it back drops the time of day, so both dates
                    // are midnight and their difference is a whole number of days.
                    val strDate = sdf.format(Calendar.getInstance().time)
                    val date1 = sdf.parse(strDate)
                    // dateOut must use the same dd-MMM-yyyy pattern, with month names in the
                    // default locale, or parse throws a ParseException.
                    val date2 = sdf.parse(room.dateOut)
                    val different = date2.getTime() - date1.getTime()
                    // DAYS.convert divides the millisecond difference by 86,400,000, so a
                    // check-out three days ahead gives 259,200,000 ms and dif "3".
                    val dif = TimeUnit.DAYS.convert(different, TimeUnit.MILLISECONDS).toString()
                    fasilitas.text = room.namaTenant
                    // Day thresholds: 0 shows the last-day message in colorOut, 1 to 3 show the
                    // days left in colorPerbaikan, a negative count shows the days overdue as a
                    // positive number in colorOut, and more than 3 shows the days left in black.
                    if (Integer.parseInt(dif) == 0) {
                        harga.setText("Hari Terakhir")
                        harga.setTextColor(itemView.resources.getColor(R.color.colorOut))
                    } else if (1 <= Integer.parseInt(dif) && 3 >= Integer.parseInt(dif)) {
                        harga.setText("Sisa $dif Hari")
                        harga.setTextColor(itemView.resources.getColor(R.color.colorPerbaikan))
                    } else if (Integer.parseInt(dif) < 0) {
                        harga.setTextColor(itemView.resources.getColor(R.color.colorOut))
                        harga.setText("Lewat " + Math.abs(Integer.parseInt(dif)) + " Hari")
                    } else {
                        harga.setText("Sisa $dif Hari")
                        harga.setTextColor(itemView.resources.getColor(android.R.color.black))
                    }
                }
            }
            // The status icon's target depends on the status at bind time: check-in form for a
            // ready room, check-out for an occupied one, renovation for one under repair; an
            // archived room's icon does nothing.
            image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (room.status == "Siap") {
                        v.context.startActivity(Intent(v.context, TenantInFormActivity::class.java).putExtra("status", "fromRoom").putExtra("myBundle",
                                Bundle().apply { putParcelable("selected_room", room) }))
                    } else if (room.status == "Terisi") {
                        v.context.startActivity(Intent(v.context, TenantOutActivity::class.java).putExtra("status", "fromRoom").putExtra("myBundle",
                                Bundle().apply { putParcelable("selected_room", room) }))
                    } else if (room.status == "Perbaikan") {
                        v.context.startActivity(Intent(v.context, RoomRenovActivity::class.java).putExtra("status", "fromRoom").putExtra("myBundle",
                                Bundle().apply { putParcelable("selected_room", room) }))
                    }
                }
            })
            // For an occupied room the add icon opens the extension screen; for any other status
            // it calls the same listener as a row tap.
            imadd.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (room.status == "Terisi") {
                        v.context.startActivity(Intent(v.context, PerpanjangActivity::class.java).putExtra("status", "fromRoom").putExtra("myBundle",
                                Bundle().apply { putParcelable("selected_room", room) }))
                    } else {
                        listener(room)
                    }
                }
            })
            // A tap anywhere else on the row gives the bound room to the listener, whatever its
            // status.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) = listener(room)
            })
        }
    }
}
