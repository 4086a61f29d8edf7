/*
 * Runs off the main thread when its broadcast arrives. It reads every tenant whose status is 'IN',
 * along with the room name, and counts whole days from today to that tenant's move-out date. It
 * then posts a notification through MyUtil.sendNotif if the move-out is today, one to four days
 * away, or already past.
 */
package amat.juragankontrakan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

import org.jetbrains.anko.doAsync

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        // Broadcast receivers run on the main thread, so the database query is moved into a
        // background task.
        doAsync {
            if (context != null) {
                context.database?.use {
                    var mCursor: Cursor?=null
                    context.database?.writableDatabase?.run {
                        mCursor = rawQuery(
                            "SELECT T.ID_TENANT,T.NAME_TENANT,T.DATE_OF_OUT,R.NAME_ROOM " +
                            "FROM TABLE_TENANT T,TABLE_ROOM R WHERE T.ID_ROOM= R.ID_ROOM " +
                            "AND T.STATUS='IN'",
                            null)
                    }
                    mCursor?.use {
                        val sdf = SimpleDateFormat("dd-MMM-yyyy")
                        val c = Calendar.getInstance()
                        // Formatting and then parsing drops the time of day, so 15:00 on 07-Mar
                        // becomes midnight and a 10-Mar move-out counts as 3 days.
                        var mToday = sdf.parse(sdf.format(c.time))

                        while (mCursor!!.moveToNext()){
                            // Column 2 is DATE_OF_OUT by the select order, and its stored text
                            // must match the dd-MMM-yyyy pattern or parse throws.
                            val mMoveOutDate: Date = sdf.parse(mCursor!!.getString(2))
                            val mDiffInMillis = mMoveOutDate.time - mToday.time
                            // Rounding to whole days absorbs a daylight-saving hour, so a move-out
                            // date 3 days away gives 3 and one 2 days past gives -2.
                            val mDiffInDays: String = Math.round(
                                mDiffInMillis.toDouble() / TimeUnit.DAYS.toMillis(1)
                            ).toString()

                            if(mDiffInDays.toInt() == 0){
                                MyUtil.sendNotif(context, "Hari Terakhir", mCursor!!.getString(1)+" Kamar "+mCursor!!.getString(3))
                            }else{
                                val i:Int=mDiffInDays.toInt()
                                // Example: a tenant with 5 days left fails this check and the
                                // negative check below, so no notification is sent.
                                if (1 <= i && i <= 4) {
                                    MyUtil.sendNotif(context, "Sisa $mDiffInDays Hari", mCursor!!.getString(1)+" Kamar "+mCursor!!.getString(3))
                                } else {
                                    if(mDiffInDays.toInt() < 0){
                                        MyUtil.sendNotif(context, "Lewat ${abs(mDiffInDays.toInt())} Hari", mCursor!!.getString(1)+" Kamar "+mCursor!!.getString(3))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


    }
}
