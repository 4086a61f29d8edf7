package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.RoomFormActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J5 to J8: the Room tab, its filters, and the room form. */
public class RoomsTest extends AppFlow {
    /**
     * Kept by home() so that backHome() can resume the same screen.
     */
    private ActivityController<MainActivity> home;

    /** J5: each chip lists the rooms in its state and shows its count. */
    @Test
    public void filtersListRoomsByState() {
        signUpWithRoomType();
        plantRoom("A1", "Siap", 0);
        // B1's tenant is due in 1 day, which is inside "Jatuh Tempo". B2's 30 days is not.
        plantRoom("B1", "Terisi", plantTenant("Budi", 1));
        plantRoom("B2", "Terisi", plantTenant("Citra", 30));
        plantRoom("C1", "Perbaikan", 0);
        plantRoom("D1", "Arsip", 0);
        MainActivity main = home();

        // "Semua" leaves out the archived D1, so it counts 4.
        assertEquals(Arrays.asList("A1", "B1", "B2", "C1"), rooms(main));
        assertEquals(Arrays.asList("Semua (4)", "Terisi (2)", "Jatuh Tempo (1)", "Kosong (1)",
                "Renovasi (1)", "Arsip (1)"), texts(main, R.id.listfilterroom, R.id.name));
        // The last chip goes back to "Semua", so the full list shows again.
        String[][] chips = {{"Terisi (2)", "B1", "B2"}, {"Jatuh Tempo (1)", "B1"}, {"Kosong (1)", "A1"},
                {"Renovasi (1)", "C1"}, {"Arsip (1)", "D1"}, {"Semua (4)", "A1", "B1", "B2", "C1"}};
        for (String[] chip : chips) {
            chip(main, chip[0]);
            assertEquals(chip[0], Arrays.asList(Arrays.copyOfRange(chip, 1, chip.length)), rooms(main));
        }
    }

    /**
     * J6: the FAB opens the room form; "Kosong" as type is refused, a real type saves a Siap room.
     * The FAB's other branch (no type yet: RoomTypeForm) can't be reached: MainActivity sends an
     * owner with only "Kosong" to NewRoomTypeForm, and no screen deletes a type.
     */
    @Test
    public void addRoom() {
        signUpWithRoomType();
        MainActivity main = home();
        click(main, R.id.fabAdd);
        RoomFormActivity form = follow(main, RoomFormActivity.class);
        type(form, R.id.input_name_room, "melati 1");
        click(form, R.id.button);
        // The spinner starts on "Kosong", which counts as no type.
        assertTrue(shows(form, "Pilih Tipe Ruangan !"));
        assertEquals("only the Kosong placeholder", 1, count("TABLE_ROOM"));
        assertFalse(form.isFinishing());

        pickType(form, "Standar");
        click(form, R.id.button);
        assertTrue(form.isFinishing());
        // The name is saved with a capital first letter: "melati 1" becomes "Melati 1".
        assertEquals("Siap", query("SELECT STATUS FROM TABLE_ROOM WHERE NAME_ROOM='Melati 1' AND ID_TYPE="
                + "(SELECT ID_TYPE FROM TABLE_TYPE_ROOM WHERE NAME_TYPE='Standar')"));
        backHome();
        assertEquals(Arrays.asList("Melati 1"), rooms(main));
    }

    /** J7: a tapped room shows its transactions, newest first; name and type are saved. */
    @Test
    public void editRoomShowsItsTransactions() {
        signUpWithRoomType();
        MainActivity main = home();
        addRoom(main, "Mawar");
        addRoom(main, "Anggrek");
        checkIn(main, "Mawar", "Budi", DAY);
        checkIn(main, "Anggrek", "Citra", DAY);

        ActivityController<RoomFormActivity> shown = roomForm(main, "Mawar");
        RoomFormActivity form = shown.get();
        assertEquals("Mawar", text(form, R.id.input_name_room));
        List<String> desc = texts(form, R.id.listTransaction, R.id.desc);
        assertEquals(1, desc.size());
        // Checked as a prefix, because the description goes on after the tenant's name.
        assertTrue(desc.get(0), desc.get(0).startsWith("Bayar Unit Mawar - Standar oleh Budi"));

        addRoomType(form, "Deluxe");
        // Resuming reloads the spinner so that "Deluxe" can be picked.
        shown.pause().resume();
        idle();
        pickType(form, "Deluxe");
        type(form, R.id.input_name_room, "mawar indah");
        click(form, R.id.button);
        assertTrue(form.isFinishing());
        assertEquals("Deluxe", query("SELECT T.NAME_TYPE FROM TABLE_ROOM R, TABLE_TYPE_ROOM T"
                + " WHERE R.ID_TYPE=T.ID_TYPE AND R.NAME_ROOM='Mawar indah'"));
        // Editing the name and type leaves the occupied status as it was.
        assertEquals("Terisi", query("SELECT STATUS FROM TABLE_ROOM WHERE NAME_ROOM='Mawar indah'"));
    }

    /** J8: a Siap room is archived after the confirmation and restored again; an occupied room has no archive button. */
    @Test
    public void archiveAndRestoreRoom() {
        signUpWithRoomType();
        MainActivity main = home();
        addRoom(main, "Kenanga");
        addRoom(main, "Melati");
        checkIn(main, "Melati", "Budi", DAY);

        RoomFormActivity occupied = openRoom(main, "Melati");
        assertEquals(View.GONE, occupied.findViewById(R.id.buttonStatus).getVisibility());

        RoomFormActivity form = openRoom(main, "Kenanga");
        assertEquals("Hapus", text(form, R.id.buttonStatus));
        click(form, R.id.buttonStatus);
        // The neutral button cancels, so the status is unchanged.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Siap", query("SELECT STATUS FROM TABLE_ROOM WHERE NAME_ROOM='Kenanga'"));
        click(form, R.id.buttonStatus);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Arsip", query("SELECT STATUS FROM TABLE_ROOM WHERE NAME_ROOM='Kenanga'"));
        // Archiving closes the form.
        assertTrue(form.isFinishing());
        backHome();
        assertEquals(Arrays.asList("Melati"), rooms(main));

        // Archived rooms are reached only through the Arsip chip.
        chip(main, "Arsip (1)");
        form = openRoom(main, "Kenanga");
        assertEquals("Restore", text(form, R.id.buttonStatus));
        click(form, R.id.buttonStatus);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Siap", query("SELECT STATUS FROM TABLE_ROOM WHERE NAME_ROOM='Kenanga'"));
        backHome();
        assertEquals(Arrays.asList("Kenanga", "Melati"), rooms(main));
    }

    // --- helpers ---

    /** The launcher's main screen, kept so that coming back to it can resume it. */
    private MainActivity home() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() takes the activity through create, start and resume.
        home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return home.get();
    }

    /** Comes back to the main screen from a form that closed. */
    private void backHome() {
        // Resuming makes the main screen reload its lists.
        home.pause().resume();
        idle();
    }

    private static List<String> rooms(MainActivity main) {
        return texts(main, R.id.listroom, R.id.name);
    }

    private static void chip(MainActivity main, String label) {
        rowNamed(main, R.id.listfilterroom, label).performClick();
        idle();
    }

    /** The room form of a tapped row, kept so that coming back to it can resume it. */
    private static ActivityController<RoomFormActivity> roomForm(MainActivity main, String name) {
        roomRow(main, name).performClick();
        idle();
        return followKept(main, RoomFormActivity.class);
    }

    private static RoomFormActivity openRoom(MainActivity main, String name) {
        return roomForm(main, name).get();
    }

    private static void pickType(RoomFormActivity form, String name) {
        Spinner spinner = form.findViewById(R.id.spinnerTypeRoom);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Spinner items are compared as type names.
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not in the spinner");
    }

    /** The room form's "new room type" link, filled in and saved, then back to the room form. */
    private static void addRoomType(RoomFormActivity form, String name) {
        click(form, R.id.newRoomType);
        Activity typeForm = follow(form, amat.juragankontrakan.activity.RoomTypeForm.class);
        type(typeForm, R.id.input_name_type, name);
        type(typeForm, R.id.input_facilities_type, "AC");
        type(typeForm, R.id.input_price_month, "2000000");
        click(typeForm, R.id.buttonSave);
        assertTrue(typeForm.isFinishing());
    }

    /** A tenant IN whose stay ends in daysLeft days, in no room yet. */
    private static long plantTenant(String name, int daysLeft) {
        ContentValues row = new ContentValues();
        row.put("NAME_TENANT", name);
        row.put("STATUS", "IN");
        // The tenant is set to go out daysLeft days from today.
        row.put("DATE_OF_OUT", date(Calendar.DAY_OF_MONTH, daysLeft));
        return db().insert("TABLE_TENANT", null, row);
    }

    private static void plantRoom(String name, String status, long tenant) {
        ContentValues row = new ContentValues();
        row.put("NAME_ROOM", name);
        row.put("STATUS", status);
        row.put("ID_TYPE", query("SELECT ID_TYPE FROM TABLE_TYPE_ROOM WHERE NAME_TYPE='Standar'"));
        row.put("ID_TENANT", tenant);
        db().insert("TABLE_ROOM", null, row);
    }

    /** J6: with no room type left when the form opens, saving asks for a type instead of crashing. */
    @Test
    public void addRoomWithNoTypeAsksForOne() {
        signUpWithRoomType();
        MainActivity main = home();
        click(main, R.id.fabAdd);
        // The types are deleted after the FAB chose the room form but before that form is built,
        // so its spinner opens with no type.
        db().delete("TABLE_TYPE_ROOM", null, null);
        RoomFormActivity form = follow(main, RoomFormActivity.class);
        type(form, R.id.input_name_room, "melati 1");
        click(form, R.id.button);
        assertTrue(shows(form, "Pilih Tipe Ruangan !"));
        assertFalse(form.isFinishing());
    }
}
