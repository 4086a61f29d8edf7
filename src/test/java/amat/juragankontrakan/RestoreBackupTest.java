/*
 * Restores a backup from the first-run info screen for each of four importer formats and checks
 * what lands in the database. backup writes a JSON file in the chosen format to the app's external
 * files directory. restore grants storage access, opens the info screen, clicks the format's
 * button and hands the file back through pick. assertRestored or assertRefused then check the
 * outcome. pick takes the chooser intent off the started-activity queue, so later checks of that
 * queue only see what the screen starts afterwards.
 */
package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.InfoAplikasiActivity;
import amat.juragankontrakan.activity.MainActivity;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** J4: restoring a backup from the first-run screen, one test per backup format. */
public class RestoreBackupTest extends AppFlow {

    @Test
    public void oldBackupAfterGrantingStorageAccess() throws Exception {
        // launch is expected to route a first run to the info screen.
        InfoAplikasiActivity info = follow(launch(), InfoAplikasiActivity.class);
        click(info, R.id.buttonUserOld);
        // the storage permission is asked first; the picker opens once it is granted
        PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity with this action.
        // Taking it off the queue here keeps it out of pick's check of the next started activity.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(info).getNextStartedActivity().getAction());
        shadowOf((Application) app()).grantPermissions(asked.requestedPermissions);
        // The result callback is invoked directly with a granted result, and this call is what
        // opens the picker here.
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // This path expects ACTION_OPEN_DOCUMENT, while restore expects ACTION_GET_CONTENT for the
        // other buttons.
        pick(info, Intent.ACTION_OPEN_DOCUMENT, backup("old", null));
        // The old and new formats carry no ID_ROOM on the transaction, so IFNULL turns the missing
        // room into "0".
        assertRestored(info, "0");
    }

    @Test
    public void newBackup() throws Exception {
        assertRestored(restore(R.id.buttonUserNew, backup("new", null)), "0");
    }

    @Test
    public void new1Backup() throws Exception {
        // new1 and new2 backups carry ID_ROOM 1 on the transaction, so the restored row is
        // expected to link to room 1.
        assertRestored(restore(R.id.buttonUserNew1, backup("new1", null)), "1");
    }

    @Test
    public void new2Backup() throws Exception {
        assertRestored(restore(R.id.buttonUserNew2, backup("new2", null)), "1");
    }

    /** Each importer checks the sections itself: an empty one is refused before anything is written. */
    @Test
    public void backupWithAnEmptySectionWritesNothing() throws Exception {
        // Each call checks that every table is still empty, and the expected toast names the
        // section that was emptied.
        assertRefused(R.id.buttonUserOld, backup("old", "TABLE_TRANSACTION"), "GAGAL... Data Transaksi Kosong");
        assertRefused(R.id.buttonUserNew, backup("new", "TABLE_OWNER"), "GAGAL... Data Pemilik Kosong");
        assertRefused(R.id.buttonUserNew1, backup("new1", "TABLE_ROOM"), "GAGAL... Data Ruangan Kosong");
        assertRefused(R.id.buttonUserNew2, backup("new2", "TABLE_TENANT"), "GAGAL... Data Penyewa Kosong");
        assertRefused(R.id.buttonUserNew2, backup("new2", "TABLE_TYPE_ROOM"), "GAGAL... Data Type Ruangan Kosong");
    }

    private static void assertRefused(int button, File backup, String toast) {
        InfoAplikasiActivity info = restore(button, backup);
        // The toast is awaited first, so the table counts are taken after the import has run its
        // checks.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // All five tables must still be empty, including those whose sections were valid, so
        // nothing may be written before the refusal.
        for (String table : new String[] {"TABLE_OWNER", "TABLE_TYPE_ROOM", "TABLE_ROOM", "TABLE_TENANT", "TABLE_TRANSACTION"}) {
            assertEquals(table, 0, count(table));
        }
        // A refused import must not move on to another screen. pick has already taken the chooser
        // off the queue, so anything found here was started afterwards.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    /** First run with storage access granted: the button, the picker, and the picked file handed back. */
    private static InfoAplikasiActivity restore(int button, File backup) {
        // Granting the permission up front means the button goes straight to the file picker,
        // without the request step that the old-format test walks through.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        InfoAplikasiActivity info = follow(launch(), InfoAplikasiActivity.class);
        click(info, button);
        pick(info, Intent.ACTION_GET_CONTENT, backup);
        return info;
    }

    private static void pick(InfoAplikasiActivity info, String action, File backup) {
        IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        // The chooser is also taken off the plain started-activity queue, so later checks of that
        // queue start clean.
        assertEquals(picker.intent, shadowOf(info).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The chooser wraps the real picker intent in EXTRA_INTENT, and its action and first
        // category are checked there.
        Intent inner = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        assertEquals(Intent.CATEGORY_OPENABLE, inner.getCategories().iterator().next());
        // The picked file is returned as a file Uri with RESULT_OK.
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
    }

    private static void assertRestored(InfoAplikasiActivity info, String transactionRoom) {
        // peek leaves the started activity in the queue, so follow can take it next.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals("Load Database Sukses", ShadowToast.getTextOfLatestToast());
        MainActivity main = follow(info, MainActivity.class);
        assertNull("main screen routed elsewhere", shadowOf(main).getNextStartedActivity());
        // Owner 1 must come back with its name, the AppFlow PASSWORD and BATAS "25", joined by
        // pipes.
        assertEquals("Bu Lama|" + PASSWORD + "|25", query("SELECT NAME_OWNER||'|'||PASSWORD||'|'||BATAS FROM TABLE_OWNER WHERE ID_OWNER=1"));
        // The subquery orders rows by id before group_concat, so the placeholder row with id 0
        // comes first.
        assertEquals("Kosong,Melati", query("SELECT group_concat(NAME_TYPE) FROM (SELECT NAME_TYPE FROM TABLE_TYPE_ROOM ORDER BY ID_TYPE)"));
        assertEquals("Kosong,A1", query("SELECT group_concat(NAME_ROOM) FROM (SELECT NAME_ROOM FROM TABLE_ROOM ORDER BY ID_ROOM)"));
        assertEquals("Kosong,Andi", query("SELECT group_concat(NAME_TENANT) FROM (SELECT NAME_TENANT FROM TABLE_TENANT ORDER BY ID_TENANT)"));
        // The transaction keeps its backup id 7, and ID_ROOM is read through IFNULL so that a
        // missing room compares as 0.
        assertEquals("Sewa A1|M|800000|800000|" + transactionRoom, query("SELECT DESC_TRANSACTION||'|'||TIPE||'|'||NOMINAL||'|'||ENDBALANCE"
                + "||'|'||IFNULL(ID_ROOM,0) FROM TABLE_TRANSACTION WHERE ID_TRANSACTION=7"));
    }

    /** A backup file in the format of the importer named (old, new, new1, new2), with one section emptied if named. */
    private static File backup(String format, String emptySection) throws JSONException, IOException {
        JSONObject owner = new JSONObject().put("ID_OWNER", 1).put("NAME_OWNER", "Bu Lama").put("EMAIL_OWNER", "lama@contoh.id")
                .put("PASSWORD", PASSWORD).put("KEY_SUPER_PASSWORD", "K1").put("VALUE_SUPER_PASSWORD", "V1")
                .put("HP_OWNER", "0811").put("BATAS", "25");
        // Only the new format adds the bank fields to the owner.
        if (format.equals("new")) {
            owner.put("NAMA_BANK", "BRI").put("NO_REKENING", "123").put("NOTE", "").put("NAMA_REKENING", "Sari");
        }
        // Each section holds a placeholder row with id 0 named "Kosong" and one real row with id
        // 1. The real room, tenant and type point at each other by id 1.
        JSONArray types = new JSONArray().put(type(0, "Kosong", 0)).put(type(1, "Melati", 900000));
        JSONArray rooms = new JSONArray()
                .put(new JSONObject().put("ID_ROOM", 0).put("NAME_ROOM", "Kosong").put("STATUS", "").put("ID_TYPE", 0).put("ID_TENANT", 0))
                .put(new JSONObject().put("ID_ROOM", 1).put("NAME_ROOM", "A1").put("STATUS", "Terisi").put("ID_TYPE", 1).put("ID_TENANT", 1));
        JSONArray tenants = new JSONArray().put(tenant(0, "Kosong", 0)).put(tenant(1, "Andi", 1));
        JSONObject transaction = new JSONObject().put("ID_TRANSACTION", 7).put("DATE_TRANSACTION", "01-Jan-2024")
                .put("DESC_TRANSACTION", "Sewa A1").put("TIPE", "M").put("ENDBALANCE", 800000).put("NOMINAL", 800000);
        // Matches new1 and new2 but not new or old.
        if (format.startsWith("new") && !format.equals("new")) {
            transaction.put("ID_ROOM", 1).put("TIPE_PEMBAYARAN", 1);
        }
        JSONObject root = new JSONObject().put("TABLE_OWNER", owner).put("TABLE_TYPE_ROOM", types).put("TABLE_ROOM", rooms)
                .put("TABLE_TENANT", tenants).put("TABLE_TRANSACTION", new JSONArray().put(transaction));
        if (emptySection != null) {
            // The owner section is a JSON object, so it is emptied as an empty object. The other
            // sections are arrays and become empty arrays.
            root.put(emptySection, emptySection.equals("TABLE_OWNER") ? new JSONObject() : new JSONArray());
        }
        // The file name depends only on the format, so a second backup in the same format replaces
        // the first.
        File file = new File(app().getExternalFilesDir(null), "JuraganKost-" + format + ".json");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(root.toString());
        }
        return file;
    }

    private static JSONObject type(int id, String name, int month) throws JSONException {
        return new JSONObject().put("ID_TYPE", id).put("NAME_TYPE", name).put("FACILITIES", "Kasur").put("PRICE_DAY", 0)
                .put("PRICE_WEEK", 0).put("PRICE_MONTH", month).put("PRICE_3MONTH", 0).put("PRICE_6MONTH", 0).put("PRICE_YEAR", 0);
    }

    private static JSONObject tenant(int id, String name, int room) throws JSONException {
        // Only the placeholder tenant with id 0 gets an empty STATUS; every other id gets "IN".
        return new JSONObject().put("ID_TENANT", id).put("NAME_TENANT", name).put("NO_KTP", "3201").put("ADDRESS_KTP", "Bogor")
                .put("NO_HP", "0812").put("STATUS", id == 0 ? "" : "IN").put("ADDITIONAL_COST", 0)
                .put("DATE_OF_ENTRY", "01-Jan-2024").put("DATE_OF_OUT", "01-Feb-2024").put("ID_ROOM", room);
    }

    /** A backup picked through the Downloads provider arrives as a content Uri, not a file path. */
    @Test
    public void backupPickedFromDownloads() throws Exception {
        // A content Uri has no file path, so the shadow content resolver is given a stream over a
        // new2 backup for this Uri.
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A33");
        shadowOf(app().getContentResolver()).registerInputStream(picked, new FileInputStream(backup("new2", null)));
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        InfoAplikasiActivity info = follow(launch(), InfoAplikasiActivity.class);
        click(info, R.id.buttonUserNew2);
        IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(picker.intent, shadowOf(info).getNextStartedActivity());
        // The inner picker intent is not checked here; only the returned Uri differs from what
        // pick sends.
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertRestored(info, "1");
    }
}
