package com.zaltefen.pulsamm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zaltefen.stub.ResellerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Topup.aktif = false;
        Daftar.count = 4;
        DaftarbySMS.count = 4;
    }

    @After
    public void hentikanServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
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
