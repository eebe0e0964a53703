/*
 * Checks the password screen in three paths: setting a new password when setting.gantiPassword is
 * on, checking the stored passwordmasuk at start, and reaching the screen from Main through the
 * idle timeout and the menu. ketik answers the latest dialog, dibuka takes the next started
 * screen, and passwordMasuk reads the stored value through DatabaseHandler. Each test relies on
 * ServerTest's reset of the static flags beforehand.
 */
package com.zaltefen.pulsamm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zaltefen.stub.ResellerServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends ServerTest {

    /**
     * Types into the latest dialog's view, which must be an EditText, then presses its positive
     * button so the handler runs.
     */
    private void ketik(String isi) {
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dlg).getView()).setText(isi);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Takes and removes the next started intent, so two calls see two different starts.
     */
    private String dibuka() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private String passwordMasuk() {
        DatabaseHandler db = new DatabaseHandler(app);
        String isi = db.getPasswordMasuk();
        db.close();
        return isi;
    }

    @Test
    public void passwordBaruSetelahRegistrasi() {
        setting.gantiPassword = true;
        // With gantiPassword on, the typed text becomes the stored password, the flag clears and
        // the screen hands over to Main.
        password act = Robolectric.buildActivity(password.class).setup().get();
        ketik("rahasia");
        assertEquals("rahasia", passwordMasuk());
        assertFalse(setting.gantiPassword);
        assertTrue(act.isFinishing());
        assertEquals(Main.class.getName(), dibuka());
    }

    @Test
    public void passwordDitanyaSaatMulai() {
        DatabaseHandler db = new DatabaseHandler(app);
        db.insertSetting("passwordmasuk", "rahasia");
        db.close();
        password act = Robolectric.buildActivity(password.class).setup().get();
        // A wrong password only raises a toast and leaves the screen open for another try.
        ketik("salah");
        assertEquals("Password salah !", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        ketik("rahasia");
        assertTrue(setting.masuk);
        assertTrue(act.isFinishing());
        assertEquals(Main.class.getName(), dibuka());
    }

    @Test
    public void passwordDariMenuMain() {
        DatabaseHandler db = new DatabaseHandler(app);
        // The stored password is encrypted with the user followed by zkey (M0002 + 123456) and
        // with zkey written twice, the values inserted just below; Main's setup decrypts it into
        // trx.password.
        db.insertSetting("password", ResellerServer.aes(server.appPassword("M0002"), "M0002123456", "123456123456"));
        db.insertSetting("user", "M0002");
        db.insertSetting("zkey", "123456");
        db.insertSetting("passwordmasuk", "rahasia");
        db.close();
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        assertEquals(server.appPassword("M0002"), trx.password);

        // five idle minutes
        setting.masuk = true;
        // One second past setting.bataswaktu since tmLogout, with masuk set, so Main's restart
        // sends the user back to the password screen.
        setting.tmLogout = System.currentTimeMillis() - setting.bataswaktu - 1000;
        main.stop().restart();
        assertEquals(password.class.getName(), dibuka());

        // A fresh tmLogout keeps the menu clicks below from tripping the timeout again.
        setting.tmLogout = System.currentTimeMillis();
        shadowOf(main.get()).clickMenuItem(R.id.mnPassword);
        assertTrue(setting.gantiPassword);
        assertEquals(password.class.getName(), dibuka());

        // Confirming the delete dialog clears passwordmasuk; the test waits for the empty value
        // rather than expecting it at once.
        shadowOf(main.get()).clickMenuItem(R.id.mnHapusPassword);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tunggu(() -> passwordMasuk().equals(""));
    }
}
