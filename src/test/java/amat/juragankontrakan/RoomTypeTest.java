/*
 * Walks the room type screens: listing, editing and adding types from the Other tab, and adding a
 * type from the room form so that it appears in that form's spinner. Screens that must be resumed
 * later are opened with followKept. Calling pause, then resume, then idle makes them reload after
 * a form closes.
 */
package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.RoomFormActivity;
import amat.juragankontrakan.activity.RoomTypeForm;
import android.widget.Spinner;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J9: the room type list, adding and editing a type, and the link from the room form. */
public class RoomTypeTest extends AppFlow {

    @Test
    public void listEditAndAddRoomTypes() {
        MainActivity main = signUpWithRoomType();
        tab(main, R.id.navigation_other);
        click(main, R.id.menuTipe);
        ActivityController<RoomTypeList> list = followKept(main, RoomTypeList.class);
        // After signUpWithRoomType, Standar is the only row expected in the list.
        assertEquals(Arrays.asList("Standar"), texts(list.get(), R.id.listroomtype, R.id.name));

        // edit: the row opens the form filled in; the same row is updated
        String id = query("SELECT ID_TYPE FROM TABLE_TYPE_ROOM WHERE NAME_TYPE='Standar'");
        row(list.get(), R.id.listroomtype, 0).performClick();
        RoomTypeForm edit = follow(list.get(), RoomTypeForm.class);
        assertEquals("Kasur, Lemari", text(edit, R.id.input_facilities_type));
        type(edit, R.id.input_name_type, "Standar AC");
        type(edit, R.id.input_price_month, "1200000");
        click(edit, R.id.buttonSave);
        assertTrue(edit.isFinishing());
        // Only the name and month price were typed, so the day price 50000 and year price 11000000
        // are expected to stay as they were.
        assertEquals("Standar AC|50000|1200000|11000000", query("SELECT NAME_TYPE||'|'||PRICE_DAY||'|'||PRICE_MONTH||'|'||PRICE_YEAR"
                + " FROM TABLE_TYPE_ROOM WHERE ID_TYPE=?", id));

        // add: each empty field is refused with its message, then a new row is written
        click(list.get(), R.id.imageViewAdd);
        RoomTypeForm add = follow(list.get(), RoomTypeForm.class);
        // The typed name "melati" is expected to be stored as "Melati", as the query below shows.
        assertTypeNeedsNameFacilitiesAndPrice(add, R.id.buttonSave, "melati", "Kipas");
        // The count is still two after the refusals, so no partial row was written.
        assertEquals(2, count("TABLE_TYPE_ROOM"));
        type(add, R.id.input_price_week, "250000");
        click(add, R.id.buttonSave);
        assertTrue(add.isFinishing());
        assertEquals("Kipas|250000", query("SELECT FACILITIES||'|'||PRICE_WEEK FROM TABLE_TYPE_ROOM WHERE NAME_TYPE='Melati'"));

        list.pause().resume();
        idle();
        // After resuming, the list is expected to hold Melati before Standar AC.
        assertEquals(Arrays.asList("Melati", "Standar AC"), texts(list.get(), R.id.listroomtype, R.id.name));
    }

    @Test
    public void roomFormLinkAddsARoomTypeToItsSpinner() {
        MainActivity main = signUpWithRoomType();
        click(main, R.id.fabAdd);
        ActivityController<RoomFormActivity> room = followKept(main, RoomFormActivity.class);
        // The spinner has two entries before the link is used, so Mawar is then expected at index
        // 2.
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
}
