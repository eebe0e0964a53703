package com.zaltefen.pulsamm;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaltefen.HttpSend;

import org.apache.http.Header;
import org.json.JSONObject;

// The client of the reseller's server, shared by every screen; con is the screen in front.
public class trx {
    public static Context con;
    public static MenuItem loader, loaderMain, loadertrx;
    public static String user = "", password = "", chalkey = "", rchalkey = "", urlServer = "";
    public static Boolean bsaldo = true;
    private static ProgressDialog dialogProses;

    public static void startDialogProses(String pesan) {
        stopDialogProses();
        dialogProses = new ProgressDialog(con);
        dialogProses.setMessage(pesan);
        dialogProses.setCancelable(false);
        dialogProses.show();
    }

    public static void stopDialogProses() {
        try {
            if (dialogProses != null && dialogProses.isShowing()) dialogProses.dismiss();
        } catch (Exception e) {
        }
        dialogProses = null;
    }

    public static void startAnimation() {
        if (loader == null || loader.getActionView() == null) return;
        RotateAnimation putar = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        putar.setDuration(1000);
        putar.setInterpolator(new LinearInterpolator());
        putar.setRepeatCount(Animation.INFINITE);
        loader.setVisible(true);
        loader.getActionView().startAnimation(putar);
    }

    public static void stopAnimation() {
        if (loader == null || loader.getActionView() == null) return;
        loader.getActionView().clearAnimation();
        loader.setVisible(false);
    }

    // what a request does with the server's answer when ok is true
    public interface Jawaban {
        void ok(JSONObject jo) throws Exception;
    }

    // {command, user, <name, value>..., sign}: sign = MD5(chalkey user <values> password rchalkey)
    public static JSONObject perintah(String command, String... isi) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("command", command);
            jo.put("user", user);
            String sign = chalkey + " " + user;
            for (int i = 0; i < isi.length; i += 2) {
                jo.put(isi[i], isi[i + 1]);
                sign += " " + isi[i + 1];
            }
            jo.put("sign", Enkrip.MD5(sign + " " + password + " " + rchalkey));
            return jo;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // posts a command to urlServer; a Toast tells an error, and the process dialog closes
    public static void kirim(JSONObject perintah, final Jawaban jawaban) {
        HttpSend co = new HttpSend();
        co.setTimeout(90000);
        co.post(con, urlServer, perintah.toString(), "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject jo = new JSONObject(new String(response));
                    if (jo.getBoolean("ok")) jawaban.ok(jo);
                    else Toast.makeText(con, jo.getString("message"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                stopDialogProses();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable th) {
                Toast.makeText(con, "Koneksi ke server gagal ", Toast.LENGTH_LONG).show();
                stopDialogProses();
            }
        });
    }

    // Main screen (its own issue)
    // CHALKEY is signed MD5(user password); the key is kept a day (DatabaseHandler.cekChalkey), then the saldo follows
    public static void getChalkey() {
        JSONObject jo = perintah("CHALKEY");
        try {
            jo.put("sign", Enkrip.MD5(user + " " + password));
        } catch (Exception e) {
        }
        kirim(jo, new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                chalkey = jo.getString("chalkey");
                rchalkey = Enkrip.StringReserve(chalkey);
                DatabaseHandler db = new DatabaseHandler(con);
                db.insertSetting("chalkey", chalkey);
                db.close();
                getSaldo();
            }
        });
    }

    public static void getSaldo() {
        DatabaseHandler db = new DatabaseHandler(con);
        if (db.cekChalkey()) chalkey = "";
        db.close();
        if (chalkey.equals("")) {
            getChalkey();
            return;
        }
        kirim(perintah("SALDO"), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                bsaldo = false;
                setting.poinReward = jo.getInt("poin");
                setting.transfermember = jo.getBoolean("transfer");
                setting.daftarmember = jo.getBoolean("daftar");
                setting.groupowner = jo.getBoolean("owner");
                setting.petugasReward = jo.getBoolean("petugas");
                setting.tampilMkiosHybrid = jo.getBoolean("mkios");
                DatabaseHandler db = new DatabaseHandler(con);
                db.insertSetting("bank", jo.getString("bank"));
                db.close();
                if (Main.tvsaldo != null) Main.tvsaldo.setText("Saldo: " + Enkrip.toCurencyConvert(jo.getDouble("saldo")));
            }
        });
    }

    // the rate of the chosen currency now; Main's amounts follow it
    public static void cekNilaiTukar() {
        kirim(perintah("NILAITUKAR", "mata_uang", setting.simbolkurs.trim()), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                setting.kurs = jo.getDouble("nilai_tukar");
                DatabaseHandler db = new DatabaseHandler(con);
                db.insertSetting("kurs", jo.getString("nilai_tukar"));
                db.close();
                getSaldo();
            }
        });
    }

    // buying, history and detail (its own issue)
    public static void getDenomGopay(String tujuan) { }
    public static void getDenomGodriver(String tujuan) { }
    public static void getDenomGrab(String tujuan) { }
    public static void getDenomOvo(String tujuan) { }
    public static void getDenomDANA(String tujuan) { }
    public static void getDenomShopee(String tujuan) { }
    public static void getDenomLinkAja(String tujuan) { }
    public static void getDenomMTIX(String tujuan) { }
    public static void getDenomEmoney(String tujuan) { }
    public static void getDenomTapcash(String tujuan) { }
    public static void getDenomMkiosHybrid(String tujuan) { }
    public static void CekTrx(String id, String jenis, String tujuan, String denom, String trxid) { }
    public static void cekSemuaPending() { }
    public static void kirimEmail(String isi, Boolean hargaJual) { }

    // bills and vouchers (its own issue)
    public static void getListPDAM() { }
    public static void getListBANK() { }
    public static void getListGame() { }
    public static void getListFisik() { }
    public static void getDenomGame(String perintah, String tujuan) { }
    public static void getDenomPLN(String idpel, String hppel) { }
    public static void getPPOBinquiry(String perintah, String tujuan, String hppel, String id) { }
    public static void getPPOBBayar(String id, String billid, String trxid) { }
    public static void PLNTokenBayar(String id, String idpel, String jenis, String hppel) { }

    // members, rewards, deposit, complaints (its own issue)
    public static void tambahMember(String tujuan, String hppel) { }
    public static void tambahNomor(String tujuan, String hppel) { }
    public static void hapusNomor(String tujuan, String hppel) { }
    public static void gantiNomor(String tujuan, String hppel, String hpbaru) { }
    public static void blokMember(String tujuan) { }
    public static void unblokMember(String tujuan) { }
    public static void getListPoin() { }
    public static void TukarPoin(String kode, String id) { }
    public static void getDeposit() { }
    public static void getKomplain(String pesan) { }
    public static void cekKomplain(String trxid) { }

    // scheduled transactions (its own issue)
    public static void loadJadwal() { }
    public static void getCountJadwal() { }
    public static void getDenomEwalletJadwal(String jenis, String tujuan, String periode, String tglproses, String tglakhir) { }
    public static void getDenomGameJadwal(String perintah, String tujuan, String periode, String tglproses, String tglakhir) { }
    public static void getDenomPLNJadwal(String idpel, String hppel, String periode, String tglproses, String tglakhir) { }
    public static void tambahJadwal(String id, String jenis, String tujuan, String produk, String hppel, String periode, String tglproses, String tglakhir) { }
    public static void HapusJadwal(String id) { }
}
