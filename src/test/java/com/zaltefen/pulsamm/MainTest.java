/*
 * Tests Main, the launcher path through the password screen, and the menus reached from Main,
 * against the ResellerServer test server. bukaMain writes the settings a registered install keeps
 * and lets password start Main. The tests then wait for the balance label, toasts and database
 * values that each action should produce. isi reads single values through a fresh DatabaseHandler,
 * and ya accepts a menu's confirmation dialog and lets posted work run. The failure cases are a
 * rejected sign, a stopped server, a rejected currency and empty ad and currency lists.
 */
package com.zaltefen.pulsamm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.zaltefen.stub.ResellerServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

public class MainTest extends ServerTest {

    // the app registered as Daftar stores it (member user, else M0002), with a key stored just now or none, opened by the launcher
    private ActivityController<Main> bukaMain(String chalkey) {
        // M0002 is shown with Rp 250.000 on its first start in these tests.
        return bukaMain("M0002", chalkey);
    }

    /**
     * A non-null chalkey is stored together with a wchalkey of the current local time. With null,
     * Main has to fetch the key and store it itself, as saldoKategoriDanPicker checks.
     */
    private ActivityController<Main> bukaMain(String user, String chalkey) {
        DatabaseHandler db = new DatabaseHandler(app);
        db.insertSetting("user", user);
        db.insertSetting("zkey", "135790");
        // The stored password is the server's app password for this user, in the form
        // ResellerServer.aes returns.
        db.insertSetting("password", ResellerServer.aes(server.appPassword(user), user + "135790", "135790135790"));
        db.insertSetting("server", "http://203.0.113.10:99/h2h/?partner=SEMARANG");
        if (chalkey != null) {
            db.insertSetting("chalkey", chalkey);
            db.getWritableDatabase().execSQL("insert or replace into setting (nama,isi) values ('wchalkey',datetime('now','localtime'))");
        }
        db.close();
        // password runs first, as from the launcher, and Main is built from the intent it starts;
        // the controller is returned so tests can drive Main's lifecycle.
        password p = Robolectric.buildActivity(password.class).setup().get();
        return Robolectric.buildActivity(Main.class, shadowOf(p).getNextStartedActivity()).setup();
    }

    private boolean saldo(String teks) {
        // The whole label is compared, so a format such as "Rp 250.000" or "USD 15,38" must match
        // exactly.
        return Main.tvsaldo.getText().toString().equals("Saldo: " + teks);
    }

    private String isi(String sql) {
        // A fresh handler is opened and closed for every read.
        DatabaseHandler db = new DatabaseHandler(app);
        String x = db.getQueryValue(sql);
        db.close();
        return x;
    }

    private void ya(Main main, int menu) {
        // Clicks the menu item, accepts its dialog with the positive button, then idles the main
        // looper so posted work runs before the caller's asserts.
        shadowOf(main).clickMenuItem(menu);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tungguToast(String teks) {
        tunggu(() -> teks.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Checks the first balance load and key fetch, a manual refresh, a failed purchase that is
     * refunded, the balance Main shows across lifecycle changes, and the multifinance search.
     */
    @Test
    public void saldoKategoriDanPicker() {
        ActivityController<Main> mc = bukaMain(null);
        Main main = mc.get();
        tunggu(() -> saldo("Rp 250.000"));
        // Starting without a stored key, Main takes the member's chalkey from the server and
        // writes it to the setting table.
        assertEquals(server.member("M0002").chalkey, trx.chalkey);
        assertEquals(trx.chalkey, isi("select isi from setting where nama='chalkey'"));
        assertEquals(true, setting.transfermember);

        server.setSaldo("M0002", 300000);
        // Tapping the action bar's custom view shows the toast at once; the new figure follows
        // once the server answers.
        main.getSupportActionBar().getCustomView().performClick();
        assertEquals("Cek Saldo", ShadowToast.getTextOfLatestToast());
        tunggu(() -> saldo("Rp 300.000"));

        // XL 10.000 for a number ending in 9, answered with Main in front; its check fails and gives the price back
        Robolectric.buildActivity(Topup.class).setup();
        Topup.edtujuan.setText("087812345679");
        Topup.act.findViewById(R.id.btPPOBinquiry).performClick();
        tunggu(() -> Topup.svtopup.findViewById(R.id.btdenomharga) != null);
        Topup.svtopup.findViewById(R.id.btdenomharga).performClick();
        Robolectric.buildActivity(dialogTopup.class, shadowOf(app).getNextStartedActivity()).setup();
        dialogTopup.btok.performClick();
        // 300,000 - 289,200 means 10,800 was taken; the wait also needs trx.bsaldo to be false
        // before going on.
        tunggu(() -> saldo("Rp 289.200") && !trx.bsaldo); // Main in front asked SALDO after the answer
        // checked behind Topup; the server's saldo then moves (as if the answer carried an older figure): back on Main, the server's
        mc.pause().stop();
        Topup.svtopup.findViewById(R.id.btLapdetail).performClick();
        tunggu(() -> saldo("Rp 300.000"));
        server.setSaldo("M0002", 310000);
        mc.restart().resume();
        tunggu(() -> saldo("Rp 310.000"));

        // The multifinance button opens menudlg with jenis multifinance; a search narrows it to
        // one entry, whose click starts ppob with that entry's perintah and produk.
        Main.btmultifinace.performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals("multifinance", i.getStringExtra("jenis"));
        menudlg dlg = Robolectric.buildActivity(menudlg.class, i).setup().get();
        menudlg.edcari.setText("adira");
        menudlg.btcari.performClick();
        LinearLayout list = dlg.findViewById(R.id.lnmenudlglist);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        i = shadowOf(dlg).getNextStartedActivity();
        assertEquals(ppob.class.getName(), i.getComponent().getClassName());
        assertEquals("ADIRAF", i.getStringExtra("perintah"));
        assertEquals("Adira Finance", i.getStringExtra("produk"));
    }

    /**
     * Switches the display currency through kurs, then checks the converted balance, the rate
     * fetched on a new start, and that a cancelled pick or OK without a pick keeps both.
     */
    @Test
    public void mataUangDanNilaiTukar() {
        ActivityController<Main> mc = bukaMain(null);
        Main main = mc.get();
        tunggu(() -> saldo("Rp 250.000"));
        shadowOf(main).clickMenuItem(R.id.mnMataUang);
        tunggu(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<kurs> kc = Robolectric.buildActivity(kurs.class, shadowOf(main).getNextStartedActivity()).setup();
        // edSimbol gets focus before the click that opens its popup of five symbols.
        shadowOf(kc.get()).setCurrentFocus(kurs.edSimbol);
        kurs.edSimbol.performClick();
        ListView lv = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(5, lv.getCount());
        // Position 1 is saved as "USD " with a trailing space, which then prefixes the balance.
        lv.performItemClick(null, 1, 1);
        kurs.btok.performClick();
        assertTrue(kc.get().isFinishing());
        assertEquals("USD ", isi("select isi from setting where nama='simbolkurs'"));
        kc.pause().stop();
        mc.pause().stop().restart().resume();
        // The converted balance is shown with a comma as decimal separator.
        tunggu(() -> saldo("USD 15,38"));

        // the next start asks for the rate of today
        server.currency("USD").nilaiTukar = "12500";
        // Destroying Main and opening it again makes the app ask for today's rate, now 12,500:
        // 250,000 / 12,500 = 20, shown without decimals.
        mc.pause().stop().destroy();
        Main baru = bukaMain(null).get();
        tunggu(() -> saldo("USD 20"));
        assertEquals("12500", isi("select isi from setting where nama='kurs'"));

        // a pick cancelled, then OK without a pick: the currency and today's rate stay
        for (boolean batal : new boolean[]{true, false}) {
            shadowOf(baru).clickMenuItem(R.id.mnMataUang);
            tunggu(() -> shadowOf(baru).peekNextStartedActivity() != null);
            kc = Robolectric.buildActivity(kurs.class, shadowOf(baru).getNextStartedActivity()).setup();
            if (batal) {
                shadowOf(kc.get()).setCurrentFocus(kurs.edSimbol);
                kurs.edSimbol.performClick();
                ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
                kurs.btcancel.performClick();
            } else kurs.btok.performClick();
            kc.pause().stop().destroy();
        }
        // Neither pass changed the stored symbol or the loaded rate.
        assertEquals("USD ", isi("select isi from setting where nama='simbolkurs'"));
        assertEquals(12500, setting.kurs, 0);
    }

    @Test
    public void tema() {
        Main main = bukaMain(null).get();
        tunggu(() -> saldo("Rp 250.000"));
        // Each theme item finishes Main and starts it again; the new layout is recognised by its
        // own topup button id.
        for (int[] t : new int[][]{{R.id.mnTemaa, R.id.btMainTopup}, {R.id.mnTemab, R.id.btMainbTopup}}) {
            shadowOf(main).clickMenuItem(t[0]);
            assertTrue(main.isFinishing());
            main = Robolectric.buildActivity(Main.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertNotNull(main.findViewById(t[1]));
            // The member and balance text stay white in both themes.
            assertEquals(Color.WHITE, Main.tvmember.getCurrentTextColor());
            assertEquals(Color.WHITE, Main.tvsaldo.getCurrentTextColor());
            tunggu(() -> saldo("Rp 250.000"));
        }
    }

    /**
     * The slider shows three ads with one indicator each, loads the first image and moves to item
     * 1 by itself; destroying Main removes the pending slide callback.
     */
    @Test
    public void iklanBerganti() {
        ActivityController<Main> mc = bukaMain(null);
        Main main = mc.get();
        tunggu(() -> main.adpiklan != null && main.lnslider.getVisibility() == View.VISIBLE);
        assertEquals(3, main.adpiklan.getCount());
        assertEquals(3, main.lniklan.getChildCount());
        tunggu(() -> main.vp.getChildCount() > 0 && ((ImageView) main.vp.getChildAt(0)).getDrawable() != null);
        tunggu(() -> main.vp.getCurrentItem() == 1);
        mc.pause().stop().destroy();
        // With no slideRunnable left on the handler, slides stop with the activity.
        assertFalse(main.handler.hasCallbacks(main.slideRunnable));
    }

    @Test
    public void databaseVersiLama() {
        // A version 9 milanoapp database holding only an old transaksi table, which the app must
        // upgrade when it opens it.
        SQLiteDatabase lama = app.openOrCreateDatabase("milanoapp", 0, null);
        lama.execSQL("CREATE TABLE transaksi([id] integer primary key, [status] varchar(100), [info] varchar(3000))");
        lama.setVersion(9);
        lama.close();
        // After the upgrade the historitrx table is expected to exist.
        assertEquals("1", kolom("select count(*) from sqlite_master where name='historitrx'"));
    }

    /**
     * With a key the server accepts, the start shows the profile form; its seven fields are saved
     * and feed the receipt header in dialogDetail.
     */
    @Test
    public void profilKepalaStruk() {
        server.member("M0002").chalkey = "KUNCI";
        // Both static flags are on only while Main is built and are reset right after, since
        // setting's fields outlive the activity.
        setting.tampilListServer = setting.bkodepos = true;
        Main main = bukaMain("KUNCI").get();
        setting.tampilListServer = setting.bkodepos = false;
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout ln = (LinearLayout) shadowOf(dlg).getView();
        String[] data = {"Toko Siti", "Jl. Melati 5", "Tembalang", "Tembalang", "Semarang", "Jawa Tengah", "50275"};
        for (int i = 0; i < 7; i++) ((EditText) ln.getChildAt(i)).setText(data[i]);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(main).clickMenuItem(R.id.mnProfil);
        ln = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Reopening the profile shows the saved value in field 5.
        assertEquals("Jawa Tengah", ((EditText) ln.getChildAt(5)).getText().toString());
        Intent i = new Intent(app, dialogDetail.class).putExtra("sid", "{\"status\":\"sukses\"}")
                .putExtra("jenis", "TOPUP").putExtra("status", "sukses");
        Robolectric.buildActivity(dialogDetail.class, i).setup();
        // The header holds only the first two fields, each on its own line, followed by a dashed
        // rule.
        assertEquals("\nToko Siti\nJl. Melati 5\n--------------------------------\n", dialogDetail.header);
    }

    /**
     * Checks the share and history menus, clearing the entry password, logout's cleanup of old
     * rows, deleting transactions, complaints and settings, and a fresh registration of M0001.
     */
    @Test
    public void menuBersihkanDanKeluar() {
        ActivityController<Main> mc = bukaMain(null);
        Main main = mc.get();
        tunggu(() -> saldo("Rp 250.000"));
        DatabaseHandler db = new DatabaseHandler(app);
        // Rows aged four days, two years and five months, plus a complaint with no time given,
        // show what logout keeps.
        db.execQuery("insert into transaksi(id,jenis,status,waktu) values(1,'TOPUP','pending',datetime('now','localtime','-4 days'))");
        db.execQuery("insert into transaksi(id,jenis,status,waktu) values(2,'TOPUP','sukses',datetime('now','localtime','-2 years'))");
        db.execQuery("insert into komplain(trx_id,pesan,waktu) values('T1','lama',datetime('now','localtime','-5 month'))");
        db.execQuery("insert into komplain(trx_id,pesan) values('T2','baru')");
        db.insertSetting("passwordmasuk", "rahasia");
        db.close();

        shadowOf(main).clickMenuItem(R.id.mnShare);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        Main.bthistory.performClick();
        menudlg dlg = Robolectric.buildActivity(menudlg.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((LinearLayout) dlg.findViewById(R.id.lnmenudlglist)).getChildAt(0).performClick();
        assertEquals(History.class.getName(), shadowOf(dlg).getNextStartedActivity().getComponent().getClassName());

        ya(main, R.id.mnHapusPassword);
        // Clearing leaves passwordmasuk empty instead of removing the row.
        assertEquals("", isi("select isi from setting where nama='passwordmasuk'"));
        ya(main, R.id.mnKeluar);
        assertTrue(main.isFinishing());
        // Logout kept only the four-day-old pending row, now with status "hub. CS", and dropped
        // the two-year-old one.
        assertEquals("1 hub. CS", isi("select group_concat(id||' '||status) from transaksi"));
        // Only the complaint without an old timestamp survives.
        assertEquals("T2", isi("select group_concat(trx_id) from komplain"));

        // the launcher again in the same process
        mc.pause().stop().destroy();
        mc = bukaMain(null);
        main = mc.get();
        tunggu(() -> saldo("Rp 250.000"));
        // Back finishes Main, yet the menu items below still act on the database.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        ya(main, R.id.mnHapusTrx);
        assertEquals("0", isi("select count(*) from transaksi"));
        ya(main, R.id.mnHapusKomplain);
        assertEquals("0", isi("select count(*) from komplain"));
        // Reset empties the setting table, so bukaMain below writes every value again.
        ya(main, R.id.mnReset);
        assertEquals("0", isi("select count(*) from setting"));

        // then M0001 registers: its saldo, MKIOS and two schedules at the first start
        mc.pause().stop().destroy();
        server.member("M0001").password = "rahasia";
        main = bukaMain("M0001", null).get();
        // The first start for M0001 fetches its 1,500,000 balance and counts its two seeded
        // schedules.
        tunggu(() -> saldo("Rp 1.500.000") && Main.tvnotif.getText().toString().equals("2 Jadwal"));
        assertEquals(View.VISIBLE, Main.btmkios.getVisibility());
        // Idling lets the menu be rebuilt before the visibility of its item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) main.findViewById(R.id.action_bar)).getMenu().findItem(R.id.mnSetMkiosHybrid).isVisible());
    }

    @Test
    public void kirimKeServer() {
        // System.out is captured to read the test server's request log, and restored in finally
        // even when the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream cetak = new ByteArrayOutputStream();
        System.setOut(new PrintStream(cetak, true));
        try {
            shadowOf(bukaMain(null).get()).clickMenuItem(R.id.mnkirimServer);
            tunggu(() -> cetak.toString().contains("[stub] /tora/torapost/login.php "));
        } finally {
            System.setOut(out);
        }
        // The lookaheads accept the three form fields in any order after login.php.
        assertTrue(cetak.toString().matches("(?s).*login.php (?=\\S*login=login)(?=\\S*Username=asd)(?=\\S*Password=123).*"));
    }

    /**
     * A stored key the server no longer accepts ends the start with an "invalid sign" toast, and
     * the balance label stays "-".
     */
    @Test
    public void signSalah() {
        bukaMain("KUNCILAMA");
        tungguToast("invalid sign");
        assertTrue(saldo("-"));
    }

    @Test
    public void serverMati() {
        // With the server down, the start shows the connection toast and trx.chalkey stays empty.
        server.stop();
        bukaMain(null);
        tungguToast("Koneksi ke server gagal ");
        assertEquals("", trx.chalkey);
    }

    /**
     * A stored symbol the server does not know is rejected, and the stored rate of 100 stays.
     */
    @Test
    public void mataUangDitolak() {
        server.member("M0002").chalkey = "KUNCI";
        DatabaseHandler db = new DatabaseHandler(app);
        db.insertSetting("simbolkurs", "XYZ ");
        db.insertSetting("kurs", "100");
        db.close();
        bukaMain("KUNCI");
        tungguToast("unknown mata_uang");
        assertEquals("100", isi("select isi from setting where nama='kurs'"));
    }

    @Test
    public void daftarKosong() throws Exception {
        // Restarts the server from a copy of its data file without the lines starting KURS or
        // IKLAN, so the ad and currency lists come back empty.
        server.stop();
        Path data = Files.createTempFile("data", ".txt");
        Files.write(data, Files.readAllLines(ResellerServer.defaultDataFile()).stream()
                .filter(s -> !s.startsWith("KURS") && !s.startsWith("IKLAN")).collect(Collectors.toList()));
        server = ResellerServer.start(0, data);
        // start(0, ...) takes any free port, so the HTTP proxy port must point at the new one.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        DatabaseHandler db = new DatabaseHandler(app);
        // A stale ad list is stored first, so the test can see an empty one replace it.
        db.insertSetting("iklangambar", "[\"http://203.0.113.10/iklan/1.png\"]");
        db.close();
        Main main = bukaMain(null).get();
        tunggu(() -> isi("select isi from setting where nama='iklangambar'").equals("[]") && saldo("Rp 250.000"));
        // An empty ad list hides the slider.
        assertEquals(View.GONE, main.lnslider.getVisibility());

        shadowOf(main).clickMenuItem(R.id.mnMataUang);
        tungguToast("Set Mata Uang Tidak tersedia");
        // With no currencies the menu shows a toast and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
