/*
 * Drives the report screen end to end: it records one income and one spending, opens the report,
 * and checks the default range of the current month. It then picks an empty range, and then the
 * whole month again, through the MaterialDatePicker. pickRange opens the picker with a click, uses
 * utcDay to turn a day of the month into the picker's UTC-midnight millis, and uses tapDay to
 * search the dialog's view tree for that day and tap it. Listeners on the two totals and on the
 * list record which thread each update runs on.
 */
package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import amat.juragankontrakan.activity.LaporanActivity;
import amat.juragankontrakan.activity.MainActivity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.datepicker.MaterialDatePicker;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;

public class ReportTest extends AppFlow {
    /**
     * Formats dates the way the start and end labels are expected to show them, using the default
     * locale and time zone.
     */
    private static final SimpleDateFormat SHOWN = new SimpleDateFormat("dd MMM yyyy");

    @Test
    public void reportShowsThisMonthThenAPickedRange() {
        MainActivity main = signUpWithRoomType();
        tab(main, R.id.navigation_trans);
        recordIncome(main, "400000", "Sewa gudang");
        recordSpend(main, "100000", "Sapu");

        tab(main, R.id.navigation_other);
        click(main, R.id.menuLaporan);
        LaporanActivity report = follow(main, LaporanActivity.class);
        RecyclerView list = report.findViewById(R.id.recyclerviewLaporan);
        // The totals are expected with a dot as the thousands separator, so 400000 shows as
        // "400.000".
        waitFor(() -> list.getAdapter().getItemCount() == 2
                && "400.000".equals(text(report, R.id.pemasukan)) && "100.000".equals(text(report, R.id.pengeluaran)));
        Calendar month = Calendar.getInstance();
        // Day 1 of the current month is the expected default start. The end is the month's last
        // day, for example 30 in a thirty-day month.
        month.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(SHOWN.format(month.getTime()), text(report, R.id.textViewStart));
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(SHOWN.format(month.getTime()), text(report, R.id.textViewEnd));
        // While transactions are in range, textView11 stays hidden.
        assertEquals(View.GONE, report.findViewById(R.id.textView11).getVisibility());

        // The views change on the main thread, as Android requires.
        List<String> threads = new CopyOnWriteArrayList<>();
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                threads.add(Thread.currentThread().getName());
            }
            public void afterTextChanged(Editable s) {}
        };
        ((TextView) report.findViewById(R.id.pemasukan)).addTextChangedListener(watcher);
        ((TextView) report.findViewById(R.id.pengeluaran)).addTextChangedListener(watcher);
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                threads.add(Thread.currentThread().getName());
            }
        });

        // Two days of this month at least two days away from today hold no transaction.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // A current day of 15 or less picks the 25th and 26th, at least ten days ahead. A later
        // day picks the 1st and 2nd, at least fourteen days back. Every month has a 26th.
        int from = today <= 15 ? 25 : 1;
        long start = pickRange(report, from, from + 1);
        waitFor(() -> report.findViewById(R.id.textView11).getVisibility() == View.VISIBLE);
        // An empty range is expected to hide the list and show textView11.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(SHOWN.format(new Date(start)), text(report, R.id.textViewStart));
        waitFor(() -> text(report, R.id.pemasukan).isEmpty() && text(report, R.id.pengeluaran).isEmpty());
        // Three callbacks are expected: one text change for each total as it clears, and one
        // adapter change for the list.
        waitFor(() -> threads.size() == 3);
        assertEquals(Collections.nCopies(3, Looper.getMainLooper().getThread().getName()), threads);

        // month still holds the last day that was set for the end-label check, so this picks the
        // whole month again and both transactions return.
        pickRange(report, 1, month.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2
                && "400.000".equals(text(report, R.id.pemasukan)) && "100.000".equals(text(report, R.id.pengeluaran)));
        assertEquals(View.GONE, report.findViewById(R.id.textView11).getVisibility());
    }

    /**
     * Opens the date-range picker as the user does, taps two days of the month it shows and
     * confirms; returns the first day's millis.
     */
    private static long pickRange(LaporanActivity report, int firstDay, int lastDay) {
        click(report, R.id.linearLayoutDate);
        MaterialDatePicker<?> picker = null;
        // Only fragments that are currently added count. If several are, the last one in the
        // manager's list is used.
        for (Fragment fragment : report.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MaterialDatePicker && fragment.isAdded()) {
                picker = (MaterialDatePicker<?>) fragment;
            }
        }
        assertNotNull("no date picker shown", picker);
        Dialog dialog = picker.getDialog();
        // The first day's millis is both tapped and returned, so the caller can check the start
        // label against it.
        long first = utcDay(firstDay);
        assertTrue(tapDay(dialog.getWindow().getDecorView(), first));
        // Each tap is followed by idle so the picker updates its selection before the next tap or
        // the confirm click.
        idle();
        assertTrue(tapDay(dialog.getWindow().getDecorView(), utcDay(lastDay)));
        idle();
        assertTrue(dialog.findViewById(R.id.confirm_button).performClick());
        idle();
        return first;
    }

    /** Midnight UTC of the given day of this month, as the picker's days are. */
    private static long utcDay(int dayOfMonth) {
        Calendar local = Calendar.getInstance();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the hour, minute, second and millisecond fields, so the result is exactly
        // 00:00:00.000 UTC. Only the year and month come from the local calendar, so day 25 gives
        // the 25th of the local current month.
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), dayOfMonth);
        return utc.getTimeInMillis();
    }

    /** Finds the day among the picker's month grids and taps it. */
    private static boolean tapDay(View view, long day) {
        if (view instanceof AdapterView && view.getId() == R.id.month_grid) {
            AdapterView<?> grid = (AdapterView<?>) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // The grid's adapter items are compared as Long millis, which is why the day must
                // be an exact UTC midnight.
                if (Long.valueOf(day).equals(grid.getAdapter().getItem(i))) {
                    // getChildAt takes an index among the visible children, so the adapter
                    // position is shifted by the first visible position.
                    return grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched depth first, and the search stops at the first grid that holds
            // the day.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapDay(group.getChildAt(i), day)) {
                    return true;
                }
            }
        }
        // Returns false when no month grid in the tree holds the day, which makes the caller's
        // assertTrue fail.
        return false;
    }
}
