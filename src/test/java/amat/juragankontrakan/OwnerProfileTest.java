/*
 * Tests the owner profile screen from the Other tab. Saving asks for the current password: a wrong
 * one leaves the owner row unchanged, and the right one writes every field and closes the screen.
 * The super password instead resets the password to the app name. The forget button sends the
 * owner's key to customer service over WhatsApp. openProfile and confirm hold the shared setup and
 * the save-then-answer step.
 */
package amat.juragankontrakan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amat.juragankontrakan.activity.MainActivity;
import amat.juragankontrakan.activity.OwnerActivity;
import android.content.Intent;
import java.net.URLEncoder;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J25: the owner's profile, reached from the Other tab. */
public class OwnerProfileTest extends AppFlow {

    @Test
    public void oldPasswordUpdatesProfileAndWrongOneIsRefused() {
        OwnerActivity owner = openProfile();
        type(owner, R.id.signup_input_name, "Pak Budi");
        type(owner, R.id.signup_input_nohp, "089876543210");
        type(owner, R.id.signup_input_email, "budi@contoh.id");
        type(owner, R.id.signup_input_password, "baru123");
        type(owner, R.id.signup_input_rekening, "BCA");
        type(owner, R.id.signup_input_no_rekening, "1234567");
        type(owner, R.id.signup_input_nama_rekening, "Budi");
        type(owner, R.id.signup_input_note, "Transfer sebelum tanggal 5");

        confirm(owner, "salah");
        assertEquals("Password Salah", ShadowToast.getTextOfLatestToast());
        // The owner name is still the signup value.
        assertEquals("Bu Sari", query("SELECT NAME_OWNER FROM TABLE_OWNER"));

        // The password checked is the old one, not the newly typed value, and all eight fields are
        // written.
        confirm(owner, PASSWORD);
        assertEquals("Pak Budi|089876543210|budi@contoh.id|baru123|BCA|1234567|Budi|Transfer sebelum tanggal 5",
                query("SELECT NAME_OWNER||'|'||HP_OWNER||'|'||EMAIL_OWNER||'|'||PASSWORD||'|'||NAMA_BANK||'|'"
                        + "||NO_REKENING||'|'||NAMA_REKENING||'|'||NOTE FROM TABLE_OWNER WHERE ID_OWNER=1"));
        assertTrue(owner.isFinishing());
    }

    @Test
    public void superPasswordResetsPasswordAndForgetSendsKeyToCs() throws Exception {
        OwnerActivity owner = openProfile();
        String key = query("SELECT KEY_SUPER_PASSWORD FROM TABLE_OWNER");
        whatsAppInstalled();
        click(owner, R.id.buttonForget);
        // The intent is started from the application context, so it is read from the application's
        // shadow.
        Intent wa = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wa.getAction());
        assertEquals("com.whatsapp", wa.getPackage());
        // Unlike the Other tab's links, this URL keeps a + before the country code.
        assertTrue(wa.getDataString(), wa.getDataString().startsWith("https://wa.me/+6280000000000?text="));
        // The message ends with the encoded KEY= and the owner's key.
        assertTrue(wa.getDataString().endsWith(URLEncoder.encode("KEY=" + key, "UTF-8")));

        confirm(owner, query("SELECT VALUE_SUPER_PASSWORD FROM TABLE_OWNER"));
        // Nothing else is checked; the password now equals the app name.
        assertEquals(app().getString(R.string.app_name), query("SELECT PASSWORD FROM TABLE_OWNER"));
    }

    private static OwnerActivity openProfile() {
        MainActivity main = signUpWithRoomType();
        tab(main, R.id.navigation_other);
        click(main, R.id.menuProfil);
        return follow(main, OwnerActivity.class);
    }

    /** Saves the form and answers the password dialog. */
    private static void confirm(OwnerActivity owner, String password) {
        click(owner, R.id.buttonSave);
        answer(password);
    }
}
