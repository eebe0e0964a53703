package com.zaltefen.pulsamm;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

// The client of the reseller's server, shared by every screen; con is the screen in front.
public class trx {
    public static Context con;
    public static MenuItem loader, loaderMain, loadertrx;
    public static String user = "", password = "", chalkey = "", rchalkey = "", urlServer = "";
    public static Boolean bsaldo = false;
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

    // Main screen (its own issue)
    public static void getChalkey() { }
    public static void getSaldo() { }
    public static void cekNilaiTukar() { }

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
