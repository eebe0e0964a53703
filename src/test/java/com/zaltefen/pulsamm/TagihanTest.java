/*
 * Drives the bill, token, transfer and voucher screens against the server from ServerTest,
 * checking the app's transaksi table and M0001's balance at the server. The helpers chain: ppob
 * builds the bill screen, bayar runs the inquiry and the payment and waits for the server's trx_id
 * to reach the newest row, cek presses CEK until the row leaves pending, and beliToken runs the
 * token purchase. Screens' fields are read through static fields of the activity classes, not
 * through the built instances.
 */
package com.zaltefen.pulsamm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.zaltefen.stub.ResellerServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

// Bills (PPOB, PLN, PDAM, bank transfer), game and physical vouchers, the barcode scan and ppob's own parts.
public class TagihanTest extends ServerTest {

    /**
     * Runs after ServerTest's reset, so every test starts as M0001 with the same password and key
     * on both sides and no scanned code left over.
     */
    @Before
    public void kunci() {
        masuk("M0001");
        setting.barcode = "";
    }

    // Main as registered with member M0001 and today's key
    private void main() {
        // The password setting is encrypted with the user followed by zkey (M0001 + 1) and with
        // zkey written twice, the values inserted just above it.
        DatabaseHandler db = new DatabaseHandler(app);
        db.insertSetting("user", "M0001");
        db.insertSetting("zkey", "1");
        db.insertSetting("password", ResellerServer.aes("rahasia", "M00011", "11"));
        db.insertSetting("chalkey", "KUNCI");
        // Raw SQL lets SQLite's own local clock stamp the row.
        db.getWritableDatabase().execSQL("insert or replace into setting (nama,isi) values ('wchalkey',datetime('now','localtime'))");
        db.close();
        Robolectric.buildActivity(Main.class).setup();
    }

    private String status(String id) {
        // kolom gives "" for an unknown id, so a wait on a status keeps looping instead of
        // throwing.
        return kolom("select status from transaksi where id=?", id);
    }

    // the next screen started, once one is
    private Intent tungguBerikut() {
        // Peeks first so nothing is consumed until a start exists; tunggu fails the test after 15
        // seconds without one.
        tunggu(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    // the menudlg list a button started, its row n tapped
    private void pilih(int n) {
        // Built from the intent the button queued; n counts from 0 in the list's child order.
        menudlg m = Robolectric.buildActivity(menudlg.class, tungguBerikut()).setup().get();
        ((ViewGroup) m.findViewById(R.id.lnmenudlglist)).getChildAt(n).performClick();
    }

    private ppob ppob(String produk, String perintah) {
        // numerik is true for every screen this builds, whatever the product.
        return Robolectric.buildActivity(ppob.class, new Intent(app, ppob.class).putExtra("produk", produk)
                .putExtra("perintah", perintah).putExtra("numerik", true)).setup().get();
    }

    // the bill ppobBayar shows for the id in ppob, paid; the payment's row once TRX answered
    private String bayar(String idpel, String nama) {
        // Needs a ppob screen already built; the inquiry's answer shows up as the next started
        // ppobBayar screen.
        ppob.edidpel.setText(idpel);
        ppob.btinquiry.performClick();
        Robolectric.buildActivity(ppobBayar.class, tungguBerikut()).setup();
        // Two spaces after NAMA, as the screen formats it; this ties the shown bill to the
        // expected customer.
        assertTrue(ppobBayar.tvinfo.getText().toString().contains("NAMA  : " + nama));
        ppobBayar.btbayar.performClick();
        // The click creates the payment row at once, so the largest id is that payment; its trx_id
        // is read right away and the wait ends when the server's answer replaces it, or fails
        // after 15 seconds.
        String id = kolom("select max(id) from transaksi");
        String inquiry = kolom("select trx_id from transaksi where id=?", id);
        tunggu(() -> !kolom("select trx_id from transaksi where id=?", id).equals(inquiry));
        return id;
    }

    // CEK on the pending row of ppob's history, until the row settles
    private void cek(String id) {
        // The history is svppob's first child; every row whose button reads exactly "  CEK  ",
        // spaces included, is pressed.
        ViewGroup list = (ViewGroup) ppob.svppob.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView bt = list.getChildAt(i).findViewById(R.id.btLapdetail);
            if (bt.getText().toString().equals("  CEK  ")) bt.performClick();
        }
        tunggu(() -> !status(id).equals("pending"));
    }

    // row n of ppob's PLN token denominations, its Cek Tagihan's BELI done; the PLN TOKEN screen opened under it
    private Intent beliToken(int n) {
        ((ViewGroup) ppob.svppob.getChildAt(0)).getChildAt(n).findViewById(R.id.btdenomharga).performClick();
        // tungguBerikut waits for the newest start, the Cek Tagihan screen; berikut then takes the
        // PLN TOKEN screen queued before it, without waiting.
        Intent tagihan = tungguBerikut(), plntoken = berikut(); // the newest first
        Robolectric.buildActivity(ppob.class, tagihan).setup();
        // The bill list is a TableLayout whose last row holds the purchase; cell 2 of that row is
        // its BELI button.
        TableLayout tb = (TableLayout) ppob.svppob.getChildAt(0);
        ((TableRow) tb.getChildAt(tb.getChildCount() - 1)).getChildAt(2).performClick();
        // The token counts as bought only once the row named by the Cek Tagihan intent's idtrx
        // reaches sukses.
        tunggu(() -> status(tagihan.getStringExtra("idtrx")).equals("sukses"));
        return plntoken;
    }

    private dialogDetail detail(String id) {
        // dialogDetail needs only the row id, passed as sid.
        return Robolectric.buildActivity(dialogDetail.class, new Intent().putExtra("sid", id)).setup().get();
    }

    @Test
    public void bayarTagihanSetiapJenis() {
        // Large enough that no bill in the loop runs short.
        server.setSaldo("M0001", 10000000);
        // Main's buttons and their menudlg rows: produk, perintah and a customer
        String[][] tagihan = {{"TELKOMSEL HALO", "HALO", "0811223344"}, {"PLN TAGIHAN", "PLN", "512345678901"},
                {"Bussan Auto Finance", "BAF", "7700123456"}, {"Indovision", "INDOVISION", "401122334455"}, {"CBN", "CBN", "CBN889900"},
                {"BPJS Kesehatan", "BPJS", "8888801234567890"}, {"SINAR MAS", "SINARMAS", "SM2024001"}, {"CITIBANK", "CITIBANK", "4111222233334444"}};
        // Each round reads the balance first and expects it to drop by the bill plus a 2500 fee; a
        // 350000 bill from 10000000 would leave 9647500.
        for (String[] t : tagihan) {
            // The server's record for the command and number supplies the name and amount the
            // assertions use.
            ResellerServer.Customer c = server.customer(t[1], t[2]);
            long saldo = server.saldo("M0001");
            ppob(t[0], t[1]);
            String id = bayar(t[2], c.nama);
            // A paid bill stays pending at first; only cek moves it to sukses.
            assertEquals("pending", status(id));
            assertEquals(t[1], kolom("select jenis from transaksi where id=?", id));
            assertEquals(saldo - c.tagihan - 2500, server.saldo("M0001"));
            cek(id);
            assertEquals("sukses", status(id));
        }
        // KREDIT's DANAMON is such a bill, with its HP field, not the DANA e-wallet
        ppob("DANAMON", "DANAMONBANK");
        // The label shows that DANAMONBANK gets the customer phone field.
        assertEquals("HP Pelanggan : ", ppob.tvhppel.getText().toString());
    }

    @Test
    public void pdam() {
        main();
        Main.btpdam.performClick();
        menudlg m = Robolectric.buildActivity(menudlg.class, tungguBerikut()).setup().get();
        // Before searching the PDAM list holds two rows; after searching "semarang" the first row
        // is taken and the payment is booked as PDAMSMG.
        assertEquals(2, ((ViewGroup) m.findViewById(R.id.lnmenudlglist)).getChildCount());
        menudlg.edcari.setText("semarang");
        menudlg.btcari.performClick();
        ((ViewGroup) m.findViewById(R.id.lnmenudlglist)).getChildAt(0).performClick();
        Robolectric.buildActivity(ppob.class, tungguBerikut()).setup();
        String id = bayar("0012345", "HARYANTO");
        assertEquals("PDAMSMG", kolom("select jenis from transaksi where id=?", id));
        // The assertions take 1500000 as M0001's starting balance; an 87500 bill plus the 2500 fee
        // leaves 1410000.
        assertEquals(1500000 - 87500 - 2500, server.saldo("M0001"));
        // the inquiry's row in the history offers BAYAR again: the server refuses the paid bill
        String inquiry = kolom("select id from transaksi where status='inquiry'");
        // BAYAR on the inquiry row asks the server again; the refusal marks the row gagal, shows
        // the server's message and leaves the balance at 1410000.
        detail(inquiry);
        dialogDetail.btprint.performClick();
        tunggu(() -> status(inquiry).equals("gagal"));
        assertEquals("Tagihan sudah dibayar", ShadowToast.getTextOfLatestToast());
        assertEquals(1500000 - 87500 - 2500, server.saldo("M0001"));
    }

    @Test
    public void tokenPLN() {
        main();
        Main.btpln.performClick();
        Robolectric.buildActivity(ppob.class, tungguBerikut()).setup();
        ppob.edidpel.setText("123456789012");
        ppob.edhppel.setText("081211110000");
        // The answer lists the meter owner's name as the first child, then the denomination rows;
        // the wait ends when the first btdenomharga button appears.
        ppob.btinquiry.performClick();
        tunggu(() -> ppob.svppob.findViewById(R.id.btdenomharga) != null);
        ViewGroup list = (ViewGroup) ppob.svppob.getChildAt(0);
        assertEquals("SUKARDI", ((TextView) list.getChildAt(0)).getText().toString());
        // Row 1 is the first denomination, since row 0 is the name; it costs 20500 and is booked
        // as PLN.PLN20.
        Intent plntoken = beliToken(1);
        String id = kolom("select max(id) from transaksi");
        assertEquals("PLN.PLN20", kolom("select jenis from transaksi where id=?", id));
        assertEquals(1500000 - 20500, server.saldo("M0001"));
        // back on the PLN TOKEN screen, with the meter's denominations: a second token
        Robolectric.buildActivity(ppob.class, plntoken).setup();
        tunggu(() -> ppob.svppob.findViewById(R.id.btdenomharga) != null);
        // The next denomination costs 50500 more: 1500000 - 20500 - 50500 = 1429000.
        beliToken(2);
        assertEquals(1500000 - 20500 - 50500, server.saldo("M0001"));

        // The first token's detail shows five groups of four digits joined by dashes at text size
        // 20, and a tap copies it to the clipboard.
        detail(id);
        String token = dialogDetail.tvtoken.getText().toString();
        assertTrue(token.matches("\\d{4}(-\\d{4}){4}"));
        assertEquals(20, (int) dialogDetail.tvtoken.getTextSize());
        assertTrue(dialogDetail.sprint.startsWith("STRUK PEMBELIAN TOKEN PLN"));
        dialogDetail.tvtoken.performClick();
        assertEquals(token, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void transferBank() throws Exception {
        main();
        Main.bttransferbank.performClick();
        pilih(0);
        Robolectric.buildActivity(ppob.class, tungguBerikut()).setup();
        // For a transfer the phone field carries the amount, 500000.
        ppob.edhppel.setText("500000");
        String id = bayar("1234567890", "RINA KARTIKA");
        // Unlike bills, the transfer is sukses straight after payment without cek, with a 6500
        // fee.
        assertEquals("sukses", status(id));
        assertEquals(1500000 - 500000 - 6500, server.saldo("M0001"));

        // Permission, an enabled adapter and a bonded device named as setprint.namaPrinter let the
        // print reach a socket.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(d).setName("PRINTER58");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(d));
        setprint.namaPrinter = "PRINTER58";
        // The receipt is read from this socket's output sink; the UUID is the standard Serial Port
        // Profile one.
        BluetoothSocket s = d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        detail(id);
        dialogDetail.btprint.performClick();
        AlertDialog admin = ShadowAlertDialog.getLatestAlertDialog();
        // The admin dialog shows the price paid, 500000 + 6500 = 506500, and offers 5000;
        // accepting prints a total of 500000 + 5000 = 505000.
        assertTrue(shadowOf(admin).getTitle().toString().contains("Hrg:506.500"));
        assertEquals("5.000", ((EditText) shadowOf(admin).getView()).getText().toString());
        ya();
        InputStream sink = shadowOf(s).getOutputStreamSink();
        // available() covers every byte written so far, so the whole receipt is read at once.
        String cetak = new String(sink.readNBytes(sink.available()));
        assertTrue(cetak.contains("STRUK BUKTI TRANSFER") && cetak.contains("Ke        : RINA KARTIKA") && cetak.contains("Bank      : BCA"));
        assertTrue(cetak.contains("Nominal   : Rp 500.000") && cetak.contains("Total     : Rp 505.000"));
    }

    @Test
    public void voucherGame() {
        main();
        Main.btgame.performClick();
        pilih(0);
        Robolectric.buildActivity(ppob.class, tungguBerikut()).setup();
        ppob.edidpel.setText("081234567890");
        ppob.btinquiry.performClick();
        tunggu(() -> ppob.svppob.findViewById(R.id.btdenomharga) != null);
        // The first denomination opens dialogTopup; its idtrx extra names the row the purchase
        // writes.
        ppob.svppob.findViewById(R.id.btdenomharga).performClick();
        Intent i = tungguBerikut();
        Robolectric.buildActivity(dialogTopup.class, i).setup();
        dialogTopup.btok.performClick();
        String id = i.getStringExtra("idtrx");
        tunggu(() -> status(id).equals("sukses"));
        assertEquals("VOUCHER", kolom("select jenis from transaksi where id=?", id));
        // 21500 for the voucher, booked as VOUCHER; the detail then shows a 12-character code of
        // capitals and digits.
        assertEquals(1500000 - 21500, server.saldo("M0001"));
        detail(id);
        assertTrue(dialogDetail.tvpesan.getText().toString().matches("(?s).*VOUCHER    : [A-Z0-9]{12}\n.*"));
    }

    @Test
    public void voucherFisik() {
        main();
        Main.btvcrfisik.performClick();
        pilih(0);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("2");
        // Confirms the quantity 2 typed above; the top-up that follows is FISIX, booked as FISIK,
        // costing 2 × 10500 = 21000.
        ya();
        Intent i = tungguBerikut();
        assertEquals("FISIX", i.getStringExtra("jenis"));
        Robolectric.buildActivity(dialogTopup.class, i).setup();
        dialogTopup.btok.performClick();
        tunggu(() -> status(i.getStringExtra("idtrx")).equals("sukses"));
        assertEquals("FISIK", kolom("select jenis from transaksi where id=?", i.getStringExtra("idtrx")));
        assertEquals(1500000 - 2 * 10500, server.saldo("M0001"));

        // Main's history menu, Histori Voucher
        Main.bthistory.performClick();
        pilih(1);
        HistoriVoucher h = Robolectric.buildActivity(HistoriVoucher.class, tungguBerikut()).setup().get();
        // Two vouchers bought give two rows; searching the code of the one whose sn starts with SN
        // and ends in 0 leaves one.
        assertEquals(2, favorit.lnlist.getChildCount());
        TextView baris = favorit.lnlist.getChildAt(0).findViewById(R.id.tvitemlistKode);
        assertTrue(baris.getText().toString().contains("Voucher Fisik Telkomsel 10.000"));
        favorit.edcari.setText(kolom("select vcr from voucher where sn like 'SN%0'"));
        h.findViewById(R.id.btmenudlgCari).performClick();
        assertEquals(1, favorit.lnlist.getChildCount());
    }

    @Test
    public void scanBarcode() {
        ActivityController<ppob> pc = Robolectric.buildActivity(ppob.class, new Intent(app, ppob.class)
                .putExtra("produk", "PLN TAGIHAN").putExtra("perintah", "PLN").putExtra("numerik", true)).setup();
        // Granted before the click that opens Zbarcode.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ppob.btbarcode.performClick();
        Zbarcode z = Robolectric.buildActivity(Zbarcode.class, tungguBerikut()).setup().get();
        // The SurfaceView is the content view's first child.
        SurfaceView sv = (SurfaceView) ((ViewGroup) z.findViewById(android.R.id.content)).getChildAt(0);
        z.surfaceCreated(sv.getHolder()); // the device's surface
        Camera.Size ukuran = Zbarcode.kamera.getParameters().getPreviewSize();
        BitMatrix bm = new Code128Writer().encode("512345678901", BarcodeFormat.CODE_128, ukuran.width, ukuran.height);
        // A YUV 4:2:0 buffer holds width × height luma bytes plus half as many chroma bytes, so
        // 640×480 takes 460800; only the luma plane is drawn, 0 where the Code 128 matrix is set
        // and 255 elsewhere.
        byte[] frame = new byte[ukuran.width * ukuran.height * 3 / 2];
        for (int y = 0; y < ukuran.height; y++) {
            for (int x = 0; x < ukuran.width; x++) frame[y * ukuran.width + x] = (byte) (bm.get(x, y) ? 0 : 255);
        }
        // A blank frame of the same size decodes to nothing, so the scanner stays open; the drawn
        // barcode closes it.
        shadowOf(Zbarcode.kamera).invokePreviewCallback(new byte[frame.length]);
        assertFalse(z.isFinishing());
        shadowOf(Zbarcode.kamera).invokePreviewCallback(frame);
        assertTrue(z.isFinishing());
        // ppob goes through stop and resume before the field is checked, and the assertion expects
        // the scanned number there afterwards.
        pc.pause().stop().restart().resume();
        assertEquals("512345678901", ppob.edidpel.getText().toString());
    }

    @Test
    public void ppobSaranKontakEnterHistori() throws Exception {
        ppob p = ppob("TELKOMSEL HALO", "HALO");
        ppob.edidpel.setText("0811223344");
        ppob.edhppel.setText("081299998888");
        // Enter on the id field starts the inquiry as the button does and opens ppobBayar.
        ppob.edidpel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(ppobBayar.class.getName(), tungguBerikut().getComponent().getClassName());
        // the history table: the inquiry's detail pays it
        ViewGroup list = (ViewGroup) ppob.svppob.getChildAt(0);
        // The inquiry row is first in the history; its button reads "inquiry" and leads to the
        // detail, whose BAYAR pays it.
        String id = kolom("select id from transaksi where status='inquiry'");
        TextView bt = list.getChildAt(0).findViewById(R.id.btLapdetail);
        assertEquals("inquiry", bt.getText().toString());
        bt.performClick();
        Robolectric.buildActivity(dialogDetail.class, tungguBerikut()).setup();
        assertEquals("BAYAR", dialogDetail.btprint.getText().toString());
        dialogDetail.btprint.performClick();
        // The payment has reached the server once the row's info JSON holds an sn key; cek then
        // settles it.
        tunggu(() -> kolom("select info from transaksi where id=?", id).contains("\"sn\""));
        cek(id);
        assertEquals("sukses", status(id));
        ((ViewGroup) ppob.svppob.getChildAt(0)).getChildAt(0).findViewById(R.id.btLapdetail).performClick();
        // After sukses the same row's button opens the detail for that id.
        assertEquals(id, tungguBerikut().getStringExtra("sid"));

        // the suggestions of both fields, and a contact for each
        p = ppob("TELKOMSEL HALO", "HALO");
        // A fresh screen for the same product offers the id and phone typed before as the first
        // suggestions.
        assertEquals("0811223344", ppob.edidpel.getAdapter().getItem(0));
        assertEquals("081299998888", ppob.edhppel.getAdapter().getItem(0));
        Uri uri = Uri.parse("content://com.android.contacts/data/7");
        // Every contact lookup answers +62 812-3456-7890, and both fields end as 081234567890: +62
        // becomes 0 and spaces and dashes are dropped.
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String kolom) { return 0; }
            public String getString(int i) { return "+62 812-3456-7890"; }
            public void close() { }
        });
        ppob.btkontak.performClick();
        // Each contact button starts a picker for a result; RESULT_OK comes back with the
        // contact's data uri.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        ppob.btkontakpel.performClick();
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("081234567890", ppob.edidpel.getText().toString());
        assertEquals("081234567890", ppob.edhppel.getText().toString());
    }

    @Test
    public void idKosongDanTidakDikenal() {
        ppob("TELKOMSEL HALO", "HALO");
        // An empty id is refused at once with a toast, with no wait needed.
        ppob.btinquiry.performClick();
        assertEquals("Id pelanggan/member/tujuan masih kosong", ShadowToast.getTextOfLatestToast());
        ppob.edidpel.setText("0811000000");
        ppob.btinquiry.performClick();
        tunggu(() -> "ID pelanggan tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        // a meter the server does not know gets no token denominations
        ShadowToast.reset();
        ppob("PLN TOKEN", "PLN TOKEN");
        ppob.edidpel.setText("999999999999");
        ppob.btinquiry.performClick();
        tunggu(() -> "ID pelanggan tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ppob.svppob.findViewById(R.id.btdenomharga));
    }

    @Test
    public void inquiryLewat3000Detik() {
        ppob("PLN TAGIHAN", "PLN");
        ppob.edidpel.setText("512345678901");
        ppob.btinquiry.performClick();
        // Only waits for ppobBayar to start; that screen is not built.
        tungguBerikut();
        String id = kolom("select id from transaksi where status='inquiry'");
        String lama = kolom("select trx_id from transaksi where id=?", id);
        DatabaseHandler db = new DatabaseHandler(app);
        // SQLite's local clock puts waktu 3001 seconds back; the detail then offers INQUIRY
        // instead of BAYAR.
        db.getWritableDatabase().execSQL("update transaksi set waktu=datetime('now','localtime','-3001 seconds') where id=?", new Object[]{id});
        db.close();
        // too old to pay: the detail inquires again, and the new bill can be paid
        detail(id);
        assertEquals("INQUIRY", dialogDetail.btprint.getText().toString());
        // The repeated inquiry gives the same row a new trx_id and makes it payable again.
        dialogDetail.btprint.performClick();
        assertEquals(ppobBayar.class.getName(), tungguBerikut().getComponent().getClassName());
        assertFalse(kolom("select trx_id from transaksi where id=?", id).equals(lama));
        detail(id);
        assertEquals("BAYAR", dialogDetail.btprint.getText().toString());
    }

    @Test
    public void saldoKurang() {
        // 50 covers no bill, so the payment is refused and the balance stays 50.
        server.setSaldo("M0001", 50);
        // maxinquiry starts at 4 and the inquiry made under setting.minSaldo raises it to 5; after
        // that the button is refused without asking the server.
        new DatabaseHandler(app).insertSetting("maxinquiry", "4");
        ppob("Bussan Auto Finance", "BAF");
        String id = bayar("7700123456", "SLAMET RIYADI");
        assertEquals("gagal", status(id));
        assertEquals("Saldo tidak cukup", ShadowToast.getTextOfLatestToast());
        assertEquals(50, server.saldo("M0001"));
        // the fifth inquiry under setting.minSaldo was the last one
        assertEquals("5", kolom("select isi from setting where nama='maxinquiry'"));
        ppob.btinquiry.performClick();
        assertEquals("Saldo anda kurang, silahkan deposit dahulu", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bayarJawabanTanpaProdukDanId() {
        // a bill with its product and ids, then an answer without them: the second payment keeps none of the first's
        for (String respon : new String[]{"{\"ok\":true,\"trx_id\":\"T9\",\"bill_id\":\"B9\",\"produk\":\"HALO\",\"tagihan\":1000}",
                "{\"ok\":true,\"nama\":\"BUDI\"}"}) {
            // Each answer reaches ppobBayar directly through the respon extra, with no inquiry
            // before it.
            Robolectric.buildActivity(ppobBayar.class, new Intent(app, ppobBayar.class).putExtra("respon", respon)
                    .putExtra("idpel", "0811223344").putExtra("hppel", "081")).setup();
            ppobBayar.btbayar.performClick();
        }
        // SQLite evaluates the comparisons to 1 or 0, so "1" means the newest row has an empty
        // jenis and null denom and trx_id.
        assertEquals("1", kolom("select jenis='' and denom is null and trx_id is null from transaksi where id=(select max(id) from transaksi)"));
    }

    @Test
    public void tagihanGagal() {
        // a prepaid meter has no bill
        ppob("PLN TAGIHAN", "PLN");
        // The click creates the inquiry row at once, so its id is read without waiting; the
        // server's answer later marks it gagal.
        ppob.edidpel.setText("123456789012");
        ppob.btinquiry.performClick();
        String id = kolom("select max(id) from transaksi");
        tunggu(() -> status(id).equals("gagal"));
        assertEquals("Tidak ada tagihan untuk 123456789012", ShadowToast.getTextOfLatestToast());
        // a payment that fails at its check gives the price back
        ppob("Bussan Auto Finance", "BAF");
        // This customer's 980000 bill plus the 2500 fee takes 982500; the failed check returns all
        // of it, back to 1500000.
        String bayar = bayar("7700123459", "DEWI LESTARI");
        assertEquals(1500000 - 980000 - 2500, server.saldo("M0001"));
        cek(bayar);
        assertEquals("gagal", status(bayar));
        assertEquals(1500000, server.saldo("M0001"));
    }
}
