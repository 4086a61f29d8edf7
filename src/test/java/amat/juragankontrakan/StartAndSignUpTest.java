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
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** J1 start and first-run routing, J2 owner sign-up, J3 the first room type. */
public class StartAndSignUpTest extends AppFlow {

    @Test
    public void launcherRoutesByWhatTheDatabaseHolds() {
        // empty database: InfoAplikasiActivity (followed inside signUp), owner with only "Kosong": NewRoomTypeForm
        signUp();
        follow(launch(), NewRoomTypeForm.class);

        // with a room type: the Room tab, and the bottom navigation switches tabs
        MainActivity main = signUpWithRoomTypeAgain();
        assertTrue(shownFragment(main) instanceof RoomFragment);
        BottomNavigationView nav = main.findViewById(R.id.navigationView);
        nav.setSelectedItemId(R.id.navigation_tenant);
        idle();
        assertTrue(shownFragment(main) instanceof TenantFragment);
        nav.setSelectedItemId(R.id.navigation_trans);
        idle();
        assertTrue(shownFragment(main) instanceof TransactionFragment);
        nav.setSelectedItemId(R.id.navigation_other);
        idle();
        assertTrue(shownFragment(main) instanceof OtherFragment);
        nav.setSelectedItemId(R.id.navigation_room);
        idle();
        assertTrue(shownFragment(main) instanceof RoomFragment);
    }

    @Test
    public void signUpChecksEachFieldThenSavesOwnerKosongRowsAndAlarm() {
        InfoAplikasiActivity info = follow(launch(), InfoAplikasiActivity.class);
        click(info, R.id.button);
        NewOwnerActivity owner = follow(info, NewOwnerActivity.class);

        click(owner, R.id.button);
        assertError(owner, R.id.signup_input_name, R.string.err_msg_name_empty);
        type(owner, R.id.signup_input_name, "Bu Sari");
        click(owner, R.id.button);
        assertError(owner, R.id.signup_input_nohp, R.string.err_msg_phone_empty);
        type(owner, R.id.signup_input_nohp, "081234567890");
        click(owner, R.id.button);
        assertError(owner, R.id.signup_input_email, R.string.err_msg_email_empty);
        type(owner, R.id.signup_input_email, "bukan-email");
        click(owner, R.id.button);
        assertError(owner, R.id.signup_input_email, R.string.err_msg_email_invalid);
        type(owner, R.id.signup_input_email, "sari@contoh.id");
        click(owner, R.id.button);
        assertError(owner, R.id.signup_input_password, R.string.err_msg_password_empty);
        assertEquals(0, count("TABLE_OWNER"));
        assertNull(shadowOf(owner).getNextStartedActivity());

        type(owner, R.id.signup_input_password, PASSWORD);
        click(owner, R.id.button);
        waitFor(() -> count("TABLE_ROOM") == 1);
        follow(owner, NewRoomTypeForm.class);

        assertEquals("Bu Sari|sari@contoh.id|081234567890|" + PASSWORD + "|30",
                query("SELECT NAME_OWNER||'|'||EMAIL_OWNER||'|'||HP_OWNER||'|'||PASSWORD||'|'||BATAS"
                        + " FROM TABLE_OWNER WHERE ID_OWNER=1"));
        assertEquals("1", query("SELECT COUNT(*) FROM TABLE_OWNER WHERE KEY_SUPER_PASSWORD<>''"
                + " AND VALUE_SUPER_PASSWORD<>'' AND KEY_SUPER_PASSWORD<>VALUE_SUPER_PASSWORD"));
        assertEquals("Kosong", query("SELECT NAME_TYPE FROM TABLE_TYPE_ROOM WHERE ID_TYPE=0"));
        assertEquals("Kosong", query("SELECT NAME_TENANT FROM TABLE_TENANT WHERE ID_TENANT=0"));
        assertEquals("Kosong", query("SELECT NAME_ROOM FROM TABLE_ROOM WHERE ID_ROOM=0"));

        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("no daily alarm", alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firstRoomTypeNeedsNameFacilitiesAndAPrice() {
        NewRoomTypeForm form = signUp();
        click(form, R.id.button);
        assertError(form, R.id.input_name_type, R.string.err_msg_name_empty);
        type(form, R.id.input_name_type, "Standar");
        click(form, R.id.button);
        assertError(form, R.id.input_facilities_type, R.string.err_msg_facilities_empty);
        type(form, R.id.input_facilities_type, "Kasur, Lemari");
        click(form, R.id.button);
        assertTrue("no price Snackbar", shows(form.getWindow().getDecorView(), "Masukkan Harga !"));
        assertEquals(1, count("TABLE_TYPE_ROOM"));

        type(form, R.id.input_price_month, "1000000");
        click(form, R.id.button);
        follow(form, MainActivity.class);
        assertEquals("Standar|Kasur, Lemari|1000000",
                query("SELECT NAME_TYPE||'|'||FACILITIES||'|'||PRICE_MONTH FROM TABLE_TYPE_ROOM WHERE ID_TYPE<>0"));
    }

    /** Finishes the first room type on the NewRoomTypeForm that the launcher opened again. */
    private static MainActivity signUpWithRoomTypeAgain() {
        NewRoomTypeForm form = follow(launch(), NewRoomTypeForm.class);
        type(form, R.id.input_name_type, "Standar");
        type(form, R.id.input_facilities_type, "Kasur");
        type(form, R.id.input_price_day, "50000");
        click(form, R.id.button);
        follow(form, MainActivity.class);
        MainActivity main = launch();
        assertNull("launcher left the main screen", shadowOf(main).getNextStartedActivity());
        return main;
    }

    private static Object shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void assertError(Activity activity, int field, int message) {
        CharSequence error = ((TextView) activity.findViewById(field)).getError();
        assertEquals(activity.getString(message), error == null ? null : error.toString());
    }

    /** Whether a TextView under view shows text, e.g. a Snackbar's message. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
