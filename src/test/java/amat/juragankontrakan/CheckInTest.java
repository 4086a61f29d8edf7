/*
 * Tests checking a tenant into a room and the cap on transactions. Each test builds its state with
 * AppFlow helpers (signup, added rooms, a tenant already in A1), then fills the check-in form and
 * confirms with a password. It then reads the tenant, room and transaction rows back with SQL. The
 * WhatsApp receipt is checked from the started intent, so setUp makes WhatsApp look installed
 * before each test. The limit test fills the ledger to 30 rows and expects both check-in and
 * extend to show an activation dialog that refuses a wrong code and writes nothing.
 */
package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.PerpanjangActivity;
import amat.juragankontrakan.activity.TenantInFormActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 check a tenant in, J11 the usage limit. */
public class CheckInTest extends AppFlow {
    @Before
    public void setUp() {
        // Without an installed WhatsApp the receipt intent can't be started and checked.
        whatsAppInstalled();
    }

    @Test
    public void checkInFromRoomIcon() {
        MainActivity main = signUpWithRoomType();
        addRoom(main, "A1");
        TenantInFormActivity form = openCheckIn(main, "A1");
        // the leave date follows each rate
        String[] rates = {"Hari", "Minggu", "Bulan", "3 Bulan", "6 Bulan", "Tahun"};
        // Each pair is a Calendar field and the amount added to today for that rate's leave date;
        // index 3 is "3 Bulan", which adds three months.
        int[][] adds = {{Calendar.DAY_OF_MONTH, 1}, {Calendar.DAY_OF_MONTH, 7}, {Calendar.MONTH, 1},
            {Calendar.MONTH, 3}, {Calendar.MONTH, 6}, {Calendar.YEAR, 1}};
        for (int i = 0; i < rates.length; i++) {
            select(form, R.id.spinnerBayar, i);
            assertTrue(selected(form, R.id.spinnerBayar).endsWith("/" + rates[i]));
            // Picking a rate recomputes the leave date at once, before anything is saved.
            assertEquals(date(adds[i][0], adds[i][1]), text(form, R.id.tanggal_keluar));
        }
        fillTenant(form, "Budi", "081299990000", MONTH);
        type(form, R.id.cash, "1500000");
        // Cash of 1,500,000 against the monthly price of 1,000,000 leaves 500,000, shown with dots
        // as thousands separators.
        assertEquals("500.000", text(form, R.id.back));
        // The last argument ticks the box that sends the receipt over WhatsApp; the transfer test
        // passes false and expects no intent.
        confirmCheckIn(form, PASSWORD, true);

        assertEquals("Check IN Berhasil", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals("Budi|IN|" + date(Calendar.DAY_OF_MONTH, 0) + "|" + date(Calendar.MONTH, 1),
                query("SELECT NAME_TENANT||'|'||STATUS||'|'||DATE_OF_ENTRY||'|'||DATE_OF_OUT FROM TABLE_TENANT WHERE NAME_TENANT='Budi'"));
        assertEquals("Terisi", query("SELECT R.STATUS FROM TABLE_ROOM R, TABLE_TENANT T WHERE R.ID_TENANT=T.ID_TENANT AND T.NAME_TENANT='Budi' AND R.NAME_ROOM='A1'"));
        // The row records the price, not the cash handed over: type M, nominal 1,000,000, balance
        // 1,000,000 as the first row, and payment type 1 for cash.
        assertEquals("M|1000000|1000000|1", query("SELECT TIPE||'|'||NOMINAL||'|'||ENDBALANCE||'|'||TIPE_PEMBAYARAN FROM TABLE_TRANSACTION"));
        Intent wa = whatsApp(form);
        // The leading 0 of the phone number becomes country code 62 in the wa.me link.
        assertTrue(wa.getDataString().startsWith("https://wa.me/6281299990000?text="));
        assertTrue(wa.getData().getQueryParameter("text").contains("Batas Check Out " + date(Calendar.MONTH, 1)));
    }

    @Test
    public void checkInFromTenantTabByTransferUntilFull() {
        // A tenant already in A1 on the monthly rate leaves a balance of 1,000,000 for the
        // transfer row to build on.
        MainActivity main = budiInA1(MONTH);
        addRoom(main, "B2");
        tab(main, R.id.navigation_tenant);
        click(main, R.id.fabAdd);
        TenantInFormActivity form = follow(main, TenantInFormActivity.class);
        // The form preselects the only free room, labelled with its type name.
        assertEquals("B2 - Standar", selected(form, R.id.spinnerRoom));
        fillTenant(form, "Sari", "081211112222", WEEK);
        // Index 1 picks transfer, whose note field holds the account reference.
        select(form, R.id.spinnerMethod, 1);
        type(form, R.id.notePembayaran, "BCA 123");
        confirmCheckIn(form, PASSWORD, false);

        assertEquals("Terisi", query("SELECT STATUS FROM TABLE_ROOM WHERE NAME_ROOM='B2'"));
        assertEquals("IN|" + date(Calendar.DAY_OF_MONTH, 7), query("SELECT STATUS||'|'||DATE_OF_OUT FROM TABLE_TENANT WHERE NAME_TENANT='Sari'"));
        // the running balance adds to the last one; transfer is type 2 with its note
        assertEquals("M|300000|1300000|2|BCA 123", query("SELECT TIPE||'|'||NOMINAL||'|'||ENDBALANCE||'|'||TIPE_PEMBAYARAN||'|'||NOTE_PEMBAYARAN FROM TABLE_TRANSACTION ORDER BY ID_TRANSACTION DESC"));
        // Drains the looper several times, so any late start of a WhatsApp intent would show
        // before the null check.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertNull("no WhatsApp without the box", shadowOf(form).getNextStartedActivity());

        // no free room left
        click(main, R.id.fabAdd);
        // With A1 and B2 both taken, the add button only shows a toast and opens no form.
        assertEquals("Kamar Full", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordSavesNothing() {
        MainActivity main = signUpWithRoomType();
        addRoom(main, "A1");
        TenantInFormActivity form = openCheckIn(main, "A1");
        fillTenant(form, "Budi", "081299990000", DAY);
        type(form, R.id.cash, "50000");
        confirmCheckIn(form, "salah", true);
        // The wrong-password string followed by a fixed suffix.
        assertEquals(app().getString(R.string.wrongpassword) + " Contact CS ", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // No transaction, room or tenant row is written.
        assertEquals(0, count("TABLE_TRANSACTION"));
        assertEquals("Siap", query("SELECT STATUS FROM TABLE_ROOM WHERE NAME_ROOM='A1'"));
        assertNull(query("SELECT ID_TENANT FROM TABLE_TENANT WHERE NAME_TENANT='Budi'"));
    }

    @Test
    public void usageLimitBlocksCheckInAndExtend() {
        MainActivity main = budiInA1(MONTH);
        addRoom(main, "B2");
        // the job starts from a full ledger: BATAS (30) transactions
        for (int i = count("TABLE_TRANSACTION"); i < 30; i++) {
            // Counting up from the existing rows leaves exactly 30 in the table.
            db().execSQL("INSERT INTO TABLE_TRANSACTION (DATE_TRANSACTION, DESC_TRANSACTION, TIPE, NOMINAL, ENDBALANCE, TIPE_PEMBAYARAN, NOTE_PEMBAYARAN, ID_ROOM) VALUES ('2024-01-01','lama','M',1000,1000,1,'',0)");
        }
        // The dialog's activation code is the owner's super-password key followed by the month
        // number from 1 to 12, so key plus "3" in March.
        String code = query("SELECT KEY_SUPER_PASSWORD FROM TABLE_OWNER WHERE ID_OWNER=1") + (Calendar.getInstance().get(Calendar.MONTH) + 1);

        TenantInFormActivity form = openCheckIn(main, "B2");
        fillTenant(form, "Sari", "081211112222", DAY);
        type(form, R.id.cash, "50000");
        // Confirming runs into the limit before any password is asked for.
        shadowOf(form).clickMenuItem(R.id.action_check);
        assertLimitRefuses(code);
        assertEquals("Siap", query("SELECT STATUS FROM TABLE_ROOM WHERE NAME_ROOM='B2'"));
        assertNull(query("SELECT ID_TENANT FROM TABLE_TENANT WHERE NAME_TENANT='Sari'"));

        // Kept to prove the refused extend leaves the leave date unchanged.
        String out = query("SELECT DATE_OF_OUT FROM TABLE_TENANT WHERE NAME_TENANT='Budi'");
        // The add icon on A1's row opens the extend screen.
        roomRow(main, "A1").findViewById(R.id.imvadd).performClick();
        PerpanjangActivity extend = follow(main, PerpanjangActivity.class);
        type(extend, R.id.cash, "1000000");
        shadowOf(extend).clickMenuItem(R.id.action_check);
        assertLimitRefuses(code);
        assertEquals(out, query("SELECT DATE_OF_OUT FROM TABLE_TENANT WHERE NAME_TENANT='Budi'"));
        assertEquals(30, count("TABLE_TRANSACTION"));
    }

    private static void assertLimitRefuses(String code) {
        // Answers with the wrong code "0" and expects the limit-error toast, BATAS still 30 and no
        // new transaction.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Batas Pemakaian", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.txt)).getText().toString().endsWith("Kode Aktivasi=" + code));
        answer("0");
        assertEquals(app().getString(R.string.wronglimit), ShadowToast.getTextOfLatestToast());
        assertEquals("30", query("SELECT BATAS FROM TABLE_OWNER WHERE ID_OWNER=1"));
        assertEquals(30, count("TABLE_TRANSACTION"));
    }

    private static String selected(Activity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItem().toString();
    }

    /** J10: the only free room's type has no rate (type 0, as a deleted type leaves it): typing the cash keeps the form. */
    @Test
    public void cashForARoomWithNoRate() {
        MainActivity main = signUpWithRoomType();
        addRoom(main, "A1");
        // Type 0 matches no room-type row, so the form finds no price for the room.
        db().execSQL("UPDATE TABLE_ROOM SET ID_TYPE=0 WHERE NAME_ROOM='A1'");
        tab(main, R.id.navigation_tenant);
        click(main, R.id.fabAdd);
        TenantInFormActivity form = follow(main, TenantInFormActivity.class);
        type(form, R.id.cash, "50000");
        // The total stays at 0 and the form stays open.
        assertEquals("0", text(form, R.id.total_pembayaran));
        assertFalse(form.isFinishing());
    }
}
