/*
 * Schedules a roughly daily wake-up alarm, starting at 09:00 today, that broadcasts to
 * AlarmReceiver.
 */
package amat.juragankontrakan

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.util.Calendar

class AlarmSetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // If 09:00 has already passed today, the first trigger time lies in the past.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 9)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val alarmIntent = Intent(context, AlarmReceiver::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each receipt of
        // this broadcast replaces the earlier alarm instead of adding another.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY, pendingIntent
        )
    }
}
