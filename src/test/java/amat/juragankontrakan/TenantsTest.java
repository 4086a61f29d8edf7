package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.OwnerActivity;
import amat.juragankontrakan.activity.RoomFormActivity;
import amat.juragankontrakan.activity.TenantInFormActivity;
import amat.juragankontrakan.activity.TenantOutActivity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J15-J19: the Tenant tab, its rows and the tenant form. */
public class TenantsTest extends AppFlow {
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
    public void tenantListShowsInAndOutWithDaysLeft() {
        MainActivity main = signUpWithRoomType();
        plantTenant("Ani", "IN", 0);
        plantTenant("Budi", "IN", 3);
        plantTenant("Citra", "IN", -2);
        plantTenant("Dodi", "IN", 10);
        plantTenant("Eko", "OUT", -30);

        tab(main, R.id.navigation_tenant);
        assertEquals("Penghuni (4)", text(row(main, R.id.listfiltertenant, 0), R.id.name));
        assertEquals("Keluar (1)", text(row(main, R.id.listfiltertenant, 1), R.id.name));
        assertEquals(4, list(main, R.id.listTenant).getAdapter().getItemCount());
        assertEquals("Hari Terakhir - K-Ani", text(tenantRow(main, "Ani"), R.id.status));
        assertEquals("Sisa 3 Hari - K-Budi", text(tenantRow(main, "Budi"), R.id.status));
        assertEquals("Lewat 2 Hari - K-Citra", text(tenantRow(main, "Citra"), R.id.status));
        assertEquals("Sisa 10 Hari - K-Dodi", text(tenantRow(main, "Dodi"), R.id.status));

        chip(main, 1);
        assertEquals(1, list(main, R.id.listTenant).getAdapter().getItemCount());
        assertEquals("Keluar " + date(-30), text(tenantRow(main, "Eko"), R.id.status));
        chip(main, 0);
        assertEquals(4, list(main, R.id.listTenant).getAdapter().getItemCount());
    }

    @Test
    public void formerTenantChecksInAgainOnTheSameRow() {
        MainActivity main = signUpWithRoomType();
        addRoom(main, "A1");
        checkIn(main, "A1", "Budi", "3201", "Jl. Mawar 1", "081211112222");
        String id = query("SELECT ID_TENANT FROM TABLE_TENANT WHERE NAME_TENANT='Budi'");
        checkOut(main, "A1");
        assertEquals("OUT", query("SELECT STATUS FROM TABLE_TENANT WHERE ID_TENANT=?", id));

        tab(main, R.id.navigation_tenant);
        chip(main, 1);
        assertTrue(tenantRow(main, "Budi").findViewById(R.id.imvstatus).performClick());
        assertEquals("Kamar Full", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        addRoom(main, "B2");
        tab(main, R.id.navigation_tenant);
        chip(main, 1);
        assertTrue(tenantRow(main, "Budi").findViewById(R.id.imvstatus).performClick());
        TenantInFormActivity form = follow(main, TenantInFormActivity.class);
        assertEquals("Budi", text(form.getWindow().getDecorView(), R.id.name_tenant));
        assertEquals("081211112222", text(form.getWindow().getDecorView(), R.id.no_phone));
        pay(form);

        assertEquals(2, count("TABLE_TENANT"));
        String b2 = query("SELECT ID_ROOM FROM TABLE_ROOM WHERE NAME_ROOM='B2'");
        assertEquals("IN|" + b2, query("SELECT STATUS||'|'||ID_ROOM FROM TABLE_TENANT WHERE ID_TENANT=?", id));
        assertEquals("Terisi|" + id, query("SELECT STATUS||'|'||ID_TENANT FROM TABLE_ROOM WHERE ID_ROOM=?", b2));
        assertEquals("2", query("SELECT COUNT(*) FROM TABLE_TRANSACTION WHERE TIPE='M'"));
    }

    @Test
    public void editTenantAfterThePassword() {
        MainActivity main = signUpWithRoomType();
        addRoom(main, "A1");
        checkIn(main, "A1", "Budi", "3201", "Jl. Mawar 1", "081211112222");
        tab(main, R.id.navigation_tenant);
        assertTrue(tenantRow(main, "Budi").performClick());
        TenantInFormActivity form = follow(main, TenantInFormActivity.class);
        assertEquals("Jl. Mawar 1", text(form.getWindow().getDecorView(), R.id.address));
        type(form, R.id.name_tenant, "Budi Santoso");
        type(form, R.id.no_id, "3202");
        type(form, R.id.address, "Jl. Melati 2");
        type(form, R.id.no_phone, "081233334444");

        passwordDialog(form, R.id.action_check, R.id.editText, "salah");
        assertEquals(app().getString(R.string.wrongpassword) + " Contact Admin ", ShadowToast.getTextOfLatestToast());
        assertEquals("Budi", query("SELECT NAME_TENANT FROM TABLE_TENANT WHERE NO_KTP='3201'"));

        passwordDialog(form, R.id.action_check, R.id.editText, PASSWORD);
        waitFor(form::isFinishing);
        assertEquals("Update Berhasil", ShadowToast.getTextOfLatestToast());
        assertEquals("Budi Santoso|3202|Jl. Melati 2|081233334444|IN", query(
                "SELECT NAME_TENANT||'|'||NO_KTP||'|'||ADDRESS_KTP||'|'||NO_HP||'|'||STATUS FROM TABLE_TENANT WHERE ID_TENANT!=0"));
    }

    @Test
    public void onlyAFormerTenantIsDeleted() {
        MainActivity main = signUpWithRoomType();
        addRoom(main, "A1");
        checkIn(main, "A1", "Budi", "3201", "Jl. Mawar 1", "081211112222");

        tab(main, R.id.navigation_tenant);
        assertTrue(tenantRow(main, "Budi").performClick());
        TenantInFormActivity form = follow(main, TenantInFormActivity.class);
        assertTrue(shadowOf(form).clickMenuItem(R.id.action_delete));
        assertEquals("Budi Masih Jadi Penyewa", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("TABLE_TENANT"));

        checkOut(main, "A1");
        tab(main, R.id.navigation_tenant);
        chip(main, 1);
        assertTrue(tenantRow(main, "Budi").performClick());
        form = follow(main, TenantInFormActivity.class);
        assertTrue(shadowOf(form).clickMenuItem(R.id.action_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hapus Data Budi ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
        assertEquals(1, count("TABLE_TENANT"));
        assertEquals("0", query("SELECT COUNT(*) FROM TABLE_TENANT WHERE NAME_TENANT='Budi'"));
    }

    @Test
    public void remindOrCallATenant() {
        MainActivity main = signUpWithRoomType();
        tab(main, R.id.navigation_other);
        click(main, R.id.menuProfil);
        OwnerActivity owner = follow(main, OwnerActivity.class);
        type(owner, R.id.signup_input_rekening, "BSI");
        type(owner, R.id.signup_input_no_rekening, "7123456789");
        type(owner, R.id.signup_input_nama_rekening, "Sari Dewi");
        type(owner, R.id.signup_input_note, "Bayar sebelum jam 12");
        click(owner, R.id.buttonSave);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(PASSWORD);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("BSI", query("SELECT NAMA_BANK FROM TABLE_OWNER"));

        addRoom(main, "A1");
        checkIn(main, "A1", "Budi", "3201", "Jl. Mawar 1", "081211112222"); // a week: 7 days left
        handles("com.whatsapp", "https");
        handles("com.android.mms", "smsto");
        tab(main, R.id.navigation_tenant);
        View row = tenantRow(main, "Budi");

        assertTrue(row.findViewById(R.id.nowa).performClick());
        Intent wa = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals("wa.me", wa.getData().getHost());
        assertEquals("/6281211112222", wa.getData().getPath());
        String text = wa.getData().getQueryParameter("text");
        assertTrue(text, text.contains("*7 Hari lagi* - Unit A1"));
        assertTrue(text, text.contains("\nTransfer ke Rek *BSI 7123456789* (Sari Dewi)\nBayar sebelum jam 12"));
        assertTrue(text, text.endsWith("Dari Pengelola\nBu Sari"));

        assertTrue(row.findViewById(R.id.sendSms).performClick());
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.parse("smsto:081211112222"), sms.getData());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.contains("7 Hari lagi - Unit A1"));
        assertTrue(body, body.contains("\nTransfer ke Rek BSI 7123456789 (Sari Dewi)\nBayar sebelum jam 12"));

        assertTrue(row.findViewById(R.id.call).performClick());
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:081211112222"), call.getData());
    }

    // ---- helpers: the screens as a user drives them ----

    private static void tab(MainActivity main, int item) {
        BottomNavigationView nav = main.findViewById(R.id.navigationView);
        // Another tab first, so that the chosen one is built and resumed afresh.
        nav.setSelectedItemId(item == R.id.navigation_trans ? R.id.navigation_room : R.id.navigation_trans);
        idle();
        nav.setSelectedItemId(item);
        idle();
    }

    private static RecyclerView list(MainActivity main, int id) {
        RecyclerView rv = main.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static View row(MainActivity main, int id, int position) {
        RecyclerView.ViewHolder holder = list(main, id).findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static View rowNamed(MainActivity main, int id, String name) {
        RecyclerView rv = list(main, id);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(main, id, i);
            if (name.equals(text(row, R.id.name))) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private static View tenantRow(MainActivity main, String name) {
        return rowNamed(main, R.id.listTenant, name);
    }

    private static void chip(MainActivity main, int position) {
        assertTrue(row(main, R.id.listfiltertenant, position).performClick());
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String date(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("dd-MMM-yyyy").format(day.getTime());
    }

    /** A tenant as an earlier check-in (IN, in room "K-name") or check-out (OUT) left it. */
    private static void plantTenant(String name, String status, int daysLeft) {
        ContentValues tenant = new ContentValues();
        tenant.put("NAME_TENANT", name);
        tenant.put("NO_KTP", "32" + name);
        tenant.put("ADDRESS_KTP", "Jl. " + name);
        tenant.put("NO_HP", "0812000" + name.length());
        tenant.put("STATUS", status);
        tenant.put("ADDITIONAL_COST", 0);
        tenant.put("DATE_OF_ENTRY", date(daysLeft - 30));
        tenant.put("DATE_OF_OUT", date(daysLeft));
        tenant.put("ID_ROOM", 0);
        long id = db().insert("TABLE_TENANT", null, tenant);
        if (status.equals("IN")) {
            ContentValues room = new ContentValues();
            room.put("NAME_ROOM", "K-" + name);
            room.put("STATUS", "Terisi");
            room.put("ID_TYPE", query("SELECT ID_TYPE FROM TABLE_TYPE_ROOM WHERE NAME_TYPE='Standar'"));
            room.put("ID_TENANT", id);
            db().execSQL("UPDATE TABLE_TENANT SET ID_ROOM=? WHERE ID_TENANT=?",
                    new Object[] {db().insert("TABLE_ROOM", null, room), id});
        }
    }

    /** The given package's activity opens links of the scheme, as WhatsApp or an SMS app does. */
    private static void handles(String pkg, String scheme) {
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** J6: Room tab FAB, a name and the type "Standar". */
    private static void addRoom(MainActivity main, String name) {
        tab(main, R.id.navigation_room);
        click(main, R.id.fabAdd);
        RoomFormActivity form = follow(main, RoomFormActivity.class);
        type(form, R.id.input_name_room, name);
        ((Spinner) form.findViewById(R.id.spinnerTypeRoom)).setSelection(1);
        idle();
        click(form, R.id.button);
        assertTrue(form.isFinishing());
    }

    /** J10: the status icon of a Siap room, then the form. */
    private static void checkIn(MainActivity main, String room, String name, String ktp, String address, String phone) {
        tab(main, R.id.navigation_room);
        assertTrue(rowNamed(main, R.id.listroom, room).findViewById(R.id.imvstatus).performClick());
        TenantInFormActivity form = follow(main, TenantInFormActivity.class);
        type(form, R.id.name_tenant, name);
        type(form, R.id.no_id, ktp);
        type(form, R.id.address, address);
        type(form, R.id.no_phone, phone);
        pay(form);
    }

    /** The weekly rate paid by transfer, saved with the owner's password and no WhatsApp receipt. */
    private static void pay(TenantInFormActivity form) {
        ((Spinner) form.findViewById(R.id.spinnerBayar)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinnerMethod)).setSelection(1);
        idle();
        assertTrue(shadowOf(form).clickMenuItem(R.id.action_check));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_wa)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.ed_password)).setText(PASSWORD);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Check IN Berhasil", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    /** J13: the status icon of a Terisi room; the tenant is kept as OUT, the room goes to Perbaikan. */
    private static void checkOut(MainActivity main, String room) {
        tab(main, R.id.navigation_room);
        assertTrue(rowNamed(main, R.id.listroom, room).findViewById(R.id.imvstatus).performClick());
        TenantOutActivity out = follow(main, TenantOutActivity.class);
        ((CheckBox) out.findViewById(R.id.checkBox)).setChecked(false);
        type(out, R.id.password, PASSWORD);
        click(out, R.id.buttonOk);
        assertTrue(out.isFinishing());
    }

    private static void passwordDialog(TenantInFormActivity form, int menuItem, int field, String password) {
        assertTrue(shadowOf(form).clickMenuItem(menuItem));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
