/*
 * Tests backup and restore from the Other tab. Export writes each database table as a JSON array
 * of row objects under the table's name. Two load cards read a picked JSON document: one merges
 * its rows into the existing tables, and the other replaces only the tables the document names.
 * Each test signs up and grants a storage permission through otherTab, then drives the picker
 * through pick. The work finishes asynchronously, so checks poll with waitFor and read through
 * whileImporting, which shares the helper's open database with the import.
 */
package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.MainActivity;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** J26 and J27: the database saved to and loaded from a JSON file, from the Other tab. */
public class BackupTest extends AppFlow {

    @Test
    public void exportWritesEveryTable() {
        // Write permission lets the save card reach external storage.
        MainActivity main = otherTab(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main, R.id.menuSimpanDB);
        File file = new File(Environment.getExternalStorageDirectory(), "JuraganKontrakan/JuraganKontrakan.json");
        // readJson stays null until the export has written a parseable file, so the wait repeats
        // until then.
        waitFor(() -> readJson(file) != null);
        JsonObject backup = readJson(file);
        // Lists every user table, leaving out the platform's metadata and autoincrement
        // bookkeeping tables, so tables added to the schema are checked without editing the test.
        String[] tables = query("SELECT group_concat(name) FROM sqlite_master WHERE type='table'"
                + " AND name NOT IN ('android_metadata','sqlite_sequence')").split(",");
        // Keeps the loop below from passing over a nearly empty schema.
        assertTrue(tables.length >= 5);
        for (String table : tables) {
            assertTrue(table, backup.has(table));
            // Row counts must match for each table, so every row has to be exported, not only the
            // table key.
            assertEquals(table, count(table), backup.getAsJsonArray(table).size());
        }
        // Index 1 is the second setup type; the failed-import test shows the setup order as Kosong
        // then Standar. Values are exported as strings, so the price compares as "1000000".
        JsonObject type = backup.getAsJsonArray("TABLE_TYPE_ROOM").get(1).getAsJsonObject();
        assertEquals("Standar", type.get("NAME_TYPE").getAsString());
        assertEquals("1000000", type.get("PRICE_MONTH").getAsString());
    }

    @Test
    public void importMergesOrReplacesTablesWithTheFilesRows() throws Exception {
        MainActivity main = otherTab(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(app().getFilesDir(), "backup.json");
        // One room type with ID 7 and one room that points at it.
        Files.write(file.toPath(), ("{\"TABLE_TYPE_ROOM\":[{\"ID_TYPE\":\"7\",\"NAME_TYPE\":\"VIP\","
                + "\"FACILITIES\":\"AC\",\"PRICE_DAY\":\"90000\"}],\"TABLE_ROOM\":[{\"ID_ROOM\":\"5\","
                + "\"NAME_ROOM\":\"Kamar 5\",\"ID_TYPE\":\"7\",\"STATUS\":\"Siap\"}]}").getBytes(StandardCharsets.UTF_8));

        // The first load card merges, so the file's rows are added beside the rows already there.
        pick(main, R.id.menuLoadDB, file);
        // Two rooms means the setup's one room plus the file's.
        waitFor(() -> "VIP|2".equals(whileImporting("SELECT (SELECT NAME_TYPE FROM TABLE_TYPE_ROOM WHERE ID_TYPE=7)"
                + "||'|'||(SELECT COUNT(*) FROM TABLE_ROOM)")));
        // The two setup types plus the file's one.
        assertEquals(3, count("TABLE_TYPE_ROOM"));
        assertEquals("Kamar 5", query("SELECT NAME_ROOM FROM TABLE_ROOM WHERE ID_ROOM=5"));

        // The second load card empties each table the file names and refills it with the file's
        // rows.
        pick(main, R.id.menuLoadDB2, file);
        // Only the file's single type and single room remain.
        waitFor(() -> "1|1".equals(whileImporting("SELECT (SELECT COUNT(*) FROM TABLE_TYPE_ROOM)"
                + "||'|'||(SELECT COUNT(*) FROM TABLE_ROOM)")));
        assertEquals("VIP", query("SELECT NAME_TYPE FROM TABLE_TYPE_ROOM"));
        assertEquals("Kamar 5", query("SELECT NAME_ROOM FROM TABLE_ROOM"));
        // The owner table is absent from the file, so its signup row survives the replace.
        assertEquals("Bu Sari", query("SELECT NAME_OWNER FROM TABLE_OWNER"));
    }

    private static MainActivity otherTab(String permission) {
        MainActivity main = signUpWithRoomType();
        // Granted on the application's shadow, so the app's permission check passes without a
        // prompt.
        shadowOf((Application) app()).grantPermissions(permission);
        tab(main, R.id.navigation_other);
        return main;
    }

    /** Taps the card, then answers the file picker that leaves with the file. */
    private static void pick(MainActivity main, int card, File file) {
        pick(main, card, Uri.fromFile(file));
    }

    /** Taps the card, then answers the file picker that leaves with the document. */
    private static void pick(MainActivity main, int card, Uri document) {
        click(main, card);
        // The card must start a chooser that wraps an open-document intent; null means the tap
        // started nothing.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        Intent inner = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, inner.getAction());
        // Returns RESULT_OK with the document as data, as if the user picked it, which starts the
        // import.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        // Runs the main looper so the result handler gets to run.
        idle();
    }

    /** A query run inside the helper's use, so that the import's own use can't close the database under it. */
    private static String whileImporting(String sql) {
        return MyDatabaseOpenHelper.Companion.getInstance(app()).use(db -> {
            try (Cursor cursor = db.rawQuery(sql, null)) {
                // The first column of the first row, or null when the query returns no row.
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        });
    }

    /**
     * Any failure, such as a missing file, a partial write or bad JSON, yields null, so callers
     * keep polling.
     */
    private static JsonObject readJson(File file) {
        try {
            return new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void importReadsADocumentPickedFromDownloads() {
        MainActivity main = otherTab(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A downloads-provider content URI has no file path, so the import has to read it through
        // the content resolver.
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A1000");
        // The shadow resolver serves this stream for that URI.
        shadowOf(app().getContentResolver()).registerInputStream(document, new ByteArrayInputStream(
                "{\"TABLE_TYPE_ROOM\":[{\"ID_TYPE\":\"7\",\"NAME_TYPE\":\"VIP\"}]}".getBytes(StandardCharsets.UTF_8)));
        pick(main, R.id.menuLoadDB, document);
        waitFor(() -> "VIP".equals(whileImporting("SELECT NAME_TYPE FROM TABLE_TYPE_ROOM WHERE ID_TYPE=7")));
    }

    @Test
    public void replacingImportThatFailsPartwayKeepsTheOldRows() throws Exception {
        MainActivity main = otherTab(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(app().getFilesDir(), "newer.json");
        // a room row with a column that this version's table lacks
        Files.write(file.toPath(), ("{\"TABLE_TYPE_ROOM\":[{\"ID_TYPE\":\"7\",\"NAME_TYPE\":\"VIP\"}],"
                + "\"TABLE_ROOM\":[{\"ID_ROOM\":\"5\",\"NAME_ROOM\":\"Kamar 5\",\"LANTAI\":\"2\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Clears old entries so the wait below only sees logs from this import.
        ShadowLog.clear();
        pick(main, R.id.menuLoadDB2, file);
        // Waits for an entry under the doAsync tag, which marks the end of the failed job.
        waitFor(() -> !ShadowLog.getLogsForTag("doAsync").isEmpty());
        // The types would already be only VIP if the replace weren't undone when the room insert
        // failed; instead both setup types remain.
        assertEquals("Kosong,Standar", query("SELECT group_concat(NAME_TYPE) FROM TABLE_TYPE_ROOM"));
        assertEquals(1, count("TABLE_ROOM"));
    }
}
