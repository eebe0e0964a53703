/*
 * Robolectric tests of registration against the ServerTest server: Daftar by phone number and PIN
 * with an SMS token, Daftar's center option, DaftarbySMS, and the SMS Retriever broadcast. A
 * registration that succeeds starts the password screen and sets trx.password to the server's app
 * password for M0001. Helpers read the code from the last SMS the server sent, report which
 * activity was started, and drive a screen up to its token or send-SMS step. The server addresses
 * the number in 62 form, so 081234567890 becomes 6281234567890.
 */
package com.zaltefen.pulsamm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DaftarTest extends ServerTest {

    private String token(String msisdn) {
        // Keeps only the digits between "kode: " and the next dot. If the SMS has no such part,
        // replaceAll leaves the whole text.
        return server.lastSmsTo(msisdn).replaceAll(".*kode: (\\d+)\\..*", "$1");
    }

    private String dibuka(Activity act) {
        // getNextStartedActivity removes what it returns, so a second call only sees activities
        // started after this one.
        Intent next = shadowOf(act).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private Daftar mintaToken(String msisdn, String pin) {
        Daftar act = Robolectric.buildActivity(Daftar.class).setup().get();
        Daftar.edmsisdn.setText(msisdn);
        Daftar.edpin.setText(pin);
        Daftar.btdaftar.performClick();
        // The button reads LANJUT once the server has sent the token.
        tunggu(() -> Daftar.btdaftar.getText().toString().equals("LANJUT"));
        return act;
    }

    @Test
    public void registrasiDenganPinDanToken() {
        Daftar act = mintaToken("081234567890", "1234");
        // After the token request the number field holds the member id instead of the phone
        // number.
        assertEquals("M0001", Daftar.edmsisdn.getText().toString());

        // The token is typed into the same field that held the PIN.
        Daftar.edpin.setText(token("6281234567890"));
        Daftar.btdaftar.performClick();
        assertEquals(password.class.getName(), dibuka(act));
        assertEquals(server.appPassword("M0001"), trx.password);
        assertTrue(setting.gantiPassword);
    }

    @Test
    public void registrasiDitolak() {
        Daftar act = Robolectric.buildActivity(Daftar.class).setup().get();
        Daftar.edmsisdn.setText("");
        Daftar.edpin.setText("1234");
        Daftar.btdaftar.performClick();
        // An empty number is caught on the screen, with no server call.
        assertEquals("No. HP masih kosong, harap diisi !", Daftar.lbpesan.getText().toString());

        // A wrong PIN for a known number and any PIN for an unknown number get the same message.
        for (String msisdn : new String[]{"081234567890", "089999999999"}) {
            Daftar.edmsisdn.setText(msisdn);
            Daftar.edpin.setText("9999");
            Daftar.btdaftar.performClick();
            tunggu(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Nomor HP atau Pin atau Server yang Anda masukan salah"
                    .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            // Cleared so that the next pass waits for its own dialog.
            ShadowAlertDialog.reset();
        }
        // With count set to 1, one more attempt closes Daftar with the too-many-tries toast.
        Daftar.count = 1;
        Daftar.btdaftar.performClick();
        tunggu(act::isFinishing);
        assertEquals("Anda sudah salah lebih dari 3X", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenSalahDanBatasCoba() {
        Daftar act = mintaToken("081234567890", "1234");
        Daftar.edpin.setText("000000");
        Daftar.btdaftar.performClick();
        assertEquals("GAGAL: TOKEN yang anda masukan salah", ShadowToast.getTextOfLatestToast());
        DatabaseHandler db = new DatabaseHandler(app);
        // One wrong token leaves dcount at 4.
        assertEquals(4, (int) db.getdcount());

        // Setting dcount to 0 makes the next attempt close Daftar and clear the stored user.
        db.insertSetting("dcount", "0");
        Daftar.btdaftar.performClick();
        assertTrue(act.isFinishing());
        assertEquals("", db.getUser());
        db.close();
    }

    // Daftar with the center box, up to the screen that sends the SMS
    private Daftar lewatCenter() {
        Daftar act = Robolectric.buildActivity(Daftar.class).setup().get();
        ((CheckBox) act.findViewById(R.id.cekdaftarcenter)).setChecked(true);
        Daftar.edmsisdn.setText("081234567890");
        Daftar.edpin.setText("1234");
        Daftar.edcenter.setText("08111222333");
        Daftar.btdaftar.performClick();
        tunggu(() -> act.findViewById(R.id.tvkirimsmspesan) != null);
        return act;
    }

    @Test
    public void registrasiLewatCenter() {
        Daftar act = lewatCenter();
        String sms = Daftar.tvpesansms.getText().toString();

        act.findViewById(R.id.btkirimsmscopy).performClick();
        // The copy button opens an sms: link to the center number.
        assertEquals("sms:08111222333", shadowOf(act).getNextStartedActivity().getData().toString());
        // The server gets the shown text from the user's number, and Daftar closes once it
        // answers.
        server.receiveSms("6281234567890", sms);
        tunggu(act::isFinishing);
        assertEquals(password.class.getName(), dibuka(act));
        assertEquals(server.appPassword("M0001"), trx.password);
    }

    // BATAL on a send-SMS screen opens DaftarbySMS, and its poll opens nothing over it later
    private void batal(Activity act) {
        act.findViewById(R.id.btkirimsmsbatal).performClick();
        assertEquals(DaftarbySMS.class.getName(), dibuka(act));
        long habis = System.currentTimeMillis() + 1000; // a CONFIRM under way comes back
        tunggu(() -> System.currentTimeMillis() > habis);
        // Six seconds of main-looper time run any delayed poll, which must start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(dibuka(act));
    }

    private DaftarbySMS bySms() {
        DaftarbySMS act = Robolectric.buildActivity(DaftarbySMS.class).setup().get();
        DaftarbySMS.edmsisdn.setText("081234567890");
        DaftarbySMS.edpin.setText("1234");
        DaftarbySMS.edcenter.setText("08111222333");
        DaftarbySMS.btdaftar.performClick();
        tunggu(() -> act.findViewById(R.id.tvkirimsmspesan) != null);
        return act;
    }

    @Test
    public void batalLaluDaftarBySms() {
        batal(lewatCenter());
        // The same BATAL check on DaftarbySMS's own send-SMS screen.
        batal(bySms());

        DaftarbySMS act = bySms();
        // Registering through DaftarbySMS ends the same way as through Daftar.
        server.receiveSms("6281234567890", DaftarbySMS.tvpesansms.getText().toString());
        tunggu(act::isFinishing);
        assertEquals(password.class.getName(), dibuka(act));
        assertEquals(server.appPassword("M0001"), trx.password);
    }

    private Intent smsRetriever(String pesan) {
        Intent it = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        // A SUCCESS status, so the receiver reads EXTRA_SMS_MESSAGE.
        it.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        it.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, pesan);
        return it;
    }

    @Test
    public void kodeSmsTerisiSendiri() {
        Daftar act = mintaToken("081234567890", "1234");
        // Broadcasting the server's last SMS finishes registration without typing the token.
        app.sendBroadcast(smsRetriever(server.lastSmsTo("6281234567890")));
        tunggu(act::isFinishing);
        assertEquals(password.class.getName(), dibuka(act));
        assertEquals(server.appPassword("M0001"), trx.password);

        // with Daftar not showing, the code is kept as zkey
        Daftar.aktif = false;
        new MySMSBroadcastReceiver().onReceive(app, smsRetriever("Budi kode: 654321. abc"));
        // Only the digits before the dot are stored.
        assertEquals("654321", new DatabaseHandler(app).getQueryValue("select isi from setting where nama='zkey'"));
        // the app hash on a line of its own
        new MySMSBroadcastReceiver().onReceive(app, smsRetriever("Budi kode: 765432.\nabc"));
        assertEquals("765432", new DatabaseHandler(app).getQueryValue("select isi from setting where nama='zkey'"));
    }
}
