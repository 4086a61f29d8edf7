/*
 * Tests the Other tab: deleting all transactions behind a password, the links that open WhatsApp
 * or YouTube, and the about screen. It also covers the info list, filled from a local InfoServer.
 * The owner's BATAS value decides whether the remove-ads card and the banner ad on several screens
 * are shown. That value is read when a screen is built, so tests change the owner row and then
 * reopen the tab or screen before checking.
 */
package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.OwnerActivity;
import amat.juragankontrakan.activity.RoomFormActivity;
import amat.juragankontrakan.activity.TentangActivity;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import amat.juragankontrakan.infoserver.InfoServer;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J28-J30 and J32: the Other tab's cards, its info list and the ad banner. */
public class OtherTabTest extends AppFlow {

    @Test
    public void deleteTransactionsNeedsThePassword() {
        MainActivity main = signUpWithRoomType();
        for (int i = 1; i <= 3; i++) {
            // Three rows with balances of 1000, 2000 and 3000.
            db().execSQL("INSERT INTO TABLE_TRANSACTION (DATE_TRANSACTION, DESC_TRANSACTION, TIPE, NOMINAL, ENDBALANCE)"
                    + " VALUES ('01-Jan-2024', 'Sewa', 'M', 1000, ?)", new Object[] {1000 * i});
        }
        tab(main, R.id.navigation_other);

        click(main, R.id.menuDeleteTransaksi);
        // Types the password into the dialog and confirms it.
        answer("salah");
        assertEquals("Password Salah", ShadowToast.getTextOfLatestToast());
        assertEquals(3, count("TABLE_TRANSACTION"));

        click(main, R.id.menuDeleteTransaksi);
        answer(PASSWORD);
        // The right password empties the whole table.
        assertEquals(0, count("TABLE_TRANSACTION"));
    }

    @Test
    public void contactRemoveAdsTutorialAndAboutLeaveTheApp() throws Exception {
        MainActivity main = signUpWithRoomType();
        whatsAppInstalled();
        tab(main, R.id.navigation_other);

        click(main, R.id.menuCallAdmin);
        // Contact and remove-ads open the same WhatsApp number with different prefilled messages.
        assertWhatsApp(main, "Hai Customer Service Juragan Kontrakan, saya ingin bertanya tentang aplikasi.");
        click(main, R.id.menuRemoveAds);
        assertWhatsApp(main, "Hai Customer Service Juragan Kontrakan, saya ingin menghapus iklan.");
        click(main, R.id.menuTutorial);
        // The tutorial card opens a YouTube playlist with a view intent.
        Intent youtube = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertTrue(youtube.getDataString().startsWith("https://youtube.com/playlist?list="));
        click(main, R.id.menuTentang);
        assertTrue(follow(main, TentangActivity.class).findViewById(R.id.imageView2).isShown());

        // the remove-ads card shows only while the limit is at most 75 and not unlimited (-1)
        int[][] limits = {{75, View.VISIBLE}, {76, View.GONE}, {-1, View.GONE}};
        for (int[] limit : limits) {
            db().execSQL("UPDATE TABLE_OWNER SET BATAS=?", new Object[] {limit[0]});
            // Leaving the tab and coming back rebuilds it, so the new BATAS is read.
            tab(main, R.id.navigation_room);
            tab(main, R.id.navigation_other);
            assertEquals("BATAS " + limit[0], limit[1], main.findViewById(R.id.menuRemoveAds).getVisibility());
        }
    }

    @Test
    public void infoCardsComeFromTheInfoServer() throws Exception {
        MainActivity main = signUpWithRoomType();
        tab(main, R.id.navigation_other);
        View progress = main.findViewById(R.id.progressBarInfo);
        // The list loads asynchronously; the hidden spinner marks the end.
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Three entries come from the file the shared info server serves.
        assertEquals(3, list(main, R.id.recyclerviewInfo).getAdapter().getItemCount());
        View first = row(main, R.id.recyclerviewInfo, 0);
        assertEquals("Selamat Datang", text(first, R.id.title));
        assertEquals("Catat kamar, penyewa dan transaksi kontrakan Anda dengan mudah.", text(first, R.id.message));
    }

    @Test
    public void bannerShowsOnlyWhileLimitIsBetween20And30() {
        MainActivity main = signUpWithRoomType();
        // 20 and 30 are the inclusive edges, and 19 and 31 fall just outside them.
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
            // The room form comes from the Room tab's add button.
            assertBanner(follow(main, RoomFormActivity.class), banner, limit);
        }
    }

    private static void assertWhatsApp(MainActivity main, String text) throws Exception {
        Intent wa = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", wa.getPackage());
        // The message is URL-encoded as UTF-8 after the fixed number.
        assertEquals("https://wa.me/6280000000000?text=" + URLEncoder.encode(text, "UTF-8"), wa.getDataString());
    }

    private static void assertBanner(Activity screen, int visibility, int limit) {
        assertEquals(screen.getClass().getSimpleName() + " BATAS " + limit, visibility,
                screen.findViewById(R.id.bannerAd).getVisibility());
    }

    @Test
    public void anEmptyInfoListShowsNoCards() throws Exception {
        File empty = new File(app().getFilesDir(), "info.json");
        Files.write(empty.toPath(), "{\"info\":[]}".getBytes(StandardCharsets.UTF_8));
        // Swaps the shared server for one serving the empty list. The app's info_url preference is
        // pointed at it before the main screen starts; commit writes it synchronously.
        infoServer.close();
        infoServer = InfoServer.start(empty);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("info_url", infoServer.url()).commit();
        MainActivity main = signUpWithRoomType();
        tab(main, R.id.navigation_other);
        View progress = main.findViewById(R.id.progressBarInfo);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // No cards, yet the spinner still hides once the load ends.
        assertEquals(0, list(main, R.id.recyclerviewInfo).getAdapter().getItemCount());
    }
}
