/*
 * Wraps the system NotificationManager. The constructor registers the channel before any post, and
 * both public methods start from the same builder (info icon, title, text, auto-cancel). Every
 * post goes through notify, which takes its id from a counter shared by all instances.
 */
package amat.juragankontrakan

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import java.util.concurrent.atomic.AtomicInteger

/**
 * Posts the move-out reminders of MyUtil.sendNotif on its own channel; each call posts a new
 * notification, so every tenant due gets one.
 */
class NotificationHelper(private val context: Context) {
    companion object {
        const val CHANNEL_ID = "juragankontrakan_reminder"
        /**
         * Shared by every instance and thread. incrementAndGet hands out 1, 2, 3 and so on, so no
         * post replaces an earlier one while the process lives.
         */
        private val lastId = AtomicInteger()
    }

    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification is only shown on a registered channel, so the channel is
            // created here in the constructor, ahead of any post.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
    }

    fun createNotification(title: String, body: String) {
        notify(builder(title, body))
    }

    fun createNotification2(title: String, summary: String, body: String) {
        notify(builder(title, body).setStyle(NotificationCompat.BigTextStyle().bigText(body).setSummaryText(summary)))
    }

    private fun builder(title: String, body: String): NotificationCompat.Builder =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)

    private fun notify(builder: NotificationCompat.Builder) {
        manager.notify(lastId.incrementAndGet(), builder.build())
    }
}
