package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** J31: the daily move-out reminders and the alarm set again after boot. */
public class ReminderTest extends AppFlow {
    private TimeZone zone;

    /** Days left are whole days between midnights; a zone without daylight saving keeps them whole. */
    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dailyAlarmRemindsTenantsDueWithinFourDays() {
        signUp(); // sets the daily alarm
        plantTenant("Dodi", "IN", 5);
        plantTenant("Ani", "IN", 0);
        plantTenant("Budi", "IN", 4);
        plantTenant("Citra", "IN", -2);
        plantTenant("Eko", "OUT", 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertNotNull(daily);
        alarms.fireAlarm(daily);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() == 3);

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
        assertTrue(Math.abs(daily.getTriggerAtMs() - nine.getTimeInMillis()) < 5000);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
    }

    /** A tenant as an earlier check-in (IN, in room "K-name") or check-out (OUT) left it. */
    private static void plantTenant(String name, String status, int daysLeft) {
        Calendar out = Calendar.getInstance();
        out.add(Calendar.DAY_OF_MONTH, daysLeft);
        ContentValues tenant = new ContentValues();
        tenant.put("NAME_TENANT", name);
        tenant.put("STATUS", status);
        tenant.put("DATE_OF_OUT", new SimpleDateFormat("dd-MMM-yyyy").format(out.getTime()));
        tenant.put("ID_ROOM", 0);
        long id = db().insert("TABLE_TENANT", null, tenant);
        if (status.equals("IN")) {
            ContentValues room = new ContentValues();
            room.put("NAME_ROOM", "K-" + name);
            room.put("STATUS", "Terisi");
            room.put("ID_TENANT", id);
            db().execSQL("UPDATE TABLE_TENANT SET ID_ROOM=? WHERE ID_TENANT=?",
                    new Object[] {db().insert("TABLE_ROOM", null, room), id});
        }
    }
}
