/*
 * Plants tenants with different days left and statuses, fires the scheduled daily alarm through
 * Robolectric's shadow alarm manager, and checks which notifications get posted. A second test
 * sends the boot broadcast and checks the repeating alarm that it registers. Both tests read
 * system services from the app context and use AppFlow helpers such as signUp, plantTenant and
 * waitFor.
 */
package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** J31: the daily move-out reminders and the alarm set again after boot. */
public class ReminderTest extends AppFlow {
    @Rule
    public final TestRule utc = inUtc();

    @Test
    public void dailyAlarmRemindsTenantsDueWithinFourDays() {
        signUp(); // sets the daily alarm
        // Dodi has five days left and is expected to get no notification, while Budi at four days
        // does, so four days is the inclusive edge of the window.
        plantTenant("Dodi", "IN", 5);
        plantTenant("Ani", "IN", 0);
        plantTenant("Budi", "IN", 4);
        // A negative count plants a tenant who is already overdue, so Citra at minus two is
        // expected as two days late.
        plantTenant("Citra", "IN", -2);
        // Eko is due today but has status OUT, so only IN tenants are expected to be reminded.
        plantTenant("Eko", "OUT", 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertNotNull(daily);
        alarms.fireAlarm(daily);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // Notifications may be posted after fireAlarm returns, so the test polls until all three
        // are there.
        waitFor(() -> notifications.size() == 3);

        // A sorted set makes the check independent of the order in which the notifications were
        // posted.
        Set<String> posted = new TreeSet<>();
        for (Notification n : notifications.getAllNotifications()) {
            posted.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertEquals(Set.of("Hari Terakhir: Ani Kamar K-Ani", "Sisa 4 Hari: Budi Kamar K-Budi",
                "Lewat 2 Hari: Citra Kamar K-Citra"), posted);
    }

    @Test
    public void bootSetsTheDailyAlarmAgain() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // No alarm exists before the broadcast, so the one found afterwards must come from the
        // boot handling.
        assertNull(alarms.peekNextScheduledAlarm());

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertNotNull(daily);
        assertEquals(AlarmManager.RTC_WAKEUP, daily.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        nine.set(Calendar.SECOND, 0);
        // The Calendar keeps the current milliseconds, so the expected 09:00:00 is off by up to
        // 999 ms. The 5000 ms tolerance covers that, and it still requires today's nine o'clock in
        // the default time zone rather than tomorrow's.
        assertTrue(Math.abs(daily.getTriggerAtMs() - nine.getTimeInMillis()) < 5000);
        // The alarm's PendingIntent must name AlarmReceiver as its component.
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
    }
}
