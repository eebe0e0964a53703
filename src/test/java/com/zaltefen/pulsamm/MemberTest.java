/*
 * Covers member operations against the ResellerServer test server: managing downline members,
 * redeeming reward points and handing the reward over, deposit tickets, complaints, and sign-up
 * followed by registration. Member actions go through menu, which builds menudlg with a single
 * choice and sets trx.con to it before the click. operasi then fills the ppob screen that choice
 * starts and waits until no transaksi row has an empty trx_id. Results are read through kolom from
 * the local transaksi, deposit and komplain tables, from the widgets' static fields, and from the
 * server's member records and SMS log.
 */
package com.zaltefen.pulsamm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

// Members, rewards, deposit, complaints and sign-up.
public class MemberTest extends ServerTest {

    /**
     * Waits for any activity to be started, then takes its intent through berikut().
     */
    private Intent tungguLayar() {
        tunggu(() -> shadowOf(app).peekNextStartedActivity() != null);
        return berikut();
    }

    private String teks(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // a choice of Main's member menu (trx.con stands for Main under it)
    private void menu(String pilihan) {
        // The same one-item array serves as perintah and produk, so the label passed in is also
        // the command.
        CharSequence[] menu = {pilihan};
        menudlg m = Robolectric.buildActivity(menudlg.class, new Intent(app, menudlg.class).putExtra("perintah", menu)
                .putExtra("produk", menu).putExtra("jenis", "koordinator")).setup().get();
        trx.con = m;
        ((ViewGroup) m.findViewById(R.id.lnmenudlglist)).getChildAt(0).performClick();
    }

    // a member operation filled in its ppob screen; the status of its row once TRX has answered
    private String operasi(String produk, String... isi) {
        menu(produk);
        Robolectric.buildActivity(ppob.class, berikut()).setup();
        ppob.edidpel.setText(isi[0]);
        if (isi.length > 1) ppob.edhppel.setText(isi[1]);
        if (isi.length > 2) ppob.edhppel2.setText(isi[2]);
        ppob.btinquiry.performClick();
        // A row whose trx_id is still empty has not been answered; the wait ends when none is
        // left.
        tunggu(() -> kolom("select count(*) from transaksi where trx_id=''").equals("0"));
        // The newest row by id is the operation just sent.
        return kolom("select status from transaksi order by id desc");
    }

    // the reward list from Main's member menu
    private ViewGroup poinReward() {
        menu("POIN REWARD");
        Robolectric.buildActivity(poin.class, tungguLayar()).setup();
        return poin.lnpoin;
    }

    @Test
    public void daftarTambahHapusGantiBlokMember() {
        masuk("M0001");
        // Registering M0101 while logged in as M0001 makes M0001 its upline and sends the new PIN
        // by SMS.
        assertEquals("sukses", operasi("Daftar Member", "M0101", "081311112222"));
        assertEquals("M0001", server.member("M0101").upline);
        assertTrue(server.lastSmsTo("081311112222").startsWith("PIN member M0101: "));
        assertEquals("sukses", operasi("Tambah Nomor", "M0101", "081399990000"));
        // The stored number is in 62 form: the leading 0 of 081399990000 becomes 62, giving
        // 6281399990000.
        assertEquals("[6281399990000]", server.member("M0101").nomor.toString());
        assertEquals("sukses", operasi("Hapus Nomor", "M0101", "081399990000"));
        assertTrue(server.member("M0101").nomor.isEmpty());
        // Ganti Nomor takes the old number in edhppel and the new one in edhppel2.
        assertEquals("sukses", operasi("Ganti Nomor", "M0101", "081311112222", "081355556666"));
        assertEquals("6281355556666", server.member("M0101").msisdn);
        assertEquals("sukses", operasi("BLOK Member", "M0002"));
        assertTrue(server.member("M0002").blok);
        assertEquals("sukses", operasi("UNBLOK Member", "M0002"));
        assertFalse(server.member("M0002").blok);
        // ppob's member history lists all six
        assertEquals(6, ((ViewGroup) ppob.svppob.getChildAt(0)).getChildCount());
    }

    /**
     * Redeems the first reward for 100 of M0001's 250 points, then logs in as M0003 to hand it
     * over.
     */
    @Test
    public void tukarPoinLaluPetugasMenyerahkan() {
        masuk("M0001");
        ViewGroup list = poinReward();
        assertEquals(3, list.getChildCount());
        assertEquals("R001", teks(list.getChildAt(0), R.id.tvdenomkode));
        list.getChildAt(0).findViewById(R.id.btdenomharga).performClick();
        // Waits until the redeem row has the server's trx_id.
        tunggu(() -> !kolom("select trx_id from transaksi where jenis='TUKAR POIN'").isEmpty());
        assertEquals("sukses", kolom("select status from transaksi where jenis='TUKAR POIN'"));
        assertEquals(250 - 100, server.poin("M0001"));
        // The poin header updates to the 150 points left.
        tunggu(() -> poin.tvpoin.getText().toString().equals("POIN ANDA\n150"));

        // the officer's screen (Main's Petugas Reward)
        masuk("M0003");
        menu("Petugas Reward");
        Robolectric.buildActivity(petugasReward.class, berikut()).setup();
        // The officer's list holds the one pending reward, labelled with the member's name and id
        // and the reward.
        tunggu(() -> petugasReward.lnlist.getChildCount() == 1);
        assertEquals("Budi Santoso (M0001)\nPulsa 10.000", teks(petugasReward.lnlist.getChildAt(0), R.id.tvdenominfo));
        petugasReward.lnlist.getChildAt(0).findViewById(R.id.btdenomharga).performClick();
        // Handing the reward over removes it from the list.
        tunggu(() -> petugasReward.lnlist.getChildCount() == 0);
        assertEquals("Hadiah sudah diserahkan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tiketDeposit() {
        masuk("M0001");
        DatabaseHandler db = new DatabaseHandler(app);
        db.insertSetting("bank", server.member("M0001").bank);
        // The expiry is 21 hours in the past, so this ticket is listed with [expired].
        db.getWritableDatabase().execSQL("insert into deposit(waktu,nominal,expired,trx_id,info) values(datetime('now','localtime','-1 days'),"
                + "'100123',datetime('now','localtime','-21 hours'),'D7','')");
        db.close();
        // Main's Deposit
        Robolectric.buildActivity(Deposit.class).setup();
        Deposit.ednominal.setText("50000");
        Deposit.act.findViewById(R.id.btdepositlanjut).performClick();
        Robolectric.buildActivity(Info.class, berikut()).setup();
        assertEquals("Deposit Rp 50.000", Info.edhead.getText().toString());
        assertEquals("Rekening Tujuan : \nBCA 1234567890 a.n. CV Zaltefen Makmur", Info.tvbank.getText().toString());
        assertEquals(1, Info.lnifo.getChildCount());
        assertTrue(((TextView) Info.lnifo.getChildAt(0)).getText().toString().endsWith("[expired]"));

        // OK creates a ticket on the server and opens Info again, now listing both tickets.
        Info.btok.performClick();
        Robolectric.buildActivity(Info.class, tungguLayar()).setup();
        String tiket = kolom("select trx_id from deposit order by waktu desc");
        String nominal = kolom("select nominal from deposit order by waktu desc");
        // The stored nominal starts with 50 but is not exactly 50000.
        assertTrue(nominal.startsWith("50") && !nominal.equals("50000"));
        assertEquals(2, Info.lnifo.getChildCount());
        String baris = ((TextView) Info.lnifo.getChildAt(0)).getText().toString();
        // The new ticket comes first and is not expired.
        assertTrue(baris, baris.startsWith("Tiket " + tiket + ": transfer Rp 50.") && !baris.contains("[expired]"));
    }

    /**
     * Sends a complaint naming a real transaction id, asks for its check, then deletes it both on
     * screen and in the table.
     */
    @Test
    public void komplainKirimCekHapus() {
        masuk("M0001");
        operasi("BLOK Member", "M0002");
        String trxId = kolom("select trx_id from transaksi");
        // menudlg's Komplain
        Robolectric.buildActivity(Komplain.class).setup();
        Komplain.edkomplain.setText("Transaksi " + trxId + " belum berhasil");
        Komplain.btkirim.performClick();
        // Waits until the reply line has been drawn.
        tunggu(() -> Komplain.svkomplain.findViewById(R.id.tvkdetrespon) != null);
        assertEquals("[respon]: Komplain diterima", teks(Komplain.svkomplain, R.id.tvkdetrespon));

        Komplain.svkomplain.findViewById(R.id.btkdetcek).performClick();
        ya();
        // After the confirmation, the check's reply replaces the first response on screen and is
        // stored in komplain.balasan.
        tunggu(() -> teks(Komplain.svkomplain, R.id.tvkdetrespon).equals("[respon]: Transaksi " + trxId + " sukses"));
        assertEquals("Transaksi " + trxId + " sukses", kolom("select balasan from komplain"));

        Komplain.svkomplain.findViewById(R.id.tvkdethapus).performClick();
        ya();
        assertEquals(0, ((ViewGroup) Komplain.svkomplain.getChildAt(0)).getChildCount());
        assertEquals("0", kolom("select count(*) from komplain"));
    }

    /**
     * Signs up a new member, then registers the app with the PIN from the SMS and the token sent
     * after it.
     */
    @Test
    public void signupLaluRegistrasi() {
        Daftar daftar = Robolectric.buildActivity(Daftar.class).setup().get();
        Daftar.btsignup.performClick();
        Signup s = Robolectric.buildActivity(Signup.class, berikut()).setup().get();
        // The referral field is prefilled with PULSAMM, which becomes the new member's upline.
        assertEquals("PULSAMM", Signup.edreferensi.getText().toString());
        Signup.ednama.setText("Rina Lestari");
        Signup.edmsisdn.setText("081377778888");
        s.findViewById(R.id.btsignupdaftar).performClick();
        tunggu(s::isFinishing);
        assertEquals("PULSAMM", server.member("M0004").upline);

        // Daftar with the PIN that came by SMS, then the token
        Daftar.edmsisdn.setText("081377778888");
        // The PIN is taken as everything after the last ": " in the latest SMS.
        Daftar.edpin.setText(server.lastSmsTo("081377778888").replaceAll(".*: ", ""));
        Daftar.btdaftar.performClick();
        // The button turns to LANJUT once the PIN is accepted.
        tunggu(() -> Daftar.btdaftar.getText().toString().equals("LANJUT"));
        // The token is the digits between "kode: " and the next dot in the latest SMS.
        Daftar.edpin.setText(server.lastSmsTo("081377778888").replaceAll(".*kode: (\\d+)\\..*", "$1"));
        Daftar.btdaftar.performClick();
        // Registration ends on the password screen, with trx.password set to the server's app
        // password for M0004.
        assertEquals(password.class.getName(), berikut().getComponent().getClassName());
        assertEquals(server.appPassword("M0004"), trx.password);
    }

    /**
     * Each form left with a required field empty shows its own toast.
     */
    @Test
    public void isianKosong() {
        masuk("M0001");
        menu("Daftar Member");
        Robolectric.buildActivity(ppob.class, berikut()).setup();
        ppob.edidpel.setText("M0101");
        ppob.btinquiry.performClick();
        // The member id alone is refused; Daftar Member also needs a phone number.
        assertEquals("Nomor Hp masih kosong", ShadowToast.getTextOfLatestToast());

        Robolectric.buildActivity(Signup.class).setup().get().findViewById(R.id.btsignupdaftar).performClick();
        assertEquals("Nama dan No. HP masih kosong, harap diisi !", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(Deposit.class).setup().get().findViewById(R.id.btdepositlanjut).performClick();
        assertEquals("Nominal masih kosong", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(Komplain.class).setup();
        Komplain.btkirim.performClick();
        assertEquals("Masukan kompain masih kosong", ShadowToast.getTextOfLatestToast());
        // None of the refused forms wrote a transaksi row.
        assertEquals("0", kolom("select count(*) from transaksi"));
    }

    /**
     * An unknown member and a reward costing more than the points held both fail, with no change
     * on the server.
     */
    @Test
    public void memberTidakDikenalDanPoinKurang() {
        masuk("M0001");
        // The server rejects M9999, so the row ends as gagal.
        assertEquals("gagal", operasi("BLOK Member", "M9999"));
        assertEquals("Member tidak ditemukan", ShadowToast.getTextOfLatestToast());

        // 750 poin for the Kaos Polo, 250 kept
        poinReward().getChildAt(2).findViewById(R.id.btdenomharga).performClick();
        // The third reward costs 750 against 250 points, so its redeem row ends as gagal.
        tunggu(() -> kolom("select status from transaksi where jenis='TUKAR POIN'").equals("gagal"));
        assertEquals("Poin tidak cukup", ShadowToast.getTextOfLatestToast());
        // The points stay at 250.
        assertEquals(250, server.poin("M0001"));
        // The failed operation did not create M9999.
        assertTrue(server.members().stream().noneMatch(m -> m.user.equals("M9999")));
    }
}
