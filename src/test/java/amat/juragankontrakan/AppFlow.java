package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.IncomeDialogActivity;
import amat.juragankontrakan.activity.InfoAplikasiActivity;
import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.NewOwnerActivity;
import amat.juragankontrakan.activity.NewRoomTypeForm;
import amat.juragankontrakan.activity.RoomFormActivity;
import amat.juragankontrakan.activity.RoomRenovActivity;
import amat.juragankontrakan.activity.TenantInFormActivity;
import amat.juragankontrakan.infoserver.InfoServer;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.IOException;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the job tests share: the app started from its launcher and driven through its own screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    /**
     * One password for sign-up and for every password prompt, so the helpers stay in step when it
     * changes.
     */
    protected static final String PASSWORD = "rahasia1";
    /** Positions of the rates in the check-in form's spinnerBayar. */
    protected static final int DAY = 0, WEEK = 1, MONTH = 2;

    /** The info cards' stand-in server, which the "info_url" setting points at in every test. */
    protected InfoServer infoServer;

    @Before
    public void pointInfoCardsAtStandIn() throws IOException {
        // The path is relative to the working directory of the test run.
        infoServer = InfoServer.start(new File("stubs/infoserver/info.json"));
        // commit rather than apply, so the setting is written before the test launches anything
        // that reads it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("info_url", infoServer.url()).commit();
    }

    @After
    public void closeInfoServer() {
        // Runs after every test, so each test gets its own server.
        infoServer.close();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is posted to the main thread, as often as needed for background tasks to finish. */
    protected static void idle() {
        // Runs only work already posted to the main looper. Background threads run on their own,
        // which is why waitFor also sleeps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier done) {
        // At most 200 rounds of 25 ms each, so a little over 5 s before the timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle, so UI work posted by a task that just finished has run before the check.
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and becomes visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The launcher activity that the manifest names, started as a phone's launcher starts it. */
    protected static MainActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(MainActivity.class, intent);
    }

    /** Follows the Intent that the activity started last, and checks where it goes. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        return followKept(from, type).get();
    }

    /** Like follow(), but keeps the controller so the screen can be resumed after a form closes. */
    protected static <T extends Activity> ActivityController<T> followKept(Activity from, Class<T> type) {
        // getNextStartedActivity removes the Intent from the queue, so a second call sees the one
        // started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        // Needs an explicit Intent; an implicit one has no component and fails here.
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when no click listener is set, so an unwired button fails
        // here.
        assertTrue(view.performClick());
        idle();
    }

    /** The text of the view with this id under parent. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Whether a TextView of the activity's window shows text, e.g. a Snackbar's message. */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // contentEquals also matches styled text such as a Snackbar's Spannable.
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

    /** Checks the error that the field shows. */
    protected static void assertError(Activity activity, int field, int message) {
        CharSequence error = ((TextView) activity.findViewById(field)).getError();
        // A field with no error compares as null, so the failure shows the expected message
        // against null.
        assertEquals(activity.getString(message), error == null ? null : error.toString());
    }

    /** J3 and J9: saving a room type form refuses an empty name, then empty facilities, each with its message, then no price (a Snackbar). */
    protected static void assertTypeNeedsNameFacilitiesAndPrice(Activity form, int save, String name, String facilities) {
        // The form stops at the first empty field, so each click has to fill one more field before
        // the next check.
        click(form, save);
        assertError(form, R.id.input_name_type, R.string.err_msg_name_empty);
        type(form, R.id.input_name_type, name);
        click(form, save);
        assertError(form, R.id.input_facilities_type, R.string.err_msg_facilities_empty);
        type(form, R.id.input_facilities_type, facilities);
        click(form, save);
        assertTrue("no price Snackbar", shows(form, "Masukkan Harga !"));
    }

    protected static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    /** Selects a tab of the bottom navigation; selecting the shown one builds it afresh. */
    protected static void tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(item);
        idle();
    }

    /** The list measured and laid out on a 1080x1920 screen, so that its rows are bound. */
    protected static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // Rows exist only after a layout. Rows that do not fit in 1920 px stay unbound, and row()
        // then fails with "no row".
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The row view at the adapter position of the list. */
    protected static View row(Activity activity, int list, int position) {
        RecyclerView.ViewHolder holder = list(activity, list).findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The texts of the view id in the list's rows, in order. */
    protected static List<String> texts(Activity activity, int list, int id) {
        List<String> texts = new ArrayList<>();
        int rows = list(activity, list).getAdapter().getItemCount();
        for (int i = 0; i < rows; i++) {
            texts.add(text(row(activity, list, i), id));
        }
        return texts;
    }

    /** The row of the list whose R.id.name shows name. */
    protected static View rowNamed(Activity activity, int list, String name) {
        // With duplicate names, the first row wins.
        int i = texts(activity, list, R.id.name).indexOf(name);
        assertTrue("no row " + name, i >= 0);
        return row(activity, list, i);
    }

    /** The row of a room in the Room tab's list. */
    protected static View roomRow(MainActivity main, String name) {
        return rowNamed(main, R.id.listroom, name);
    }

    /** Presses a button of the AlertDialog shown last. */
    protected static void press(int button) {
        // Fails with a NullPointerException if no dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Types text into the R.id.editText of the AlertDialog shown last (the password dialog) and presses OK. */
    protected static void answer(String text) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText)).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Today moved by amount of the Calendar field, as the app writes dates. */
    protected static String date(int field, int amount) {
        Calendar day = Calendar.getInstance();
        // add rolls over month and year boundaries, so -3 days near the start of a month lands in
        // the previous month.
        day.add(field, amount);
        // Uses the default locale for the month abbreviation; it has to produce the same text as
        // the app under test.
        return new SimpleDateFormat("dd-MMM-yyyy").format(day.getTime());
    }

    /** Days left are whole days between midnights: as a @Rule, runs the test in UTC, a zone without daylight saving. */
    protected static TestRule inUtc() {
        return new ExternalResource() {
            private TimeZone zone;

            @Override
            protected void before() {
                // The previous zone is saved and restored in after(), so other tests keep the
                // JVM's own zone.
                zone = TimeZone.getDefault();
                TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            }

            @Override
            protected void after() {
                TimeZone.setDefault(zone);
            }
        };
    }

    /** The package's activity opens links of the scheme, as WhatsApp (com.whatsapp, https) or an SMS app does. */
    protected static void handles(String pkg, String scheme) {
        // Any activity name works; only the package and the filter are matched.
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The activity has to be registered before a filter can be attached to it.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** WhatsApp on the phone, so that the app hands its wa.me links on. */
    protected static void whatsAppInstalled() {
        handles("com.whatsapp", "https");
    }

    /** The WhatsApp Intent the activity (or its background task) sent. */
    protected static Intent whatsApp(Activity from) {
        // The Intent may come from a background task, so it is peeked at until it appears, then
        // taken.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        return intent;
    }

    protected static SQLiteDatabase db() {
        return MyDatabaseOpenHelper.Companion.getInstance(app()).getWritableDatabase();
    }

    /** The first column of the first row, or null with no row; inside use, as background tasks may close the database. */
    protected static String query(String sql, String... args) {
        // use opens and closes the helper's database around the query, like the app's own code
        // does.
        return MyDatabaseOpenHelper.Companion.getInstance(app()).use(db -> {
            try (Cursor cursor = db.rawQuery(sql, args)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        });
    }

    protected static int count(String table) {
        // COUNT comes back as a string through query and is parsed here.
        return Integer.parseInt(query("SELECT COUNT(*) FROM " + table));
    }

    /** J2 as a user does it: the launcher on an empty database, then the sign-up form. */
    protected static NewRoomTypeForm signUp() {
        InfoAplikasiActivity info = follow(launch(), InfoAplikasiActivity.class);
        click(info, R.id.button);
        NewOwnerActivity owner = follow(info, NewOwnerActivity.class);
        type(owner, R.id.signup_input_name, "Bu Sari");
        type(owner, R.id.signup_input_nohp, "081234567890");
        type(owner, R.id.signup_input_email, "sari@contoh.id");
        type(owner, R.id.signup_input_password, PASSWORD);
        click(owner, R.id.button);
        // Sign-up saves in the background; the test continues only once TABLE_ROOM holds exactly
        // one row.
        waitFor(() -> count("TABLE_ROOM") == 1);
        return follow(owner, NewRoomTypeForm.class);
    }

    /** J2 and J3: an owner with one room type "Standar", then the main screen. */
    protected static MainActivity signUpWithRoomType() {
        NewRoomTypeForm form = signUp();
        type(form, R.id.input_name_type, "Standar");
        type(form, R.id.input_facilities_type, "Kasur, Lemari");
        type(form, R.id.input_price_day, "50000");
        type(form, R.id.input_price_week, "300000");
        type(form, R.id.input_price_month, "1000000");
        type(form, R.id.input_price_3month, "2900000");
        type(form, R.id.input_price_6month, "5700000");
        type(form, R.id.input_price_year, "11000000");
        click(form, R.id.button);
        return follow(form, MainActivity.class);
    }

    /** J6 through the Room tab FAB: a room of type "Standar" named name; the Room tab then lists it. */
    protected static void addRoom(MainActivity main, String name) {
        tab(main, R.id.navigation_room);
        click(main, R.id.fabAdd);
        RoomFormActivity form = follow(main, RoomFormActivity.class);
        type(form, R.id.input_name_room, name);
        select(form, R.id.spinnerTypeRoom, 1); // 0 is "Kosong"
        click(form, R.id.button);
        // The form finishes only when the save was accepted.
        assertTrue(form.isFinishing());
        // Selecting the tab again rebuilds the list, so the new room is shown.
        tab(main, R.id.navigation_room);
    }

    /** J2, J3, J6 and J10: Budi staying in the room A1 at the rate; the main screen on the Room tab. */
    protected static MainActivity budiInA1(int rate) {
        MainActivity main = signUpWithRoomType();
        addRoom(main, "A1");
        checkIn(main, "A1", "Budi", rate);
        return main;
    }

    /** J10 from the status icon of the Siap room: the tenant (phone 081211112222) at the rate, paid in cash; the Room tab then shows it. */
    protected static void checkIn(MainActivity main, String room, String name, int rate) {
        tab(main, R.id.navigation_room);
        TenantInFormActivity form = openCheckIn(main, room);
        fillTenant(form, name, "081211112222", rate);
        payCash(form);
        tab(main, R.id.navigation_room);
    }

    protected static TenantInFormActivity openCheckIn(MainActivity main, String room) {
        assertTrue(roomRow(main, room).findViewById(R.id.imvstatus).performClick());
        return follow(main, TenantInFormActivity.class);
    }

    protected static void fillTenant(TenantInFormActivity form, String name, String phone, int rate) {
        type(form, R.id.no_id, "3201");
        type(form, R.id.name_tenant, name);
        type(form, R.id.address, "Jl. Mawar 1");
        type(form, R.id.no_phone, phone);
        select(form, R.id.spinnerBayar, rate);
    }

    /** Enough cash, then saved with the owner's password and no WhatsApp receipt. */
    protected static void payCash(TenantInFormActivity form) {
        // 20000000 covers every rate of "Standar", the highest being 11000000 a year.
        type(form, R.id.cash, "20000000");
        confirmCheckIn(form, PASSWORD, false);
        assertEquals("Check IN Berhasil", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    /** The check action, then the password in the alert_tenant_in dialog, WhatsApp receipt on or off. */
    protected static void confirmCheckIn(TenantInFormActivity form, String password, boolean whatsApp) {
        shadowOf(form).clickMenuItem(R.id.action_check);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ed_password)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.cb_wa)).setChecked(whatsApp);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** A tenant as an earlier check-in (IN, in room "K-name") or check-out (OUT) left it. */
    protected static void plantTenant(String name, String status, int daysLeft) {
        ContentValues tenant = new ContentValues();
        tenant.put("NAME_TENANT", name);
        // Values are derived from the name. NO_HP uses only its length, so "Ani" gives "08120003",
        // and names of equal length share a number.
        tenant.put("NO_KTP", "32" + name);
        tenant.put("ADDRESS_KTP", "Jl. " + name);
        tenant.put("NO_HP", "0812000" + name.length());
        tenant.put("STATUS", status);
        tenant.put("ADDITIONAL_COST", 0);
        // Entry is 30 days before check-out; with daysLeft 5, entry is 25 days ago and check-out
        // is 5 days ahead.
        tenant.put("DATE_OF_ENTRY", date(Calendar.DAY_OF_MONTH, daysLeft - 30));
        tenant.put("DATE_OF_OUT", date(Calendar.DAY_OF_MONTH, daysLeft));
        // 0 until the room exists; only IN tenants get a real room id below.
        tenant.put("ID_ROOM", 0);
        long id = db().insert("TABLE_TENANT", null, tenant);
        if (status.equals("IN")) {
            ContentValues room = new ContentValues();
            room.put("NAME_ROOM", "K-" + name);
            room.put("STATUS", "Terisi");
            // Needs the "Standar" type from signUpWithRoomType; without it the value is null.
            room.put("ID_TYPE", query("SELECT ID_TYPE FROM TABLE_TYPE_ROOM WHERE NAME_TYPE='Standar'"));
            room.put("ID_TENANT", id);
            // The room is inserted while the arguments are built, before the UPDATE runs. This
            // links the tenant and the room to each other.
            db().execSQL("UPDATE TABLE_TENANT SET ID_ROOM=? WHERE ID_TENANT=?",
                    new Object[] {db().insert("TABLE_ROOM", null, room), id});
        }
    }

    /** J21 through the Trans tab's income button, with the owner's password. */
    protected static void recordIncome(MainActivity main, String amount, String desc) {
        click(main, R.id.fabIncome);
        IncomeDialogActivity income = follow(main, IncomeDialogActivity.class);
        type(income, R.id.editTextJumlah, amount);
        type(income, R.id.editTextDesc, desc);
        type(income, R.id.editTextPassword, PASSWORD);
        click(income, R.id.buttonOk);
        // The dialog finishes only when the amount and password were accepted.
        assertTrue(income.isFinishing());
    }

    /** J22 through the Trans tab's spend button, with the owner's password. */
    protected static void recordSpend(MainActivity main, String amount, String desc) {
        click(main, R.id.fabAdd);
        RoomRenovActivity spend = follow(main, RoomRenovActivity.class);
        type(spend, R.id.biaya, amount);
        type(spend, R.id.desc, desc);
        type(spend, R.id.password, PASSWORD);
        click(spend, R.id.buttonOk);
        assertTrue(spend.isFinishing());
    }
}
