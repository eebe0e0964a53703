package com.zaltefen.pulsamm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zaltefen.stub.ResellerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

// The stand-in started in-process for each test, the app's requests proxied to it, and the wait.
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ResellerServer server;
    protected Application app;

    @Before
    public void mulaiServer() throws Exception {
        server = ResellerServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
        // the device's part: the app's signing certificate, for AppSignatureHelper
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("3082019a30820103a0030201020204")};
        setting.gantiPassword = false;
        setting.masuk = false;
        setting.mainAktif = false;
        trx.user = trx.password = trx.chalkey = trx.rchalkey = trx.urlServer = "";
        trx.bsaldo = true;
        ppob.aktif = History.aktif = dialogDetail.aktif = false;
        Topup.aktif = poin.aktif = Main.aktif = false;
        Daftar.count = 4;
        DaftarbySMS.count = 4;
    }

    @After
    public void hentikanServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // the app registered as member user, with a key
    protected void masuk(String user) {
        server.member(user).password = trx.password = "rahasia";
        server.member(user).chalkey = trx.chalkey = "KUNCI";
        trx.rchalkey = "ICNUK";
        trx.user = user;
        trx.urlServer = "http://203.0.113.10/h2h/?partner=SEMARANG";
    }

    // the first column of the first row of a query on the app's database, "" when none
    protected String kolom(String sql, String... isi) {
        DatabaseHandler db = new DatabaseHandler(app);
        Cursor c = db.getReadableDatabase().rawQuery(sql, isi);
        String s = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        db.close();
        return s == null ? "" : s;
    }

    protected Intent berikut() {
        return shadowOf(app).getNextStartedActivity();
    }

    // the positive button of the latest dialog, its handler run
    protected void ya() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // runs the main looper (its clock too) until the condition holds
    protected void tunggu(BooleanSupplier kondisi) {
        long batas = System.currentTimeMillis() + 15000;
        while (!kondisi.getAsBoolean()) {
            if (System.currentTimeMillis() > batas) fail("waktu habis");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
