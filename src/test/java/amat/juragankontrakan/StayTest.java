/*
 * Covers what follows a check-in: extending a stay, checking a tenant out either into renovation
 * or straight back to ready, and closing a renovation with its cost. Each test starts from
 * budiInA1, and each expected ENDBALANCE follows from the transactions made before it. WhatsApp is
 * marked as installed before every test, so the extend flow can hand its message over.
 */
package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.PerpanjangActivity;
import amat.juragankontrakan.activity.RoomRenovActivity;
import amat.juragankontrakan.activity.TenantOutActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J12 extend a stay, J13 check a tenant out, J14 finish a renovation. */
public class StayTest extends AppFlow {
    @Before
    public void setUp() {
        // Runs before each test so that the WhatsApp checkbox and intent in the extend flow are
        // available.
        whatsAppInstalled();
    }

    @Test
    public void extendStay() {
        MainActivity main = budiInA1(MONTH);
        roomRow(main, "A1").findViewById(R.id.imvadd).performClick();
        PerpanjangActivity extend = follow(main, PerpanjangActivity.class);
        assertEquals("Budi", text(extend, R.id.nama));
        // The stay already ends one month from today, so switching to a week puts the new out date
        // at today + 1 month + 7 days, in the form's dd-MMM-yyyy format.
        select(extend, R.id.spinnerBayar, WEEK);
        Calendar out = Calendar.getInstance();
        out.add(Calendar.MONTH, 1);
        out.add(Calendar.DAY_OF_MONTH, 7);
        String newOut = new SimpleDateFormat("dd-MMM-yyyy").format(out.getTime());
        assertEquals(newOut, text(extend, R.id.tanggal_keluar));
        type(extend, R.id.cash, "300000");
        // The check action asks for the password in a dialog; the WhatsApp box in that dialog
        // starts ticked.
        shadowOf(extend).clickMenuItem(R.id.action_check);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ed_password)).setText(PASSWORD);
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb_wa)).isChecked());
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals("Transaksi Berhasil", ShadowToast.getTextOfLatestToast());
        assertEquals(newOut, query("SELECT DATE_OF_OUT FROM TABLE_TENANT WHERE NAME_TENANT='Budi'"));
        // Money in of 300000; the ENDBALANCE of 1300000 means budiInA1 left 1000000.
        assertEquals("M|300000|1300000|1", query("SELECT TIPE||'|'||NOMINAL||'|'||ENDBALANCE||'|'||TIPE_PEMBAYARAN FROM TABLE_TRANSACTION ORDER BY ID_TRANSACTION DESC"));
        Intent wa = whatsApp(extend);
        // The phone number is sent in international form, e.g. 081211112222 becomes 6281211112222.
        assertTrue(wa.getDataString().startsWith("https://wa.me/6281211112222?text="));
        assertTrue(wa.getData().getQueryParameter("text").contains("Batas Check Out " + newOut));
    }

    @Test
    public void checkOutToRenovationOrReady() {
        MainActivity main = budiInA1(MONTH);
        addRoom(main, "B2");
        checkIn(main, "B2", "Sari", MONTH);
        // Read before check-out, because the deleted tenant can no longer be found through the
        // room.
        String tenantA = query("SELECT ID_TENANT FROM TABLE_ROOM WHERE NAME_ROOM='A1'");

        TenantOutActivity out = openCheckOut(main, "A1");
        type(out, R.id.cashBack, "100000");
        type(out, R.id.password, "salah");
        // A wrong password is refused with a toast that includes the owner's super-password key,
        // and nothing changes: the form stays open and A1 stays Terisi.
        click(out, R.id.buttonOk);
        String key = query("SELECT KEY_SUPER_PASSWORD FROM TABLE_OWNER WHERE ID_OWNER=1");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("key=" + key));
        assertFalse(out.isFinishing());
        assertEquals("Terisi", query("SELECT STATUS FROM TABLE_ROOM WHERE NAME_ROOM='A1'"));

        // defaults: room to renovation, tenant deleted; the refund is spent
        type(out, R.id.password, PASSWORD);
        // Sari's check-in raised the balance to 2000000, so paying back the 100000 refund leaves
        // 1900000.
        click(out, R.id.buttonOk);
        assertEquals("Check Out Sukses", ShadowToast.getTextOfLatestToast());
        assertEquals("Perbaikan|0", query("SELECT STATUS||'|'||ID_TENANT FROM TABLE_ROOM WHERE NAME_ROOM='A1'"));
        assertNull(query("SELECT NAME_TENANT FROM TABLE_TENANT WHERE ID_TENANT=?", tenantA));
        assertEquals("K|100000|1900000", query("SELECT TIPE||'|'||NOMINAL||'|'||ENDBALANCE FROM TABLE_TRANSACTION ORDER BY ID_TRANSACTION DESC"));

        // both boxes off, no refund: room ready, tenant kept as OUT
        out = openCheckOut(main, "B2");
        ((CheckBox) out.findViewById(R.id.checkBox)).setChecked(false);
        ((CheckBox) out.findViewById(R.id.checkBoxRenov)).setChecked(false);
        type(out, R.id.password, PASSWORD);
        click(out, R.id.buttonOk);
        assertEquals("Siap|0", query("SELECT STATUS||'|'||ID_TENANT FROM TABLE_ROOM WHERE NAME_ROOM='B2'"));
        // The out date is written as today in dd-MM-yyyy, which is not the dd-MMM-yyyy format the
        // extend screen uses.
        assertEquals("OUT|0|" + new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()),
                query("SELECT STATUS||'|'||ID_ROOM||'|'||DATE_OF_OUT FROM TABLE_TENANT WHERE NAME_TENANT='Sari'"));
        // Two check-ins plus A1's refund; B2's check-out without a refund adds no transaction.
        assertEquals(3, count("TABLE_TRANSACTION"));
    }

    @Test
    public void finishRenovation() {
        MainActivity main = budiInA1(MONTH);
        // A default check-out without a refund puts A1 into Perbaikan and leaves the balance at
        // 1000000.
        TenantOutActivity out = openCheckOut(main, "A1");
        type(out, R.id.password, PASSWORD);
        click(out, R.id.buttonOk);
        tab(main, R.id.navigation_room);
        // For a room in Perbaikan, the same status icon opens RoomRenovActivity instead of
        // check-out.
        roomRow(main, "A1").findViewById(R.id.imvstatus).performClick();
        RoomRenovActivity renov = follow(main, RoomRenovActivity.class);
        type(renov, R.id.biaya, "250000");
        type(renov, R.id.password, PASSWORD);
        click(renov, R.id.buttonOk);
        // A missing description is refused with "Wajib" on that field, and the room stays in
        // Perbaikan.
        assertEquals("Wajib", ((EditText) renov.findViewById(R.id.desc)).getError().toString());
        assertEquals("Perbaikan", query("SELECT STATUS FROM TABLE_ROOM WHERE NAME_ROOM='A1'"));

        type(renov, R.id.desc, "Cat ulang");
        click(renov, R.id.buttonOk);
        assertEquals("Unit Siap Digunakan", ShadowToast.getTextOfLatestToast());
        assertTrue(renov.isFinishing());
        assertEquals("Siap", query("SELECT STATUS FROM TABLE_ROOM WHERE NAME_ROOM='A1'"));
        // The cost is paid out: 1000000 - 250000 = 750000.
        assertEquals("K|250000|750000", query("SELECT TIPE||'|'||NOMINAL||'|'||ENDBALANCE FROM TABLE_TRANSACTION ORDER BY ID_TRANSACTION DESC"));
        assertTrue(query("SELECT DESC_TRANSACTION FROM TABLE_TRANSACTION ORDER BY ID_TRANSACTION DESC").startsWith("Pengeluaran Untuk Unit A1"));
    }

    private static TenantOutActivity openCheckOut(MainActivity main, String room) {
        // Switches to the Room tab first, because callers may be on another tab.
        tab(main, R.id.navigation_room);
        roomRow(main, room).findViewById(R.id.imvstatus).performClick();
        return follow(main, TenantOutActivity.class);
    }
}
