/*
 * Exercises the Tenant tab: the two filter chips and their counts, each row's days-left text,
 * checking a former tenant in again, editing and deleting behind the password, and the WhatsApp,
 * SMS and call buttons. Tenants are created either through the real screens (budiInA1, checkIn) or
 * with plantTenant at an out date relative to today, and every test runs under the inUtc rule. The
 * helpers at the end switch tabs and tap rows as a user would. checkOut keeps the tenant as OUT,
 * which gives the former-tenant flows someone to find.
 */
package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.OwnerActivity;
import amat.juragankontrakan.activity.TenantInFormActivity;
import amat.juragankontrakan.activity.TenantOutActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import java.util.Calendar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J15-J19: the Tenant tab, its rows and the tenant form. */
public class TenantsTest extends AppFlow {
    @Rule
    public final TestRule utc = inUtc();

    @Test
    public void tenantListShowsInAndOutWithDaysLeft() {
        MainActivity main = signUpWithRoomType();
        // The last argument is the out date in days from today: 0 is the last day, a positive
        // number is days left and a negative one is days overdue, as the status texts below check.
        plantTenant("Ani", "IN", 0);
        plantTenant("Budi", "IN", 3);
        plantTenant("Citra", "IN", -2);
        plantTenant("Dodi", "IN", 10);
        plantTenant("Eko", "OUT", -30);

        tab(main, R.id.navigation_tenant);
        // Chip 0 counts IN tenants and chip 1 counts OUT tenants; the list opens on chip 0, so
        // only the four IN rows are listed.
        assertEquals("Penghuni (4)", text(row(main, R.id.listfiltertenant, 0), R.id.name));
        assertEquals("Keluar (1)", text(row(main, R.id.listfiltertenant, 1), R.id.name));
        assertEquals(4, list(main, R.id.listTenant).getAdapter().getItemCount());
        assertEquals("Hari Terakhir - K-Ani", text(tenantRow(main, "Ani"), R.id.status));
        assertEquals("Sisa 3 Hari - K-Budi", text(tenantRow(main, "Budi"), R.id.status));
        assertEquals("Lewat 2 Hari - K-Citra", text(tenantRow(main, "Citra"), R.id.status));
        assertEquals("Sisa 10 Hari - K-Dodi", text(tenantRow(main, "Dodi"), R.id.status));

        chip(main, 1);
        assertEquals(1, list(main, R.id.listTenant).getAdapter().getItemCount());
        // An OUT row shows its out date instead of a day count.
        assertEquals("Keluar " + date(Calendar.DAY_OF_MONTH, -30), text(tenantRow(main, "Eko"), R.id.status));
        chip(main, 0);
        assertEquals(4, list(main, R.id.listTenant).getAdapter().getItemCount());
    }

    @Test
    public void formerTenantChecksInAgainOnTheSameRow() {
        MainActivity main = budiInA1(WEEK);
        String id = query("SELECT ID_TENANT FROM TABLE_TENANT WHERE NAME_TENANT='Budi'");
        checkOut(main, "A1");
        assertEquals("OUT", query("SELECT STATUS FROM TABLE_TENANT WHERE ID_TENANT=?", id));

        tab(main, R.id.navigation_tenant);
        chip(main, 1);
        // The only real room is still taken, so a former tenant's check-in is refused with "Kamar
        // Full" and no screen starts.
        assertTrue(tenantRow(main, "Budi").findViewById(R.id.imvstatus).performClick());
        assertEquals("Kamar Full", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once a free room exists, the same icon opens the tenant form pre-filled with Budi's
        // stored details.
        addRoom(main, "B2");
        tab(main, R.id.navigation_tenant);
        chip(main, 1);
        assertTrue(tenantRow(main, "Budi").findViewById(R.id.imvstatus).performClick());
        TenantInFormActivity form = follow(main, TenantInFormActivity.class);
        assertEquals("Budi", text(form, R.id.name_tenant));
        assertEquals("081211112222", text(form, R.id.no_phone));
        payCash(form);

        // Still two rows ("Kosong" and Budi), so the former tenant's row is reused and no new
        // tenant is added.
        assertEquals(2, count("TABLE_TENANT"));
        String b2 = query("SELECT ID_ROOM FROM TABLE_ROOM WHERE NAME_ROOM='B2'");
        assertEquals("IN|" + b2, query("SELECT STATUS||'|'||ID_ROOM FROM TABLE_TENANT WHERE ID_TENANT=?", id));
        assertEquals("Terisi|" + id, query("SELECT STATUS||'|'||ID_TENANT FROM TABLE_ROOM WHERE ID_ROOM=?", b2));
        // Budi now has two money-in transactions, one for each check-in.
        assertEquals("2", query("SELECT COUNT(*) FROM TABLE_TRANSACTION WHERE TIPE='M'"));
    }

    @Test
    public void editTenantAfterThePassword() {
        MainActivity main = budiInA1(WEEK);
        tab(main, R.id.navigation_tenant);
        TenantInFormActivity form = openTenant(main, "Budi");
        assertEquals("Jl. Mawar 1", text(form, R.id.address));
        type(form, R.id.name_tenant, "Budi Santoso");
        type(form, R.id.no_id, "3202");
        type(form, R.id.address, "Jl. Melati 2");
        type(form, R.id.no_phone, "081233334444");

        // The check action asks for the password; a wrong one is refused with a toast and leaves
        // the stored row unchanged.
        assertTrue(shadowOf(form).clickMenuItem(R.id.action_check));
        answer("salah");
        assertEquals(app().getString(R.string.wrongpassword) + " Contact Admin ", ShadowToast.getTextOfLatestToast());
        assertEquals("Budi", query("SELECT NAME_TENANT FROM TABLE_TENANT WHERE NO_KTP='3201'"));

        assertTrue(shadowOf(form).clickMenuItem(R.id.action_check));
        answer(PASSWORD);
        // The update finishes the form off the click, so the test waits for that before reading
        // the toast.
        waitFor(form::isFinishing);
        assertEquals("Update Berhasil", ShadowToast.getTextOfLatestToast());
        assertEquals("Budi Santoso|3202|Jl. Melati 2|081233334444|IN", query(
                "SELECT NAME_TENANT||'|'||NO_KTP||'|'||ADDRESS_KTP||'|'||NO_HP||'|'||STATUS FROM TABLE_TENANT WHERE ID_TENANT!=0"));
    }

    @Test
    public void onlyAFormerTenantIsDeleted() {
        MainActivity main = budiInA1(WEEK);

        tab(main, R.id.navigation_tenant);
        TenantInFormActivity form = openTenant(main, "Budi");
        // A tenant who is still IN cannot be deleted: only a toast appears and both rows remain.
        assertTrue(shadowOf(form).clickMenuItem(R.id.action_delete));
        assertEquals("Budi Masih Jadi Penyewa", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("TABLE_TENANT"));

        checkOut(main, "A1");
        tab(main, R.id.navigation_tenant);
        chip(main, 1);
        form = openTenant(main, "Budi");
        // Once Budi is OUT, delete asks for confirmation, and confirming removes his row and
        // closes the form.
        assertTrue(shadowOf(form).clickMenuItem(R.id.action_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hapus Data Budi ?", shadowOf(confirm).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        // Only the "Kosong" row remains.
        assertEquals(1, count("TABLE_TENANT"));
        assertEquals("0", query("SELECT COUNT(*) FROM TABLE_TENANT WHERE NAME_TENANT='Budi'"));
    }

    @Test
    public void remindOrCallATenant() {
        MainActivity main = signUpWithRoomType();
        tab(main, R.id.navigation_other);
        click(main, R.id.menuProfil);
        OwnerActivity owner = follow(main, OwnerActivity.class);
        // The bank fields saved here are what the reminder texts below quote.
        type(owner, R.id.signup_input_rekening, "BSI");
        type(owner, R.id.signup_input_no_rekening, "7123456789");
        type(owner, R.id.signup_input_nama_rekening, "Sari Dewi");
        type(owner, R.id.signup_input_note, "Bayar sebelum jam 12");
        click(owner, R.id.buttonSave);
        answer(PASSWORD);
        assertEquals("BSI", query("SELECT NAMA_BANK FROM TABLE_OWNER"));

        addRoom(main, "A1");
        checkIn(main, "A1", "Budi", WEEK); // a week: 7 days left
        // Declares apps for the https and smsto schemes, so the row buttons have somewhere to send
        // their intents.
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
        // The WhatsApp text marks the day count in bold with asterisks and ends with the owner's
        // name.
        assertTrue(text, text.contains("*7 Hari lagi* - Unit A1"));
        assertTrue(text, text.contains("\nTransfer ke Rek *BSI 7123456789* (Sari Dewi)\nBayar sebelum jam 12"));
        assertTrue(text, text.endsWith("Dari Pengelola\nBu Sari"));

        assertTrue(row.findViewById(R.id.sendSms).performClick());
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.parse("smsto:081211112222"), sms.getData());
        String body = sms.getStringExtra("sms_body");
        // The SMS carries the same reminder without the asterisk markup.
        assertTrue(body, body.contains("7 Hari lagi - Unit A1"));
        assertTrue(body, body.contains("\nTransfer ke Rek BSI 7123456789 (Sari Dewi)\nBayar sebelum jam 12"));

        assertTrue(row.findViewById(R.id.call).performClick());
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The call button opens the dialer with the number rather than placing the call.
        assertEquals(Uri.parse("tel:081211112222"), call.getData());
    }

    // ---- helpers: the screens as a user drives them ----

    private static View tenantRow(MainActivity main, String name) {
        return rowNamed(main, R.id.listTenant, name);
    }

    /** The tenant form of a tapped row. */
    private static TenantInFormActivity openTenant(MainActivity main, String name) {
        assertTrue(tenantRow(main, name).performClick());
        return follow(main, TenantInFormActivity.class);
    }

    private static void chip(MainActivity main, int position) {
        // Idling after the tap lets the list refresh with the chosen filter before the caller
        // counts or taps rows.
        assertTrue(row(main, R.id.listfiltertenant, position).performClick());
        idle();
    }

    /** J13: the status icon of a Terisi room; the tenant is kept as OUT, the room goes to Perbaikan. */
    private static void checkOut(MainActivity main, String room) {
        tab(main, R.id.navigation_room);
        assertTrue(roomRow(main, room).findViewById(R.id.imvstatus).performClick());
        TenantOutActivity out = follow(main, TenantOutActivity.class);
        ((CheckBox) out.findViewById(R.id.checkBox)).setChecked(false);
        type(out, R.id.password, PASSWORD);
        click(out, R.id.buttonOk);
        // A finishing form means the check-out was accepted.
        assertTrue(out.isFinishing());
    }

    /** J17: fields edited before leaving the app briefly are still there on return. */
    @Test
    public void tenantEditsSurviveAResume() {
        MainActivity main = signUpWithRoomType();
        plantTenant("Budi", "IN", 3);
        tab(main, R.id.navigation_tenant);
        assertTrue(tenantRow(main, "Budi").performClick());
        // Keeping the controller lets the test drive the form's lifecycle directly.
        ActivityController<TenantInFormActivity> form = followKept(main, TenantInFormActivity.class);
        type(form.get(), R.id.name_tenant, "Budi Santoso");
        // Pausing and then resuming stands for briefly leaving the app, and the typed name must
        // survive it.
        form.pause().resume();
        idle();
        assertEquals("Budi Santoso", text(form.get(), R.id.name_tenant));
    }
}
