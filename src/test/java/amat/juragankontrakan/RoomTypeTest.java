package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.RoomFormActivity;
import amat.juragankontrakan.activity.RoomTypeForm;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J9: the room type list, adding and editing a type, and the link from the room form. */
public class RoomTypeTest extends AppFlow {

    @Test
    public void listEditAndAddRoomTypes() {
        MainActivity main = signUpWithRoomType();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_other);
        idle();
        click(main, R.id.menuTipe);
        ActivityController<RoomTypeList> list = followKept(main, RoomTypeList.class);
        assertEquals("Standar", rowNames(list.get()));

        // edit: the row opens the form filled in; the same row is updated
        String id = query("SELECT ID_TYPE FROM TABLE_TYPE_ROOM WHERE NAME_TYPE='Standar'");
        row(list.get(), 0).performClick();
        RoomTypeForm edit = follow(list.get(), RoomTypeForm.class);
        assertEquals("Kasur, Lemari", ((TextView) edit.findViewById(R.id.input_facilities_type)).getText().toString());
        type(edit, R.id.input_name_type, "Standar AC");
        type(edit, R.id.input_price_month, "1200000");
        click(edit, R.id.buttonSave);
        assertTrue(edit.isFinishing());
        assertEquals("Standar AC|50000|1200000|11000000", query("SELECT NAME_TYPE||'|'||PRICE_DAY||'|'||PRICE_MONTH||'|'||PRICE_YEAR"
                + " FROM TABLE_TYPE_ROOM WHERE ID_TYPE=?", id));

        // add: each empty field is refused with its message, then a new row is written
        click(list.get(), R.id.imageViewAdd);
        RoomTypeForm add = follow(list.get(), RoomTypeForm.class);
        click(add, R.id.buttonSave);
        assertEquals(add.getString(R.string.err_msg_name_empty), errorOf(add, R.id.input_name_type));
        type(add, R.id.input_name_type, "melati");
        click(add, R.id.buttonSave);
        assertEquals(add.getString(R.string.err_msg_facilities_empty), errorOf(add, R.id.input_facilities_type));
        type(add, R.id.input_facilities_type, "Kipas");
        click(add, R.id.buttonSave);
        assertTrue("no price Snackbar", StartAndSignUpTest.shows(add.getWindow().getDecorView(), "Masukkan Harga !"));
        assertEquals(2, count("TABLE_TYPE_ROOM"));
        type(add, R.id.input_price_week, "250000");
        click(add, R.id.buttonSave);
        assertTrue(add.isFinishing());
        assertEquals("Kipas|250000", query("SELECT FACILITIES||'|'||PRICE_WEEK FROM TABLE_TYPE_ROOM WHERE NAME_TYPE='Melati'"));

        list.pause().resume();
        idle();
        assertEquals("Melati,Standar AC", rowNames(list.get()));
    }

    @Test
    public void roomFormLinkAddsARoomTypeToItsSpinner() {
        MainActivity main = signUpWithRoomType();
        click(main, R.id.fabAdd);
        ActivityController<RoomFormActivity> room = followKept(main, RoomFormActivity.class);
        assertEquals(2, ((Spinner) room.get().findViewById(R.id.spinnerTypeRoom)).getAdapter().getCount());

        click(room.get(), R.id.newRoomType);
        RoomTypeForm form = follow(room.get(), RoomTypeForm.class);
        type(form, R.id.input_name_type, "Mawar");
        type(form, R.id.input_facilities_type, "Kasur");
        type(form, R.id.input_price_day, "60000");
        click(form, R.id.buttonSave);
        assertTrue(form.isFinishing());
        assertEquals("60000", query("SELECT PRICE_DAY FROM TABLE_TYPE_ROOM WHERE NAME_TYPE='Mawar'"));

        room.pause().resume();
        idle();
        Spinner spinner = room.get().findViewById(R.id.spinnerTypeRoom);
        assertEquals("Mawar", spinner.getAdapter().getItem(2));
    }

    /** Like follow(), but keeps the controller so the screen can be resumed after a form closes. */
    private static <T extends Activity> ActivityController<T> followKept(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }

    private static View row(RoomTypeList list, int position) {
        RecyclerView rv = list.findViewById(R.id.listroomtype);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowNames(RoomTypeList list) {
        int rows = ((RecyclerView) list.findViewById(R.id.listroomtype)).getAdapter().getItemCount();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            names.append(i > 0 ? "," : "").append(((TextView) row(list, i).findViewById(R.id.name)).getText());
        }
        return names.toString();
    }

    private static String errorOf(Activity activity, int field) {
        CharSequence error = ((TextView) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }
}
