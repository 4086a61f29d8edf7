/*
 * Tests the ledger on the Trans tab: paging, totals, the income and spend forms with their checks,
 * and copying rows from the older finance table. Tests add rows through recordIncome and
 * recordSpend or raw SQL. They reopen the tab with openLedger so the list reloads. transaction
 * reads a row back as one string of type, nominal, running balance, description and date,
 * separated by pipes.
 */
package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.IncomeDialogActivity;
import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.RoomRenovActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LedgerTest extends AppFlow {
    /**
     * Zero-padded year-month-day, the form expected on newly saved rows.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Test
    public void ledgerShowsTenAtATimeMoreOnScrollAndTotals() {
        MainActivity main = signUpWithRoomType();
        RecyclerView list = openLedger(main);
        assertEquals(0, list.getAdapter().getItemCount());
        // Eleven incomes of 100,000 and one spend make 12 rows, more than the page of 10.
        for (int i = 1; i <= 11; i++) {
            recordIncome(main, "100000", "Setoran " + i);
        }
        recordSpend(main, "300000", "Cat tembok");

        list = openLedger(main);
        // Only the first page of 10 is loaded.
        assertEquals(10, list.getAdapter().getItemCount());
        // Totals cover all 12 rows, not just the loaded page: 11 × 100,000 in and 300,000 out.
        assertEquals("1.100.000", text(main, R.id.pemasukan));
        assertEquals("300.000", text(main, R.id.pengeluaran));
        // Income over all money moved, truncated: 1,100,000 / 1,400,000 is 78.57, shown as 78.
        assertEquals(78, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, main.findViewById(R.id.noteUpdate).getVisibility());

        // The newest row comes first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cat tembok", text(first, R.id.desc));
        // Balance after the spend: 1,100,000 − 300,000 = 800,000.
        assertEquals("800.000", text(first, R.id.tv_balance));

        // Laying out at the last loaded row reaches the end of the list, which loads the remaining
        // 2 rows.
        list.scrollToPosition(9);
        list.layout(0, 0, 1080, 400);
        idle();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void incomeNeedsAmountDescriptionAndPassword() {
        MainActivity main = signUpWithRoomType();
        openLedger(main);
        recordIncome(main, "500000", "Sewa parkir");
        assertEquals("Laporan Berhasil", ShadowToast.getTextOfLatestToast());
        // On an empty ledger the first balance equals the amount.
        assertEquals("M|500000|500000|Sewa parkir|" + TODAY, lastTransaction());

        click(main, R.id.fabIncome);
        IncomeDialogActivity income = follow(main, IncomeDialogActivity.class);
        click(income, R.id.buttonOk);
        // An empty amount marks the field with "Wajib" and saves nothing.
        assertEquals("Wajib", ((EditText) income.findViewById(R.id.editTextJumlah)).getError().toString());
        type(income, R.id.editTextJumlah, "250000");
        // The amount is regrouped with dots as it is typed.
        assertEquals("250.000", text(income, R.id.editTextJumlah));
        click(income, R.id.buttonOk);
        assertEquals("Wajib", ((EditText) income.findViewById(R.id.editTextDesc)).getError().toString());
        type(income, R.id.editTextDesc, "Laundry");
        type(income, R.id.editTextPassword, "salah");
        click(income, R.id.buttonOk);
        String key = query("SELECT KEY_SUPER_PASSWORD FROM TABLE_OWNER");
        // The wrong-password toast shows the owner's super-password key.
        assertEquals("Password Salah key=" + key + " Call Admin", ShadowToast.getTextOfLatestToast());
        assertFalse(income.isFinishing());
        assertEquals(1, count("TABLE_TRANSACTION"));

        // The super password resets the owner's password to the app name.
        type(income, R.id.editTextPassword, query("SELECT VALUE_SUPER_PASSWORD FROM TABLE_OWNER"));
        click(income, R.id.buttonOk);
        // The reset only changes the password; no transaction is saved.
        assertEquals("Juragan Kontrakan", query("SELECT PASSWORD FROM TABLE_OWNER"));
        type(income, R.id.editTextPassword, "Juragan Kontrakan");
        click(income, R.id.buttonOk);
        assertTrue(income.isFinishing());
        // 500,000 + 250,000 = 750,000.
        assertEquals("M|250000|750000|Laundry|" + TODAY, lastTransaction());
    }

    @Test
    public void spendNeedsAmountDescriptionAndPassword() {
        MainActivity main = signUpWithRoomType();
        openLedger(main);
        // Seeds a balance so the spend has something to subtract: 500,000 − 150,000 = 350,000.
        recordIncome(main, "500000", "Sewa parkir");

        click(main, R.id.fabAdd);
        RoomRenovActivity spend = follow(main, RoomRenovActivity.class);
        click(spend, R.id.buttonOk);
        assertEquals("Wajib", ((EditText) spend.findViewById(R.id.biaya)).getError().toString());
        type(spend, R.id.biaya, "150000");
        click(spend, R.id.buttonOk);
        assertEquals("Wajib", ((EditText) spend.findViewById(R.id.desc)).getError().toString());
        type(spend, R.id.desc, "Ganti lampu");
        type(spend, R.id.password, "salah");
        click(spend, R.id.buttonOk);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Password Salah key="));
        assertEquals(1, count("TABLE_TRANSACTION"));

        type(spend, R.id.password, PASSWORD);
        click(spend, R.id.buttonOk);
        assertTrue(spend.isFinishing());
        assertEquals("Laporan Berhasil", ShadowToast.getTextOfLatestToast());
        assertEquals("K|150000|350000|Ganti lampu|" + TODAY, lastTransaction());
    }

    @Test
    public void emptyLedgerLoadsTheLegacyFinanceTable() {
        MainActivity main = signUpWithRoomType();
        // Old rows use day-month-year dates; the second date can't be parsed.
        db().execSQL("INSERT INTO TABLE_FINANCE VALUES (1, '05-03-2021', 200000, 200000, 'Sewa lama', 'M')");
        db().execSQL("INSERT INTO TABLE_FINANCE VALUES (2, 'rusak', 50000, 150000, 'Tanggal rusak', 'K')");
        openLedger(main);
        // An empty ledger with rows in the old table shows the note and its load button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.noteUpdate).getVisibility());

        // A row whose date can't be turned around stops the load and nothing is copied.
        click(main, R.id.buttonLoad);
        // The copy finishes asynchronously; after the failure toast, no row was copied.
        waitFor(() -> "Gagal Load Data Transaksi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("TABLE_TRANSACTION"));

        // With every date valid, the second load can finish.
        db().execSQL("UPDATE TABLE_FINANCE SET DATE_TRANSACTION = '06-03-2021' WHERE ID_TRANSACTION = 2");
        click(main, R.id.buttonLoad);
        // A successful load ends by starting a new main screen, so that intent marks completion.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("Berhasil", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("TABLE_TRANSACTION"));
        // Dates turn from day-month-year into year-month-day; the other values are copied as they
        // were.
        assertEquals("M|200000|200000|Sewa lama|2021-03-05", transaction(1));
        assertEquals("K|50000|150000|Tanggal rusak|2021-03-06", transaction(2));

        Intent restart = shadowOf(main).peekNextStartedActivity();
        // The restart clears the task, so the old main screen doesn't stay behind it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MainActivity again = follow(main, MainActivity.class);
        assertEquals(2, openLedger(again).getAdapter().getItemCount());
    }

    /** Opens the Trans tab afresh, so the ledger reloads as it does on its onResume. */
    private static RecyclerView openLedger(MainActivity main) {
        tab(main, R.id.navigation_trans);
        return main.findViewById(R.id.listTransaction);
    }

    private static String lastTransaction() {
        // The most recent row is the one with the highest ID.
        return transaction(Integer.parseInt(query("SELECT MAX(ID_TRANSACTION) FROM TABLE_TRANSACTION")));
    }

    private static String transaction(int id) {
        return query("SELECT TIPE || '|' || NOMINAL || '|' || ENDBALANCE || '|' || DESC_TRANSACTION || '|' || DATE_TRANSACTION"
                + " FROM TABLE_TRANSACTION WHERE ID_TRANSACTION = ?", String.valueOf(id));
    }
}
