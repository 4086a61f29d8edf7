package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.InfoAplikasiActivity;
import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.NewOwnerActivity;
import amat.juragankontrakan.activity.NewRoomTypeForm;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the job tests share: the app started from its launcher and driven through its own screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    protected static final String PASSWORD = "rahasia1";

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is posted to the main thread, as often as needed for background tasks to finish. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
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
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        idle();
    }

    protected static SQLiteDatabase db() {
        return MyDatabaseOpenHelper.Companion.getInstance(app()).getWritableDatabase();
    }

    /** The first column of the first row, or null with no row; inside use, as background tasks may close the database. */
    protected static String query(String sql, String... args) {
        return MyDatabaseOpenHelper.Companion.getInstance(app()).use(db -> {
            try (Cursor cursor = db.rawQuery(sql, args)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        });
    }

    protected static int count(String table) {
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
}
