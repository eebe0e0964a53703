/*
 * Robolectric tests that buy through the app's screens against the test server held by ServerTest,
 * then check both the local transaksi table and the member balances the server keeps. Each test
 * logs in as M0001 first, buys through Topup, ppob, menudlg or dialogTopup, and confirms in
 * dialogTopup, waiting until the row holds a trx_id. Later steps read rows back with kolom, open
 * dialogDetail by row id, and build the next screen from the Intent the last one started
 * (berikut). Screens are read through static fields, so each check sees whichever instance was
 * built last. The expected balances assume M0001 starts at 1500000 and M0002 at 250000.
 */
package com.zaltefen.pulsamm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

// Buying (pulsa, e-wallets, MKIOS, Transfer Saldo), history, detail and favourites.
public class BeliTest extends ServerTest {
    /**
     * Put into the info column of rows inserted by hand. It is shaped like a server reply with
     * status sukses, trx_id 77 and serial SN77.
     */
    static final String INFO = "{\"ok\":true,\"status\":\"sukses\",\"trx_id\":\"77\",\"sn\":\"SN77\",\"tujuan\":\"081234567890\"}";

    @Before
    public void kunci() {
        // Every test runs as member M0001, and that is the balance the assertions read from
        // server.saldo.
        masuk("M0001");
    }

    /**
     * Runs raw SQL with bound arguments on the app's database, to backdate waktu, clear trx_id or
     * insert rows directly. It closes its handler after each statement.
     */
    private void ubah(String sql, Object... isi) {
        DatabaseHandler db = new DatabaseHandler(app);
        db.getWritableDatabase().execSQL(sql, isi);
        db.close();
    }

    // OK in the dialogTopup built from i; the row's id once TRX has answered
    private String ok(Intent i) {
        // btok is static, so this clicks OK on the dialog built last, which must be the one made
        // from i.
        dialogTopup.btok.performClick();
        String id = i.getStringExtra("idtrx");
        // Waits on trx_id rather than on status: a pending answer also fills trx_id, which lets
        // callers assert pending right after.
        tunggu(() -> !kolom("select trx_id from transaksi where id=?", id).isEmpty());
        return id;
    }

    // the dialogTopup the last screen started
    private String konfirmasi() {
        // The Intent carries idtrx and the other extras that ok reads back.
        Intent i = berikut();
        Robolectric.buildActivity(dialogTopup.class, i).setup();
        return ok(i);
    }

    // the denominations shown in front, then BELI on row n
    private String pilihDenom(ViewGroup sv, int n) {
        // Denominations arrive asynchronously, so this waits for the first BELI button. Child 0 of
        // sv holds the rows, and n counts from 0.
        tunggu(() -> sv.findViewById(R.id.btdenomharga) != null);
        ((ViewGroup) sv.getChildAt(0)).getChildAt(n).findViewById(R.id.btdenomharga).performClick();
        return konfirmasi();
    }

    private String beli(String jenis, String tujuan, String denom) {
        // Skips the product screens: the dialogTopup intent is made by hand, with idtrx taken from
        // getMaxId and an empty trxid.
        Intent i = new Intent(app, dialogTopup.class).putExtra("jenis", jenis).putExtra("tujuan", tujuan)
                .putExtra("denom", denom).putExtra("idtrx", new DatabaseHandler(app).getMaxId()).putExtra("trxid", "");
        trx.con = Robolectric.buildActivity(dialogTopup.class, i).setup().get();
        return ok(i);
    }

    private String status(String id) {
        return kolom("select status from transaksi where id=?", id);
    }

    private dialogDetail detail(String id) {
        return Robolectric.buildActivity(dialogDetail.class, new Intent().putExtra("sid", id)).setup().get();
    }

    private void isiDialog(String teks) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(teks);
        ya();
    }

    // a paired printer PRINTER58 whose socket is returned
    private BluetoothSocket printer() throws Exception {
        // Grants the Bluetooth permission, then pairs one device named PRINTER58 on an enabled
        // adapter. setprint.namaPrinter is set to the same name so printing picks it without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(d).setName("PRINTER58");
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setBondedDevices(Collections.singleton(d));
        setprint.namaPrinter = "PRINTER58";
        // Whatever the app prints can be read back from this socket's output sink.
        return d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
    }

    @Test
    public void beliPulsaDanPaketData() {
        // Topup built without extras; row 1 of its list is bought below.
        Robolectric.buildActivity(Topup.class, new Intent(app, Topup.class)).setup();
        Topup.edtujuan.setText("081234567890");
        Topup.act.findViewById(R.id.btPPOBinquiry).performClick();
        String id = pilihDenom(Topup.svtopup, 1);
        assertEquals("pending", status(id));
        // The price of 10900 is taken at purchase, while the row is still pending.
        assertEquals(1500000 - 10900, server.saldo("M0001"));
        TextView cek = Topup.svtopup.findViewById(R.id.btLapdetail);
        // A pending row shows CEK, padded with two spaces on each side.
        assertEquals("  CEK  ", cek.getText().toString());
        cek.performClick();
        // CEK asks the server again until the row turns sukses.
        tunggu(() -> status(id).equals("sukses"));

        // a number ending in 9 fails at its check, and its price comes back
        Robolectric.buildActivity(Topup.class, new Intent(app, Topup.class).putExtra("kategori", "PAKET DATA")).setup();
        Topup.edtujuan.setText("081298765439");
        Topup.act.findViewById(R.id.btPPOBinquiry).performClick();
        String id2 = pilihDenom(Topup.svtopup, 0);
        assertEquals("TD1", kolom("select denom from transaksi where id=?", id2));
        // Both prices are held at this point: 1500000 - 10900 - 17500 = 1471600.
        assertEquals(1500000 - 10900 - 17500, server.saldo("M0001"));
        Topup.svtopup.findViewById(R.id.btLapdetail).performClick();
        tunggu(() -> status(id2).equals("gagal"));
        // After gagal the 17500 is returned, leaving 1489100.
        assertEquals(1500000 - 10900, server.saldo("M0001"));

        // its Beli lagi, and the same row saved as a favourite, list the data packages again
        detail(id2);
        // Child 0 of lnbutton is Beli lagi and child 2 saves the row as a favourite.
        dialogDetail.lnbutton.getChildAt(0).performClick();
        Intent lagi = berikut();
        dialogDetail.lnbutton.getChildAt(2).performClick();
        Robolectric.buildActivity(favorit.class).setup();
        favorit.lnlist.getChildAt(0).performClick();
        // Both routes, Beli lagi and the favourite, must reopen Topup on PAKET DATA with TD1
        // listed.
        for (Intent i : new Intent[]{lagi, berikut()}) {
            Topup t = Robolectric.buildActivity(Topup.class, i).setup().get();
            tunggu(() -> Topup.svtopup.findViewById(R.id.btdenomharga) != null);
            assertEquals("PAKET DATA", t.getSupportActionBar().getTitle().toString());
            assertEquals("TD1", ((TextView) Topup.svtopup.findViewById(R.id.tvdenomkode)).getText().toString());
        }
    }

    @Test
    public void isiSetiapEwallet() {
        // The three arrays run in parallel. ew holds the labels shown, eew the commands passed as
        // perintah, and jenis the value expected in transaksi.jenis. LinkAja differs between the
        // last two (LINK against LINKAJA).
        CharSequence[] ew = {"GO-PAY Customer", "GO-PAY Driver", "GRAB", "OVO", "DANA", "SHOPEE PAY", "LinkAja", "M-TIX", "MANDIRI E-MONEY/E-TOLL", "BNI TAPCASH"};
        CharSequence[] eew = {"GOPAY", "GODRIVER", "GRAB", "OVO", "DANA", "SHOPEE", "LINK", "MTIX", "EMONEY", "TAPCASH"};
        String[] jenis = {"GOPAY", "GODRIVER", "GRAB", "OVO", "DANA", "SHOPEE", "LINKAJA", "MTIX", "EMONEY", "TAPCASH"};
        Intent menu = new Intent(app, menudlg.class).putExtra("perintah", eew).putExtra("produk", ew).putExtra("jenis", "ewallet");
        long saldo = server.saldo("M0001");
        for (int x = 0; x < ew.length; x++) {
            // A fresh menudlg is built on every pass, because the one before it already started
            // ppob.
            menudlg m = Robolectric.buildActivity(menudlg.class, menu).setup().get();
            // the E-money/Tapcash warning
            assertEquals(1, ((LinearLayout) m.findViewById(R.id.lnmenudlgpesan)).getChildCount());
            ((ViewGroup) m.findViewById(R.id.lnmenudlglist)).getChildAt(x).performClick();
            // berikut is the ppob Intent started by the menu row just clicked.
            Robolectric.buildActivity(ppob.class, berikut()).setup();
            ppob.edidpel.setText("081234567890");
            ppob.btinquiry.performClick();
            String id = pilihDenom(ppob.svppob, 0);
            assertEquals(jenis[x], kolom("select jenis from transaksi where id=?", id));
            assertEquals("081234567890", kolom("select nomor from transaksi where id=?", id));
            assertEquals("pending", status(id));
            // pilihDenom takes row 0, so the expected balance drops by the first product's price
            // for that jenis.
            saldo -= server.products(jenis[x]).get(0).harga;
        }
        // After all ten purchases the server balance must equal the sum of all ten deductions.
        assertEquals(saldo, server.saldo("M0001"));
    }

    @Test
    public void mkiosHybrid() {
        // Main's mnSetMkiosHybrid
        Robolectric.buildActivity(dialogTopup.class, new Intent(app, dialogTopup.class).putExtra("pesan", "").putExtra("tujuan", "")
                .putExtra("denom", "").putExtra("idtrx", "").putExtra("jenis", "TUJUANHYBRID").putExtra("judul", "").putExtra("trxid", "")).setup();
        dialogTopup.edtujuan.setText("081211112222");
        dialogTopup.btok.performClick();
        assertEquals("081211112222", new DatabaseHandler(app).getTujuanMkiosHybrid());

        // Main's MKIOS button
        Robolectric.buildActivity(ppob.class, new Intent(app, ppob.class).putExtra("produk", "MKIOS HYBRID")
                .putExtra("perintah", "MKIOS HYBRID").putExtra("numerik", true)).setup();
        // ppob opens with the stored destination already filled in.
        assertEquals("081211112222", ppob.edidpel.getText().toString());
        ppob.btinquiry.performClick();
        String id = pilihDenom(ppob.svppob, 0);
        assertEquals("MKIOS.HYBRID", kolom("select jenis from transaksi where id=?", id));
        // One deduction of 10150 for the first MKIOS denomination.
        assertEquals(1500000 - 10150, server.saldo("M0001"));
    }

    @Test
    public void transferSaldo() {
        // Main's member menu
        CharSequence[] menu = {"Transfer Saldo"};
        // The koordinator menu with one entry, Transfer Saldo.
        menudlg m = Robolectric.buildActivity(menudlg.class, new Intent(app, menudlg.class).putExtra("perintah", menu)
                .putExtra("produk", menu).putExtra("jenis", "koordinator")).setup().get();
        ((ViewGroup) m.findViewById(R.id.lnmenudlglist)).getChildAt(0).performClick();
        Robolectric.buildActivity(ppob.class, berikut()).setup();
        // The nominal field has no hint on this screen.
        assertEquals(null, ppob.edhppel.getHint());
        ppob.edidpel.setText("M0002");
        ppob.btinquiry.performClick();
        // An empty nominal is stopped by a toast before any confirmation is opened.
        assertEquals("Nominal masih kosong", ShadowToast.getTextOfLatestToast());
        ppob.edhppel.setText("25000");
        ppob.btinquiry.performClick();
        String id = konfirmasi();
        // Unlike pulsa, the transfer is sukses as soon as the server answers.
        assertEquals("sukses", status(id));
        assertEquals(1500000 - 25000, server.saldo("M0001"));
        assertEquals(250000 + 25000, server.saldo("M0002"));
        // The transfer's receipt text starts with its own header.
        assertTrue(detail(id).sprint.startsWith("STRUK TRANSFER SALDO"));

        ppob.edidpel.setText("M0002");
        ppob.edhppel.setText("25000");
        ppob.btinquiry.performClick();
        // Repeating the same member and amount is refused. The started screen's pesan says less
        // than 15 hours have passed.
        assertTrue(berikut().getStringExtra("pesan").contains("kurang dari 15 jam"));
    }

    @Test
    public void historiCekHapusDetail() {
        String a = beli("TOPUP", "081234567890", "S5");
        String b = beli("TOPUP", "085712345678", "I10");
        String c = beli("TOPUP", "087812345678", "X10");
        // b loses its trx_id and is moved 4 hours back; c is moved 80 hours back; row 1 is a
        // sukses purchase 200 hours old.
        ubah("update transaksi set trx_id='', waktu=datetime('now','localtime','-4 hours') where id=?", b);
        ubah("update transaksi set trx_id='', waktu=datetime('now','localtime','-80 hours') where id=?", c);
        ubah("insert into transaksi(id,jenis,nomor,denom,status,waktu) values(1,'TOPUP','081200000000','S5','sukses',datetime('now','localtime','-200 hours'))");

        // menudlg's Histori Transaksi: the pending rows inside their window are checked
        History h = Robolectric.buildActivity(History.class, new Intent(app, History.class)).setup().get();
        // Opening History checks a, and b, which is still inside the window; both turn sukses.
        tunggu(() -> status(a).equals("sukses") && status(b).equals("sukses"));
        ViewGroup list = (ViewGroup) History.svhistori.getChildAt(0);
        // All four rows are listed: a, b, c and the old row 1.
        assertEquals(4, list.getChildCount());
        // c is outside the 70-hour window: no check, its detail instead
        list.getChildAt(2).findViewById(R.id.btLapdetail).performClick();
        assertEquals("Anda tidak bisa cek transaksi lebih dari 70 jam, silahkan hubungi cs", ShadowToast.getTextOfLatestToast());
        assertEquals(c, berikut().getStringExtra("sid"));
        assertEquals("pending", status(c));

        // Moving the start date 30 days back keeps b in range, and 0857 matches only b's number.
        History.edwkt1.setText(kolom("select date('now','localtime','-30 days')"));
        History.edcari.setText("0857");
        History.btcari.performClick();
        list = (ViewGroup) History.svhistori.getChildAt(0);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.btLapdetail).performClick();
        assertEquals(b, berikut().getStringExtra("sid"));

        // The delete-by-date menu shows a DatePicker, which is set to five days ago.
        shadowOf(h).clickMenuItem(R.id.mnHisthapuswaktu);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String[] tgl = kolom("select date('now','localtime','-5 days')").split("-");
        ((DatePicker) shadowOf(d).getView()).updateDate(Integer.parseInt(tgl[0]), Integer.parseInt(tgl[1]) - 1, Integer.parseInt(tgl[2]));
        ya();
        // Only the 200-hour-old row is older than five days, so three rows remain.
        assertEquals("3", kolom("select count(*) from transaksi"));
        shadowOf(h).clickMenuItem(R.id.mnHistHapusTrx);
        ya();
        // Of the three left, only c goes and the sukses rows a and b stay.
        assertEquals("2", kolom("select count(*) from transaksi"));
        assertEquals("2", kolom("select count(*) from transaksi where id in (?,?)", a, b));
    }

    @Test
    public void detailCekStatusStrukCetakEmailBeliLagi() throws Exception {
        String id = beli("TOPUP", "081234567890", "S10");
        // Moved one minute back before the detail screen is opened.
        ubah("update transaksi set waktu=datetime('now','localtime','-1 minutes') where id=?", id);
        detail(id);
        assertEquals("Rubah status TOPUP", dialogDetail.tvjudul.getText().toString());
        // btcekstatus asks the server and updates the row and the message.
        dialogDetail.btcekstatus.performClick();
        tunggu(() -> status(id).equals("sukses"));
        assertTrue(dialogDetail.tvpesan.getText().toString().contains("SN         : SN"));

        // Reopened so that sprint is rebuilt from the now sukses row.
        detail(id);
        assertTrue(dialogDetail.sprint.startsWith("STRUK PEMBELIAN PULSA"));
        BluetoothSocket s = printer();
        dialogDetail.btprint.performClick();
        // The selling price typed here is printed as the Harga line.
        isiDialog("12.000");
        InputStream sink = shadowOf(s).getOutputStreamSink();
        // Every byte the print wrote to the socket so far.
        String cetak = new String(sink.readNBytes(sink.available()));
        assertTrue(cetak.contains("STRUK PEMBELIAN PULSA") && cetak.contains("Harga      : 12.000"));

        dialogDetail.tvemail.performClick();
        isiDialog("12.000");
        // The email goes out inside a chooser, so the mail Intent sits in EXTRA_INTENT.
        Intent email = berikut().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Harga      : 12.000"));

        // the status history: pending as sent, then sukses
        assertEquals(3, dialogDetail.rgstatus.getChildCount());
        for (int x = 0; x < 3; x++) {
            View r = dialogDetail.rgstatus.getChildAt(x);
            if (((TextView) r).getText().toString().endsWith(":sukses")) r.performClick();
        }
        assertTrue(dialogDetail.tvpesan.getText().toString().contains("STATUS     : sukses"));

        // Beli lagi opens Topup with the number filled in and the PULSA list loading.
        dialogDetail.lnbutton.getChildAt(0).performClick();
        Intent lagi = berikut();
        Topup t = Robolectric.buildActivity(Topup.class, lagi).setup().get();
        assertEquals("081234567890", Topup.edtujuan.getText().toString());
        tunggu(() -> Topup.svtopup.findViewById(R.id.btdenomharga) != null);
        assertEquals("PULSA", t.getSupportActionBar().getTitle().toString());

        // the receipt of each other kind
        String[][] struk = {{"GOPAY", "STRUK PENGISIAN GOPAY"}, {"MKIOS.HYBRID", "STRUK DEPOSIT MKIOS"}};
        for (int x = 0; x < struk.length; x++) {
            // Rows 1 and 2 are inserted as sukses with INFO, one for each jenis in struk.
            ubah("insert into transaksi(id,jenis,nomor,denom,status,info) values(?,?,'081234567890','X','sukses',?)", x + 1, struk[x][0], INFO);
            detail(String.valueOf(x + 1));
            assertTrue(dialogDetail.sprint.startsWith(struk[x][1]));
        }
    }

    @Test
    public void ubahStatusManual() {
        // Two rows with no status are inserted, so the detail screen offers the manual buttons.
        ubah("insert into transaksi(id,jenis,nomor,denom) values(1,'TOPUP','081234567890','S5'),(2,'TOPUP','081234567891','S5')");
        detail("1");
        // For such a row btok reads SUKSES and btprint reads GAGAL; each needs a ya.
        assertEquals("SUKSES", dialogDetail.btok.getText().toString());
        dialogDetail.btok.performClick();
        ya();
        assertEquals("Manual Sukses", kolom("select info from transaksi where id=1 and status='sukses'"));
        detail("2");
        assertEquals("GAGAL", dialogDetail.btprint.getText().toString());
        dialogDetail.btprint.performClick();
        ya();
        assertEquals("Manual Gagal", kolom("select info from transaksi where id=2 and status='gagal'"));
    }

    @Test
    public void favoritBeliLagi() {
        // A sukses GOPAY row whose detail screen saves it as a favourite.
        ubah("insert into transaksi(id,jenis,nomor,denom,status,info) values(1,'GOPAY','081234567890','GP20','sukses',?)", INFO);
        detail("1");
        dialogDetail.lnbutton.getChildAt(2).performClick();
        // menudlg's Favorit
        favorit f = Robolectric.buildActivity(favorit.class, new Intent(app, favorit.class)).setup().get();
        // The favourite's number has no 0857 in it, so the search lists nothing.
        favorit.edcari.setText("0857");
        f.findViewById(R.id.btmenudlgCari).performClick();
        assertEquals(0, favorit.lnlist.getChildCount());
        favorit.edcari.setText("0812");
        f.findViewById(R.id.btmenudlgCari).performClick();
        // 0812 matches; its row opens ppob with the saved number.
        favorit.lnlist.getChildAt(0).performClick();
        Robolectric.buildActivity(ppob.class, berikut()).setup();
        assertEquals("081234567890", ppob.edidpel.getText().toString());
        String id = pilihDenom(ppob.svppob, 0);
        assertEquals("GOPAY", kolom("select jenis from transaksi where id=?", id));
        // GP20 is bought again for 21000.
        assertEquals(1500000 - 21000, server.saldo("M0001"));
    }

    @Test
    public void nomorKosongDanSaldoKurang() {
        // A balance of 1000 is below the price of row 1.
        server.setSaldo("M0001", 1000);
        Robolectric.buildActivity(Topup.class).setup();
        Topup.act.findViewById(R.id.btPPOBinquiry).performClick();
        // An empty destination is stopped by a toast before any list is loaded.
        assertEquals("Nomor tujuan masih kosong", ShadowToast.getTextOfLatestToast());
        Topup.edtujuan.setText("081234567890");
        Topup.act.findViewById(R.id.btPPOBinquiry).performClick();
        String id = pilihDenom(Topup.svtopup, 1);
        // The row is saved as gagal and the balance stays at 1000.
        assertEquals("gagal", status(id));
        assertEquals("Saldo tidak cukup", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, server.saldo("M0001"));
    }

    @Test
    public void pilihPrinterLaluCetak() throws Exception {
        ubah("insert into transaksi(id,jenis,nomor,denom,status,info) values(1,'TOPUP','081298765432','S10','sukses',?)", INFO);
        BluetoothSocket s = printer();
        // With the printer name cleared, printing cannot open a device.
        setprint.namaPrinter = "";
        detail("1");
        dialogDetail.btprint.performClick();
        isiDialog("12.000");
        assertEquals("Gagal Buka Printer Bluetooth", ShadowToast.getTextOfLatestToast());
        // After the failure the latest dialog lists paired devices; item 0 is PRINTER58, the only
        // one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Printer bluetooth on", ShadowToast.getTextOfLatestToast());
        // With a printer now chosen, the same print succeeds.
        dialogDetail.btprint.performClick();
        isiDialog("12.000");
        InputStream sink = shadowOf(s).getOutputStreamSink();
        assertTrue(new String(sink.readNBytes(sink.available())).contains("Harga      : 12.000"));
    }

    @Test
    public void hargaJualKosongDanPrinterTidakTerbuka() throws Exception {
        ubah("insert into transaksi(id,jenis,nomor,denom,status,info) values(1,'TOPUP','081234567890','S5','sukses',?)", INFO);
        // The socket is closed after pairing, so opening the printer fails later.
        printer().close();
        detail("1");
        dialogDetail.btprint.performClick();
        isiDialog("");
        // An empty selling price is refused before the printer is tried; the toast text ends with
        // a space.
        assertEquals("Harga jual Masih Kosong ", ShadowToast.getTextOfLatestToast());
        dialogDetail.btprint.performClick();
        isiDialog("5.000");
        assertEquals("Gagal Buka Printer Bluetooth", ShadowToast.getTextOfLatestToast());
    }
}
