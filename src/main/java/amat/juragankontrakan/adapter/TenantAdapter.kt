/*
 * Shows each tenant as a RecyclerView row with the name, the phone number and a status line, and
 * wires the row's buttons to WhatsApp, SMS, dialer and check-in actions. The adapter only inflates
 * rows and hands each holder its Tenant and the click listener. All display and click logic lives
 * in NextViewHolder.bindItem. For tenants with status "IN", bindItem counts whole days from today
 * to the checkout date, and the WhatsApp and SMS handlers repeat that count at click time to pick
 * a reminder text. The reminders read owner details through dataOwner, and check-in reads free
 * rooms through checkKamar; both query the local database when tapped.
 */
package amat.juragankontrakan.adapter

import amat.juragankontrakan.MyUtil
import amat.juragankontrakan.R
import amat.juragankontrakan.activity.TenantInFormActivity
import amat.juragankontrakan.dataClass.Owner
import amat.juragankontrakan.dataClass.Tenant
import amat.juragankontrakan.getDatabase
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.find
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * context is used only to inflate rows. tenant is read by index and never changed here, so the
 * list passed in decides the rows and their order. listener receives the tapped Tenant from a row
 * tap, or from an icon tap on an "IN" row.
 */
class TenantAdapter (
            private val context: Context,
            private val tenant: List<Tenant>,
            private val listener: (Tenant) ->  Unit
    ) : RecyclerView.Adapter<TenantAdapter.NextViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):TenantAdapter.NextViewHolder {
            // NextViewHolder is a nested, not inner, class, so it keeps no reference to the
            // adapter and gets the listener through bindItem instead. attachToRoot is false
            // because RecyclerView attaches the row itself.
            return TenantAdapter.NextViewHolder(LayoutInflater.from(context).inflate(R.layout.tenant_adapter, parent, false))
        }
        override fun getItemCount(): Int {
            return tenant.size
        }
        override fun onBindViewHolder(holder: TenantAdapter.NextViewHolder, position: Int) {
            // Every bind sets new click listeners, so a recycled holder acts on the tenant it now
            // shows.
            holder.bindItem(tenant[position], listener)
        }
        class NextViewHolder(view: View) : RecyclerView.ViewHolder(view){
            private val name: TextView = view.find(R.id.name)
            private val status: TextView = view.find(R.id.status)
            private val add: ImageView = view.find(R.id.imvstatus)
            private val nowa: ImageView = view.find(R.id.nowa)
            private val sendSms: ImageView = view.find(R.id.sendSms)
            private val call: ImageView = view.find(R.id.call)
            private val nohp: TextView = view.find(R.id.nohp)

            @SuppressLint("SetTextI18n")
            fun bindItem(tenant: Tenant, listener: (Tenant) -> Unit) {
                name.text = tenant.name
                nohp.text = tenant.nohp

                if(tenant.status=="IN") {
                    // The pattern is parsed with the default locale, so the month abbreviations
                    // stored in dateOfOut must match that locale.
                    val formatter = SimpleDateFormat("dd-MMM-yyyy")
                    val calendar = Calendar.getInstance()
                    // Formatting and parsing back drops the time of day and leaves today's
                    // midnight, so the difference counts calendar days.
                    val todayDate = formatter.parse(formatter.format(calendar.time))
                    val dateOut = formatter.parse(tenant.dateOfOut)
                    // Example: a checkout date three days ahead gives three days of milliseconds,
                    // so day is 3. A checkout date of yesterday gives -1.
                    val diff = dateOut.time - todayDate.time
                    // Rounding to whole days keeps a 3-day gap that a daylight-saving shift makes
                    // 3 days minus 1 hour at 3.
                    val day = Math.round(diff.toDouble() / TimeUnit.DAYS.toMillis(1))
                    // day is a Long, and the toString().toInt() round trip turns it into an Int
                    // for the comparisons. The branches work like this: 0 is the last day in red,
                    // 1 to 4 days left use colorPerbaikan, a negative value shows the overdue
                    // count as a positive number in red, and more than 4 days left is blue.
                    if (day.toString().toInt() == 0) {
                        status.text = "Hari Terakhir - ${tenant.nameRoom}"
                        status.setTextColor(itemView.resources.getColor(android.R.color.holo_red_dark))
                    } else if (day.toString().toInt() in 1..4) {
                        status.text = "Sisa ${day} Hari - ${tenant.nameRoom}"
                        status.setTextColor(itemView.resources.getColor(R.color.colorPerbaikan))
                    } else {
                        if (day.toString().toInt() < 0) {
                            status.setTextColor(itemView.resources.getColor(android.R.color.holo_red_dark))
                            status.text = "Lewat ${Math.abs(day.toString().toInt())} Hari - ${tenant.nameRoom}"
                        } else {
                            status.text = "Sisa ${day} Hari - ${tenant.nameRoom}"
                            status.setTextColor(itemView.resources.getColor(android.R.color.holo_blue_bright))
                        }
                    }
                    // Clearing the image hides the check-in icon on rows that are already in,
                    // because the same holder may have shown it for an "OUT" tenant before.
                    add.setImageResource(android.R.color.transparent)
                }else if(tenant.status=="OUT"){
                    // An "OUT" row shows the icon and the stored checkout date as text, without
                    // any day count.
                    add.setImageResource(R.drawable.`in`)
                    status.text = "Keluar ${tenant.dateOfOut}"
                    status.setTextColor(itemView.resources.getColor(android.R.color.black))
                }
                // The day count is computed again at click time rather than reused from the bind,
                // so a list left open past midnight still uses the current figure.
                nowa.setOnClickListener{
                    if(tenant.status=="IN"){
                        val dataOwner = dataOwner()
                        val formatter = SimpleDateFormat("dd-MMM-yyyy")
                        val calendar = Calendar.getInstance()
                        val todayDate = formatter.parse(formatter.format(calendar.time))
                        val dateOut = formatter.parse(tenant.dateOfOut)
                        val diff = dateOut.time - todayDate.time
                        val day=Math.round(diff.toDouble() / TimeUnit.DAYS.toMillis(1))
                        // The bank line is added only when the bank name, account number and
                        // holder name are all non-empty. The asterisks make WhatsApp show bold
                        // text.
                        val bank= if(dataOwner.nameBank!=""&& dataOwner.noRek!="" && dataOwner.nameOwnerRek!=""){
                                    "\nTransfer ke Rek *${dataOwner.nameBank} ${dataOwner.noRek}* (${dataOwner.nameOwnerRek})"
                                }else ""
                        val note= if(dataOwner.note!="")"\n${dataOwner.note}" else ""
                        // Unlike the row label, any positive count, including 1 to 4, uses the
                        // "Hari lagi" text. Only 0 and negative values get their own wording.
                        val message= if(day.toString().toInt()==0) {
                                        "Bpk/Ibu bersama ini kami sampaikan masa berlaku sewa Anda tinggal *Hari ini* - unit ${tenant.nameRoom}. Silahkan lakukan pembayaran."+bank+note+"\n\nTerima Kasih\n\nDari Pengelola\n${dataOwner.name}"
                                    }else if(day.toString().toInt()<0){
                                        "Bpk/Ibu bersama ini kami sampaikan masa berlaku sewa Anda lewat *${Math.abs(day.toString().toInt())} Hari* - unit ${tenant.nameRoom}. Silahkan lakukan pembayaran."+bank+note+"\n\nTerima Kasih\n\nDari Pengelola\n${dataOwner.name}"
                                    }else{
                                        "Bpk/Ibu bersama ini kami sampaikan masa berlaku sewa Anda *${day} Hari lagi* - Unit ${tenant.nameRoom}. Silahkan lakukan pembayaran sebelum jatuh tempo."+bank+note+"\n\nTerima Kasih\n\nDari Pengelola\n${dataOwner.name}"
                                    }
                        MyUtil.sendWhatsApp(it.context,tenant.nohp.toString(),message)
                    }else{
                        // Tenants whose status is not "IN" are passed an empty message text.
                        MyUtil.sendWhatsApp(it.context,tenant.nohp.toString(),"")

                    }

                }
                sendSms.setOnClickListener {
                    // A failure to parse dateOfOut, a missing owner row or a failed start is
                    // caught here and only printed, so the tap then does nothing visible.
                    try {
                        if(tenant.status=="IN"){
                            val dataOwner = dataOwner()
                            val formatter = SimpleDateFormat("dd-MMM-yyyy")
                            val calendar = Calendar.getInstance()
                            val todayDate = formatter.parse(formatter.format(calendar.time))
                            val dateOut = formatter.parse(tenant.dateOfOut)
                            val diff = dateOut.time - todayDate.time
                            val day=Math.round(diff.toDouble() / TimeUnit.DAYS.toMillis(1))
                            // This builds the same message as the WhatsApp handler but without the
                            // asterisks, since SMS has no bold markup.
                            val bank= if(dataOwner.nameBank!=""&& dataOwner.noRek!="" && dataOwner.nameOwnerRek!=""){
                                "\nTransfer ke Rek ${dataOwner.nameBank} ${dataOwner.noRek} (${dataOwner.nameOwnerRek})"
                            }else ""
                            val note= if(dataOwner.note!="")"\n${dataOwner.note}" else ""
                            val message= if(day.toString().toInt()==0) {
                                "Bpk/Ibu bersama ini kami sampaikan masa berlaku sewa Anda tinggal Hari ini - unit ${tenant.nameRoom}. Silahkan lakukan pembayaran."+bank+note+"\n\nTerima Kasih\n\nDari Pengelola\n${dataOwner.name}"
                            }else if(day.toString().toInt()<0){
                                "Bpk/Ibu bersama ini kami sampaikan masa berlaku sewa Anda lewat ${Math.abs(day.toString().toInt())} Hari - unit ${tenant.nameRoom}. Silahkan lakukan pembayaran."+bank+note+"\n\nTerima Kasih\n\nDari Pengelola\n${dataOwner.name}"
                            }else{
                                "Bpk/Ibu bersama ini kami sampaikan masa berlaku sewa Anda ${day} Hari lagi - Unit ${tenant.nameRoom}. Silahkan lakukan pembayaran sebelum jatuh tempo."+bank+note+"\n\nTerima Kasih\n\nDari Pengelola\n${dataOwner.name}"
                            }
                            // The smsto URI selects the recipient, and the "sms_body" extra
                            // prefills the text for messaging apps that read it.
                            val smsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("smsto:${tenant.nohp}"))
                            smsIntent.putExtra("sms_body", message)
                            // If no app can handle the intent, nothing is started and no message
                            // is shown.
                            if (smsIntent.resolveActivity(itemView.context.packageManager) != null) {
                                itemView.context.startActivity(smsIntent)
                            }
                        }else{
                            val smsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("smsto:${tenant.nohp}"))
                            smsIntent.putExtra("sms_body", "")
                            if (smsIntent.resolveActivity(itemView.context.packageManager) != null) {
                                itemView.context.startActivity(smsIntent)
                            }
                        }

                    }catch (e:Exception){
                        println("====${e.message}")
                    }
                }
                call.setOnClickListener {
                    // ACTION_DIAL only fills in the dialer, so no call permission is needed. On a
                    // device with no dialer the start fails and only a toast says so.
                    val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${tenant.nohp}"))
                    try {
                        it.context.startActivity(callIntent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(itemView.context, "Error", Toast.LENGTH_SHORT).show()
                    }
                }

                add.setOnClickListener {
                    // Only "OUT" tenants can be checked in again. A tap on the icon of an "IN" row
                    // behaves like a row tap.
                    if (tenant.status == "OUT"){
                        // checkKamar blocks check-in when no room has status 'Siap', and the toast
                        // then reports the rooms as full.
                        if(checkKamar()){
                            val intent = Intent(it.context, TenantInFormActivity::class.java)
                            val bundle = Bundle()
                            // The tenant travels as a Parcelable under "selected_room" inside the
                            // bundle stored as "myBundle2", next to a "status" extra that names
                            // this caller. A receiver must use the same keys.
                            intent.putExtra("status","Tenantadapter")
                            bundle.putParcelable("selected_room", tenant)
                            intent.putExtra("myBundle2", bundle)
                            it.context.startActivity(intent)
                        }else{
                            Toast.makeText(itemView.context,"Kamar Full",Toast.LENGTH_LONG).show()
                        }
                    }else{
                        listener(tenant)
                    }
                }
                itemView.setOnClickListener { listener(tenant) }
            }
            // True when at least one room is still available
            private fun checkKamar(): Boolean {
                var jumlah=0
                itemView.context.getDatabase().use{
                    // COUNT(*) always yields exactly one row, so moveToFirst succeeds even when
                    // the table is empty, and jumlah then becomes 0.
                    val cursor=itemView.context.getDatabase().writableDatabase.rawQuery("SELECT COUNT(*)  FROM TABLE_ROOM WHERE STATUS='Siap'",null)
                    cursor.moveToFirst()
                    jumlah=cursor.getInt(0)
                    cursor.close()
                }
                return jumlah > 0
            }
        /**
         * Declared inside NextViewHolder, so it reads through the holder's itemView context. Each
         * reminder tap calls it and reads the owner row with ID_OWNER '1' fresh.
         */
        private fun dataOwner(): Owner {
            var nameOwner=""
            var passwordOwner=""
            var keySuperPassword=""
            var valueSuperPassword=""
            var maxTotalRoom=0
            var nameBank=""
            var noRek=""
            var nameOwnerRek=""
            var note=""

            itemView.context.getDatabase().use{
                itemView.context.getDatabase().writableDatabase.rawQuery(
                    "SELECT NAME_OWNER, PASSWORD,KEY_SUPER_PASSWORD,VALUE_SUPER_PASSWORD,BATAS,NAMA_BANK,NO_REKENING,NAMA_REKENING,NOTE FROM TABLE_OWNER WHERE ID_OWNER='1'",
                    null).use { c ->
                    // If no owner row exists, moveToFirst fails and the getString calls below throw.
                    // The cursor is closed either way.
                    c.moveToFirst()
                    nameOwner=c.getString(0)
                    passwordOwner=c.getString(1)
                    keySuperPassword=c.getString(2)
                    valueSuperPassword=c.getString(3)
                    maxTotalRoom=c.getInt(4)
                    // Bank name, account number, account holder and note may be NULL in the table.
                    // A NULL leaves the field as "", which the reminder builders treat as absent.
                    if(c.getString(5)!=null)nameBank=c.getString(5)
                    if(c.getString(6)!=null)noRek=c.getString(6)
                    if(c.getString(7)!=null)nameOwnerRek=c.getString(7)
                    if(c.getString(8)!=null)note=c.getString(8)
                }
            }

            // Values are passed in the SELECT's column order, so the query and this call must
            // change together.
            return Owner(nameOwner,passwordOwner,keySuperPassword,valueSuperPassword,maxTotalRoom,nameBank,noRek,nameOwnerRek,note)


        }
    }


}
