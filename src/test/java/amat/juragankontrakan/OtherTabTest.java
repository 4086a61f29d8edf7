package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.OwnerActivity;
import amat.juragankontrakan.activity.RoomFormActivity;
import amat.juragankontrakan.activity.TentangActivity;
import amat.juragankontrakan.infoserver.InfoServer;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.io.File;
import java.net.URLEncoder;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J28-J30 and J32: the Other tab's cards, its info list and the ad banner. */
public class OtherTabTest extends AppFlow {

    @Test
    public void deleteTransactionsNeedsThePassword() {
        MainActivity main = signUpWithRoomType();
        for (int i = 1; i <= 3; i++) {
            db().execSQL("INSERT INTO TABLE_TRANSACTION (DATE_TRANSACTION, DESC_TRANSACTION, TIPE, NOMINAL, ENDBALANCE)"
                    + " VALUES ('01-Jan-2024', 'Sewa', 'M', 1000, ?)", new Object[] {1000 * i});
        }
        tab(main, R.id.navigation_other);

        answerPassword(main, "salah");
        assertEquals("Password Salah", ShadowToast.getTextOfLatestToast());
        assertEquals(3, count("TABLE_TRANSACTION"));

        answerPassword(main, PASSWORD);
        assertEquals(0, count("TABLE_TRANSACTION"));
    }

    @Test
    public void contactRemoveAdsTutorialAndAboutLeaveTheApp() throws Exception {
        MainActivity main = signUpWithRoomType();
        OwnerProfileTest.whatsAppInstalled();
        tab(main, R.id.navigation_other);

        click(main, R.id.menuCallAdmin);
        assertWhatsApp(main, "Hai Customer Service Juragan Kontrakan, saya ingin bertanya tentang aplikasi.");
        click(main, R.id.menuRemoveAds);
        assertWhatsApp(main, "Hai Customer Service Juragan Kontrakan, saya ingin menghapus iklan.");
        click(main, R.id.menuTutorial);
        Intent youtube = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertTrue(youtube.getDataString().startsWith("https://youtube.com/playlist?list="));
        click(main, R.id.menuTentang);
        assertTrue(follow(main, TentangActivity.class).findViewById(R.id.imageView2).isShown());

        // the remove-ads card shows only while the limit is at most 75 and not unlimited (-1)
        int[][] limits = {{75, View.VISIBLE}, {76, View.GONE}, {-1, View.GONE}};
        for (int[] limit : limits) {
            db().execSQL("UPDATE TABLE_OWNER SET BATAS=?", new Object[] {limit[0]});
            tab(main, R.id.navigation_room);
            tab(main, R.id.navigation_other);
            assertEquals("BATAS " + limit[0], limit[1], main.findViewById(R.id.menuRemoveAds).getVisibility());
        }
    }

    @Test
    public void infoCardsComeFromTheInfoServer() throws Exception {
        MainActivity main = signUpWithRoomType();
        try (InfoServer server = InfoServer.start(new File("stubs/infoserver/info.json"))) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                    .putString("info_url", server.url()).commit();
            tab(main, R.id.navigation_other);
            View progress = main.findViewById(R.id.progressBarInfo);
            assertEquals(View.VISIBLE, progress.getVisibility());
            waitFor(() -> progress.getVisibility() == View.GONE);
        }
        RecyclerView cards = main.findViewById(R.id.recyclerviewInfo);
        assertEquals(3, cards.getAdapter().getItemCount());
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        cards.layout(0, 0, 1080, 1920);
        View first = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Selamat Datang", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Catat kamar, penyewa dan transaksi kontrakan Anda dengan mudah.",
                ((TextView) first.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void bannerShowsOnlyWhileLimitIsBetween20And30() {
        MainActivity main = signUpWithRoomType();
        int[] limits = {19, 20, 30, 31};
        for (int limit : limits) {
            db().execSQL("UPDATE TABLE_OWNER SET BATAS=?", new Object[] {limit});
            int banner = limit >= 20 && limit <= 30 ? View.VISIBLE : View.GONE;
            tab(main, R.id.navigation_other);
            click(main, R.id.menuProfil);
            assertBanner(follow(main, OwnerActivity.class), banner, limit);
            click(main, R.id.menuTipe);
            assertBanner(follow(main, RoomTypeList.class), banner, limit);
            tab(main, R.id.navigation_room);
            click(main, R.id.fabAdd);
            assertBanner(follow(main, RoomFormActivity.class), banner, limit);
        }
    }

    private static void tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(item);
        idle();
    }

    private static void answerPassword(MainActivity main, String password) {
        click(main, R.id.menuDeleteTransaksi);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void assertWhatsApp(MainActivity main, String text) throws Exception {
        Intent wa = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals("https://wa.me/6280000000000?text=" + URLEncoder.encode(text, "UTF-8"), wa.getDataString());
    }

    private static void assertBanner(Activity screen, int visibility, int limit) {
        assertEquals(screen.getClass().getSimpleName() + " BATAS " + limit, visibility,
                screen.findViewById(R.id.bannerAd).getVisibility());
    }
}
