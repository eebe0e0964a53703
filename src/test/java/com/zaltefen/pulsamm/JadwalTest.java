/*
 * Drives the scheduled-transaction screens under Robolectric against the ResellerServer test
 * server. Each test logs in as M0001, builds each activity by hand from the intent an earlier
 * click started, and clicks its buttons. It then checks what the screens show, the schedule JSON
 * kept in ListJadwal's static sjson, and the member's balance on the server. The helpers menu,
 * isiJadwal and konfirmasi form one scheduling path: open a MenuUtama item, fill the repeat
 * fields, pick a denomination, accept in dialogJadwal, then wait until sjson is filled again.
 */
package com.zaltefen.pulsamm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltefen.stub.ResellerServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

// Scheduled transactions: scheduling from MenuUtama, the list (ListJadwal) and Main's badge, the runs (HistoryTerjadwal).
// The stand-in's seed: M0001's PULSA I10 from 2099-01-05 (monthly, until 2099-03-01) and PDAM bill from 2099-01-20.
public class JadwalTest extends ServerTest {

    @Before
    public void kunci() {
        masuk("M0001");
        // Both static flags get false through one chained assignment; jadwalkanDariMenuUtama later
        // turns setting.trxterjadwal on for its game flow, so every test starts from false.
        ListJadwal.aktif = setting.trxterjadwal = false;
        // An empty sjson is what the waits in konfirmasi treat as no list loaded yet;
        // hapusJadwalYangTidakDikenal presets it instead.
        ListJadwal.sjson = "";
    }

    // item n of MenuUtama opened by m: the screen it starts
    private Intent menu(Intent m, int n) {
        // MenuUtama is always built from the same intent m that ListJadwal's Tambah started, and n
        // is the index of the child clicked in lnmenudlglist.
        MenuUtama mu = Robolectric.buildActivity(MenuUtama.class, m).setup().get();
        ((ViewGroup) mu.findViewById(R.id.lnmenudlglist)).getChildAt(n).performClick();
        // The intent the item's click started, which the caller builds into Topup, ppob or
        // menudlg.
        return berikut();
    }


    // ppob's schedule fields: every n+1 months from 2099-06-01 to 2099-12-31
    private void isiJadwal(int n) {
        // The period field gets n+1, so calls with 0 to 4 give 1 to 5, matching the periode values
        // 1bulan to 4bulan and 5hari checked in jadwalkanDariMenuUtama.
        ppob.edperiode.setText(String.valueOf(n + 1));
        // The same start and end dates are later checked in dialogJadwal's message and in every
        // stored schedule.
        ppob.edtglproses.setText("2099-06-01");
        ppob.edtglakhir.setText("2099-12-31");
    }

    // row n of the denominations in sv (none: ppob went to dialogJadwal itself), then OK in dialogJadwal
    private void konfirmasi(ViewGroup sv, int n) {
        // A null sv means there is no denomination list to pick from.
        if (sv != null) {
            // The inquiry answer arrives asynchronously, so this waits until at least one price
            // button has been drawn.
            tunggu(() -> sv.findViewById(R.id.btdenomharga) != null);
            ViewGroup ll = (ViewGroup) sv.getChildAt(0);
            // For example, n=1 with a name row first gives awal=1 and clicks child 2.
            int awal = ll.getChildAt(0).findViewById(R.id.btdenomharga) == null ? 1 : 0; // after the customer's name
            ll.getChildAt(awal + n).findViewById(R.id.btdenomharga).performClick();
        }
        // Cleared before OK so that the wait below only ends once sjson is filled again after this
        // schedule is saved.
        ListJadwal.sjson = "";
        Intent i = berikut();
        // Proves the dates set by isiJadwal reached dialogJadwal through the pesan extra.
        assertTrue(i.getStringExtra("pesan").contains("\nJalankan tgl: 2099-06-01\nBerakhir tgl: 2099-12-31\n\nApakah Anda ingin Menjadwalkan"));
        Robolectric.buildActivity(dialogJadwal.class, i).setup();
        // btok is static and belongs to the dialogJadwal instance built on the line above.
        dialogJadwal.btok.performClick();
        tunggu(() -> !ListJadwal.sjson.isEmpty());
    }

    private ViewGroup baris() {
        // The rows sit in the first child of ListJadwal's static svhistori, and callers count and
        // index them.
        return (ViewGroup) ListJadwal.svhistori.getChildAt(0);
    }

    private String teks(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Schedules five products through one MenuUtama intent and checks that they follow the two
     * seeded schedules in order, that all seven rows show, and that no money was taken.
     */
    @Test
    public void jadwalkanDariMenuUtama() throws Exception {
        // ListJadwal's Tambah
        Robolectric.buildActivity(ListJadwal.class).setup();
        // Tambah starts MenuUtama; its intent mu is reused for every later menu call.
        ListJadwal.bttambah.performClick();
        Intent mu = berikut();
        // PULSA: Topup with ppob's schedule fields
        Robolectric.buildActivity(Topup.class, menu(mu, 0)).setup();
        Topup.edtujuan.setText("081234567890");
        isiJadwal(0);
        Topup.act.findViewById(R.id.btPPOBinquiry).performClick();
        // Row 1 of the denominations, expected at the end as product S10.
        konfirmasi(Topup.svtopup, 1);
        // PLN TOKEN
        Robolectric.buildActivity(ppob.class, menu(mu, 2)).setup();
        ppob.edidpel.setText("123456789012");
        ppob.edhppel.setText("081234567890");
        isiJadwal(1);
        ppob.btinquiry.performClick();
        konfirmasi(ppob.svppob, 0);
        // E-WALLET, then OVO
        menudlg dlg = Robolectric.buildActivity(menudlg.class, menu(mu, 5)).setup().get();
        ((ViewGroup) dlg.findViewById(R.id.lnmenudlglist)).getChildAt(3).performClick();
        // menudlg's fourth entry started ppob, and berikut() hands back that intent.
        Robolectric.buildActivity(ppob.class, berikut()).setup();
        ppob.edidpel.setText("081234567890");
        isiJadwal(2);
        ppob.btinquiry.performClick();
        konfirmasi(ppob.svppob, 0);
        // a game, as MenuUtama's GAME and the game list open it
        setting.trxterjadwal = true;
        // With perintah ML, picking row 1 below stores product ML172, as the final check expects.
        Robolectric.buildActivity(ppob.class, new Intent(app, ppob.class).putExtra("produk", "GAME Mobile Legends").putExtra("perintah", "ML")).setup();
        ppob.edidpel.setText("12345678");
        isiJadwal(3);
        ppob.btinquiry.performClick();
        konfirmasi(ppob.svppob, 1);
        // PLN TAGIHAN, a PPOB bill: ppob asks dialogJadwal itself
        Robolectric.buildActivity(ppob.class, menu(mu, 1)).setup();
        ppob.edidpel.setText("512345678901");
        ppob.edhppel.setText("081234567890");
        isiJadwal(4);
        // cbperiode entry 1 is chosen before the inquiry; this schedule's periode is then expected
        // as 5hari, not in months.
        ppob.cbperiode.setSelection(1);
        ppob.btinquiry.performClick();
        konfirmasi(null, 0);

        // Each expected string is jenis, tujuan, produk, hppel and periode joined by spaces, so an
        // empty hppel leaves two spaces, as in the pulsa and game lines.
        String[] harap = {"PULSA 081234567890 S10  1bulan", "PLN 123456789012 PLN20 081234567890 2bulan", "PULSA 081234567890 OV20  3bulan",
                "GAME 12345678 ML172  4bulan", "PPOB 512345678901 PLN 081234567890 5hari"};
        JSONArray ja = new JSONObject(ListJadwal.sjson).getJSONArray("jadwal");
        for (int x = 0; x < harap.length; x++) {
            // Offset 2 skips the two seeded schedules, so the new ones must come after them in the
            // order they were made.
            JSONObject j = ja.getJSONObject(2 + x), d = j.getJSONObject("detail");
            assertEquals(harap[x], j.getString("jenis") + " " + d.getString("tujuan") + " " + d.getString("produk") + " " + d.getString("hppel") + " " + j.getString("periode"));
            assertEquals("2099-06-01 2099-12-31", j.getString("tgl_proses") + " " + j.getString("tgl_akhir"));
        }
        // ListJadwal, in front all along, shows them
        assertEquals(7, baris().getChildCount());
        // Scheduling alone charges nothing: the balance stays at 1,500,000.
        assertEquals(1500000, server.saldo("M0001"));
    }

    /**
     * Covers the badge count on Main, the menudlg entry, search, edit and delete of the two seeded
     * schedules, ending with the badge at one.
     */
    @Test
    public void lihatCariUbahHapusJadwal() {
        // Main's start counts them
        DatabaseHandler db = new DatabaseHandler(app);
        db.insertSetting("user", "M0001");
        db.insertSetting("zkey", "135790");
        // The password is stored only in the form ResellerServer.aes returns.
        db.insertSetting("password", ResellerServer.aes("rahasia", "M0001135790", "135790135790"));
        db.insertSetting("server", trx.urlServer);
        db.insertSetting("chalkey", "KUNCI");
        // Raw SQL lets SQLite fill wchalkey with its current local time, marking the chalkey above
        // as stored just now.
        db.getWritableDatabase().execSQL("insert or replace into setting (nama,isi) values ('wchalkey',datetime('now','localtime'))");
        db.close();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The badge text is set after the server answers, so the test waits for both seeded
        // schedules to be counted.
        tunggu(() -> Main.tvnotif.getText().toString().equals("2 Jadwal"));
        assertEquals(View.VISIBLE, Main.tvnotif.getVisibility());

        // menudlg's Jadwal
        Main.bthistory.performClick();
        // Main's history button starts menudlg; its third entry is the schedule list, labelled
        // with the same count.
        menudlg dlg = Robolectric.buildActivity(menudlg.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View jadwal = ((ViewGroup) dlg.findViewById(R.id.lnmenudlglist)).getChildAt(2);
        assertEquals("List Transaksi Terjadwal | ada 2 Jadwal", teks(jadwal, R.id.tvitemlistKode));
        jadwal.performClick();
        // The entry does not start ListJadwal at once, so the test waits for the started intent.
        tunggu(() -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(ListJadwal.class, berikut()).setup();
        assertEquals(2, baris().getChildCount());
        // Searching narrows the rows to the bill, whose status column shows its product code;
        // clearing the text and searching again brings back both before the edit.
        ListJadwal.edcari.setText("PDAM");
        ListJadwal.btcari.performClick();
        assertEquals(1, baris().getChildCount());
        assertEquals("PDAMSMG", teks(baris().getChildAt(0), R.id.tvlapstatus));
        ListJadwal.edcari.setText("");
        ListJadwal.btcari.performClick();

        // Edit: every 2 months until 2099-06-30
        View pulsa = baris().getChildAt(0);
        assertEquals("Tgl proses 2099-01-05 | periode 1bulan", teks(pulsa, R.id.tvlapwaktu));
        pulsa.findViewById(R.id.btLapedit).performClick();
        // The edit form is the custom view of the latest AlertDialog.
        View isi = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) isi.findViewById(R.id.editemjadwalperiode)).setText("2");
        ((EditText) isi.findViewById(R.id.editemjadwaltglakhir)).setText("2099-06-30");
        ya();
        // The row is redrawn only after the server answers, so the wait ends on the new period,
        // with the start date unchanged.
        tunggu(() -> teks(baris().getChildAt(0), R.id.tvlapwaktu).equals("Tgl proses 2099-01-05 | periode 2bulan"));
        assertEquals("Berakhir : 2099-06-30", teks(baris().getChildAt(0), R.id.tvlapinfo1));
        assertEquals(2, baris().getChildCount());

        // Hapus the bill
        baris().getChildAt(1).findViewById(R.id.btLapdetail).performClick();
        // Confirms the delete that btLapdetail opened for row 1, the bill.
        ya();
        tunggu(() -> baris().getChildCount() == 1);
        assertEquals("Jadwal dihapus", ShadowToast.getTextOfLatestToast());
        assertEquals("I10", teks(baris().getChildAt(0), R.id.tvlapdenom));
        // Main's static badge follows the delete and now counts one.
        assertEquals("1 Jadwal", Main.tvnotif.getText().toString());
    }

    /**
     * Moves the server's day forward so that due schedules run, then checks that
     * HistoryTerjadwal's search lists the runs and that the balance falls by each run's price.
     */
    @Test
    public void historiJalannyaJadwal() {
        // on 2099-02-10 the pulsa has run on 01-05 and 02-05, the bill on 01-20
        server.setHariIni(LocalDate.parse("2099-02-10"));
        HistoryTerjadwal h = Robolectric.buildActivity(HistoryTerjadwal.class).setup().get();
        // Two pulsa runs at 10,850 and one bill at 87,500: 1,500,000 - 21,700 - 87,500 =
        // 1,390,800.
        tunggu(() -> server.saldo("M0001") == 1500000 - 2 * 10850 - 87500);
        // on 2099-03-10 the bill runs on 02-20; the pulsa has ended on 03-01
        server.setHariIni(LocalDate.parse("2099-03-10"));
        ((EditText) h.findViewById(R.id.edwktaHistoryTerjadwalCari)).setText("2099-02-01");
        ((EditText) h.findViewById(R.id.edwktbHistoryTerjadwalCari)).setText("2099-02-28");
        // The range covers only the second month, so only the pulsa and bill runs in it are
        // listed.
        h.findViewById(R.id.btHistoryTerjadwalCari).performClick();
        ViewGroup ln = h.findViewById(R.id.lnhistoryterjadwal);
        tunggu(() -> ln.getChildCount() == 2);
        // The second bill run takes another 87,500: 1,500,000 - 21,700 - 175,000 = 1,303,300.
        assertEquals(1500000 - 2 * 10850 - 2 * 87500, server.saldo("M0001"));
        // Row 0 is expected to be the pulsa run and row 1 the bill run.
        View pulsa = ln.getChildAt(0), pdam = ln.getChildAt(1);
        assertEquals("PULSA 085712345678 I10 SUKSES", teks(pulsa, R.id.tvlapjenis) + " " + teks(pulsa, R.id.tvlapidpel) + " " + teks(pulsa, R.id.tvlapdenom) + " " + teks(pulsa, R.id.tvlapstatus));
        assertTrue(teks(pulsa, R.id.tvlapwaktu).startsWith("2099-02-05 "));
        assertEquals("PPOB PDAMSMG", teks(pdam, R.id.tvlapjenis));
        assertTrue(teks(pdam, R.id.tvlapwaktu).startsWith("2099-02-20 "));

        // its detail
        pdam.findViewById(R.id.btLapdetail).performClick();
        // dialogDetail's static tvpesan must show the bill's product code with the customer name
        // from the server.
        Robolectric.buildActivity(dialogDetail.class, berikut()).setup();
        assertTrue(dialogDetail.tvpesan.getText().toString().contains("PDAMSMG HARYANTO"));

        // on 2099-04-10 the bill of 03-20 fails (saldo too low): shown red
        server.setSaldo("M0001", 0);
        server.setHariIni(LocalDate.parse("2099-04-10"));
        ((EditText) h.findViewById(R.id.edwktaHistoryTerjadwalCari)).setText("2099-03-01");
        ((EditText) h.findViewById(R.id.edwktbHistoryTerjadwalCari)).setText("2099-03-31");
        h.findViewById(R.id.btHistoryTerjadwalCari).performClick();
        // Only the failed bill falls in the third month's range, since the pulsa schedule has
        // ended.
        tunggu(() -> ln.getChildCount() == 1);
        assertEquals(Color.parseColor("#D9534F"), ((TextView) ln.getChildAt(0).findViewById(R.id.tvlapstatus)).getCurrentTextColor());
    }

    /**
     * An inquiry with an empty target shows a toast in both ppob and Topup and starts no screen.
     */
    @Test
    public void jadwalTanpaIdPelanggan() {
        Robolectric.buildActivity(ListJadwal.class).setup();
        ListJadwal.bttambah.performClick();
        Intent mu = berikut();
        Robolectric.buildActivity(ppob.class, menu(mu, 2)).setup();
        ppob.btinquiry.performClick();
        assertEquals("Id pelanggan/member/tujuan masih kosong", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(Topup.class, menu(mu, 0)).setup();
        Topup.act.findViewById(R.id.btPPOBinquiry).performClick();
        assertEquals("Nomor tujuan masih kosong", ShadowToast.getTextOfLatestToast());
        // A null from berikut() shows that neither refused inquiry started an activity.
        assertNull(berikut());
    }

    /**
     * Deleting a row whose id 99 the server does not know shows the not-found toast and keeps the
     * row.
     */
    @Test
    public void hapusJadwalYangTidakDikenal() {
        // a list the stand-in no longer has
        ListJadwal.sjson = "{\"ok\":true,\"jadwal\":[{\"id\":\"99\",\"jenis\":\"PULSA\",\"tgl_proses\":\"2099-01-05\",\"tgl_akhir\":\"2099-03-01\","
                + "\"periode\":\"1bulan\",\"detail\":{\"tujuan\":\"085712345678\",\"denom\":\"I10\"}}]}";
        Robolectric.buildActivity(ListJadwal.class).setup();
        baris().getChildAt(0).findViewById(R.id.btLapdetail).performClick();
        ya();
        tunggu(() -> "Jadwal tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        // The failed delete leaves the row in place.
        assertEquals(1, baris().getChildCount());
    }
}
