/*
 * Drives the app's first run through Robolectric: which screen the launcher opens for an empty
 * database, for an owner whose only room type is "Kosong", and for an owner with a real room type.
 * It then checks the owner sign-up form field by field, what a successful sign-up writes and
 * schedules, and the first room-type form. Results are read back with SQL on the app's tables, so
 * the assertions depend on their column names and on the placeholder rows with id 0.
 */
package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.InfoAplikasiActivity;
import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.NewOwnerActivity;
import amat.juragankontrakan.activity.NewRoomTypeForm;
import amat.juragankontrakan.fragment.OtherFragment;
import amat.juragankontrakan.fragment.RoomFragment;
import amat.juragankontrakan.fragment.TenantFragment;
import amat.juragankontrakan.fragment.TransactionFragment;
import android.app.AlarmManager;
import android.content.Context;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** J1 start and first-run routing, J2 owner sign-up, J3 the first room type. */
public class StartAndSignUpTest extends AppFlow {

    @Test
    public void launcherRoutesByWhatTheDatabaseHolds() {
        // empty database: InfoAplikasiActivity (followed inside signUp), owner with only "Kosong": NewRoomTypeForm
        signUp();
        // signUp leaves the owner with only the "Kosong" type, so launching again must reopen
        // NewRoomTypeForm rather than the main screen.
        follow(launch(), NewRoomTypeForm.class);

        // with a room type: the Room tab, and the bottom navigation switches tabs
        MainActivity main = signUpWithRoomTypeAgain();
        assertTrue(shownFragment(main) instanceof RoomFragment);
        // The two arrays are paired by index: tapping tabs[i] must show fragments[i]. Room comes
        // last, so the loop also checks coming back to the tab the screen opened on.
        int[] tabs = {R.id.navigation_tenant, R.id.navigation_trans, R.id.navigation_other, R.id.navigation_room};
        Class<?>[] fragments = {TenantFragment.class, TransactionFragment.class, OtherFragment.class, RoomFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tab(main, tabs[i]);
            // The fragment's simple name is the failure message, so a failure names the tab that
            // showed the wrong screen.
            assertTrue(fragments[i].getSimpleName(), fragments[i].isInstance(shownFragment(main)));
        }
    }

    @Test
    public void signUpChecksEachFieldThenSavesOwnerKosongRowsAndAlarm() {
        // On an empty database the launcher lands on InfoAplikasiActivity, whose button leads to
        // the owner form.
        InfoAplikasiActivity info = follow(launch(), InfoAplikasiActivity.class);
        click(info, R.id.button);
        NewOwnerActivity owner = follow(info, NewOwnerActivity.class);

        // each empty or invalid field is refused with its message, in the form's order
        int[][] refused = {{R.id.signup_input_name, R.string.err_msg_name_empty},
                {R.id.signup_input_nohp, R.string.err_msg_phone_empty}, {R.id.signup_input_email, R.string.err_msg_email_empty},
                {R.id.signup_input_email, R.string.err_msg_email_invalid}, {R.id.signup_input_password, R.string.err_msg_password_empty}};
        // typed[i] goes into the field that refused[i] names, after that refusal is checked, so
        // the next click reaches the next check. For example, round 2 refuses the empty email and
        // types "bukan-email", then round 3 refuses that as invalid before the valid address is
        // typed.
        String[] typed = {"Bu Sari", "081234567890", "bukan-email", "sari@contoh.id", PASSWORD};
        for (int i = 0; i < refused.length; i++) {
            click(owner, R.id.button);
            assertError(owner, refused[i][0], refused[i][1]);
            type(owner, refused[i][0], typed[i]);
        }
        // After five refusals no owner is stored and no screen has been started.
        assertEquals(0, count("TABLE_OWNER"));
        assertNull(shadowOf(owner).getNextStartedActivity());

        click(owner, R.id.button);
        // The save completes off the click, so the test polls until the single placeholder room
        // row exists before following to the next form.
        waitFor(() -> count("TABLE_ROOM") == 1);
        follow(owner, NewRoomTypeForm.class);

        // Joining the columns with '|' compares the whole owner row in one string: the typed
        // values plus a BATAS of 30, under id 1.
        assertEquals("Bu Sari|sari@contoh.id|081234567890|" + PASSWORD + "|30",
                query("SELECT NAME_OWNER||'|'||EMAIL_OWNER||'|'||HP_OWNER||'|'||PASSWORD||'|'||BATAS"
                        + " FROM TABLE_OWNER WHERE ID_OWNER=1"));
        // Only checks that both super-password fields are filled and differ from each other, not
        // what they hold.
        assertEquals("1", query("SELECT COUNT(*) FROM TABLE_OWNER WHERE KEY_SUPER_PASSWORD<>''"
                + " AND VALUE_SUPER_PASSWORD<>'' AND KEY_SUPER_PASSWORD<>VALUE_SUPER_PASSWORD"));
        // Each of the three tables gets a "Kosong" row with id 0; later queries exclude id 0 to
        // reach real rows.
        assertEquals("Kosong", query("SELECT NAME_TYPE FROM TABLE_TYPE_ROOM WHERE ID_TYPE=0"));
        assertEquals("Kosong", query("SELECT NAME_TENANT FROM TABLE_TENANT WHERE ID_TENANT=0"));
        assertEquals("Kosong", query("SELECT NAME_ROOM FROM TABLE_ROOM WHERE ID_ROOM=0"));

        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Sign-up must leave a daily RTC_WAKEUP alarm for 09:00 local time that is delivered to
        // AlarmReceiver.
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("no daily alarm", alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The PendingIntent's saved intent names the receiver class the alarm will reach.
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firstRoomTypeNeedsNameFacilitiesAndAPrice() {
        NewRoomTypeForm form = signUp();
        // The helper fills in the name and facilities but no price, so the count of 1 shows that
        // only the "Kosong" type is stored.
        assertTypeNeedsNameFacilitiesAndPrice(form, R.id.button, "Standar", "Kasur, Lemari");
        assertEquals(1, count("TABLE_TYPE_ROOM"));

        // A monthly price alone completes the form, and it is saved as plain digits.
        type(form, R.id.input_price_month, "1000000");
        click(form, R.id.button);
        follow(form, MainActivity.class);
        assertEquals("Standar|Kasur, Lemari|1000000",
                query("SELECT NAME_TYPE||'|'||FACILITIES||'|'||PRICE_MONTH FROM TABLE_TYPE_ROOM WHERE ID_TYPE<>0"));
    }

    /** Finishes the first room type on the NewRoomTypeForm that the launcher opened again. */
    private static MainActivity signUpWithRoomTypeAgain() {
        // Called after signUp, so the launcher reopens NewRoomTypeForm; a daily price is enough to
        // save the type.
        NewRoomTypeForm form = follow(launch(), NewRoomTypeForm.class);
        type(form, R.id.input_name_type, "Standar");
        type(form, R.id.input_facilities_type, "Kasur");
        type(form, R.id.input_price_day, "50000");
        click(form, R.id.button);
        follow(form, MainActivity.class);
        MainActivity main = launch();
        // With a real type stored, launching again must keep MainActivity on screen and start
        // nothing.
        assertNull("launcher left the main screen", shadowOf(main).getNextStartedActivity());
        return main;
    }

    private static Object shownFragment(MainActivity main) {
        // The fragment currently held in R.id.container is the tab that is shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void aPriceAboveTwoBillionIsFormattedAsTyped() {
        NewRoomTypeForm form = signUp();
        // 3000000000 is above Integer.MAX_VALUE (2147483647), yet the field shows it grouped with
        // dots exactly as typed.
        type(form, R.id.input_price_year, "3000000000");
        assertEquals("3.000.000.000", text(form, R.id.input_price_year));
    }
}
