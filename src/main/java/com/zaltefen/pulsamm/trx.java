package com.zaltefen.pulsamm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaltefen.HttpSend;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

// The client of the reseller's server, shared by every screen; con is the screen in front.
public class trx {
    /**
     * Every screen must set con before calling here. Dialogs, Toasts, database access and new
     * activities all use it.
     */
    public static Context con;
    public static MenuItem loader, loaderMain, loadertrx;
    public static String user = "", password = "", chalkey = "", rchalkey = "", urlServer = "";
    public static Boolean bsaldo = true;
    private static ProgressDialog dialogProses;

    public static void startDialogProses(String pesan) {
        // Any open process dialog is closed first, so at most one is ever shown.
        stopDialogProses();
        dialogProses = new ProgressDialog(con);
        dialogProses.setMessage(pesan);
        dialogProses.setCancelable(false);
        dialogProses.show();
    }

    public static void stopDialogProses() {
        // dismiss can throw once its window is gone. The error is ignored and the field is cleared
        // anyway.
        try {
            if (dialogProses != null && dialogProses.isShowing()) dialogProses.dismiss();
        } catch (Exception e) {
        }
        dialogProses = null;
    }

    public static void startAnimation() {
        // Without a loader item or its action view, this does nothing. The same holds for
        // stopAnimation.
        if (loader == null || loader.getActionView() == null) return;
        // The animation turns the view about its centre, one turn per 1000 ms, until
        // stopAnimation.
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
            // isi holds name/value pairs. Only the values are signed, in the order given. An odd
            // count fails at isi[i + 1].
            for (int i = 0; i < isi.length; i += 2) {
                jo.put(isi[i], isi[i + 1]);
                sign += " " + isi[i + 1];
            }
            // Example: chalkey K, user u, pairs ("id","5"), password p, rchalkey R gives MD5("K u
            // 5 p R").
            jo.put("sign", Enkrip.MD5(sign + " " + password + " " + rchalkey));
            return jo;
        } catch (Exception e) {
            // JSON errors are rethrown unchecked, so callers need no try.
            throw new IllegalArgumentException(e);
        }
    }

    // posts a command to urlServer; a Toast tells an error, and the process dialog closes
    public static void kirim(JSONObject perintah, final Jawaban jawaban) {
        HttpSend co = new HttpSend();
        // The timeout is 90000 ms, which is 90 s.
        co.setTimeout(90000);
        co.post(con, urlServer, perintah.toString(), "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject jo = new JSONObject(new String(response));
                    // When ok is false, only the message is shown and jawaban is not called.
                    if (jo.getBoolean("ok")) jawaban.ok(jo);
                    else Toast.makeText(con, jo.getString("message"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // An exception thrown inside jawaban.ok is also shown as a Toast.
                    Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // This closes whatever process dialog is open once the answer is handled, error or
                // not.
                stopDialogProses();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable th) {
                Toast.makeText(con, "Koneksi ke server gagal ", Toast.LENGTH_LONG).show();
                stopDialogProses();
            }
        });
    }

    // Main screen
    // CHALKEY is signed MD5(user password); the key is kept a day (DatabaseHandler.cekChalkey), then the saldo and the schedule badge follow
    public static void getChalkey() {
        JSONObject jo = perintah("CHALKEY");
        try {
            // The sign from perintah is replaced, since no chalkey exists yet: this request is
            // signed with MD5(user password) alone.
            jo.put("sign", Enkrip.MD5(user + " " + password));
        } catch (Exception e) {
        }
        kirim(jo, new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                chalkey = jo.getString("chalkey");
                // rchalkey is always derived from chalkey, and perintah signs with both.
                rchalkey = Enkrip.StringReserve(chalkey);
                DatabaseHandler db = new DatabaseHandler(con);
                db.insertSetting("chalkey", chalkey);
                db.close();
                // Once the key is stored, the saldo request that needed it goes on.
                getSaldo();
                getCountJadwal();
            }
        });
    }

    public static void getSaldo() {
        DatabaseHandler db = new DatabaseHandler(con);
        // When cekChalkey reports the stored key as due, it is cleared, and a new one is fetched
        // before SALDO.
        if (db.cekChalkey()) chalkey = "";
        db.close();
        if (chalkey.equals("")) {
            getChalkey();
            return;
        }
        kirim(perintah("SALDO"), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                // bsaldo is cleared only after a successful SALDO answer.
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
                // btmkios is set only while Main's views exist. The options menu is rebuilt to
                // follow tampilMkiosHybrid.
                if (Main.btmkios != null) {
                    Main.btmkios.setVisibility(setting.tampilMkiosHybrid ? View.VISIBLE : View.GONE);
                    ((Activity) Main.con).invalidateOptionsMenu();
                }
                // The poin screen's total is updated only while that screen is in front.
                if (poin.aktif) poin.tvpoin.setText("POIN ANDA\n" + setting.poinReward);
            }
        });
    }

    // the rate of the chosen currency now; Main's amounts follow it
    public static void cekNilaiTukar() {
        // The currency symbol is sent trimmed.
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

    // buying, history and detail
    // PRODUK: the denominations of produk for tujuan, as ldenom rows in the screen in front;
    // a row opens dialogTopup to buy it as jenis
    public static void getDenom(String produk, String jenis, String tujuan) {
        // By default a row opens dialogTopup.
        getDenom(produk, jenis, tujuan, new Intent(con, dialogTopup.class));
    }

    // the same rows, a row opening lanjut (with its own extras) plus dialogTopup's extras
    public static void getDenom(final String produk, final String jenis, final String tujuan, final Intent lanjut) {
        startDialogProses("Tunggu Respon Server");
        // The product is sent to the server as "jenis". The caller's jenis only goes into the
        // row's Intent.
        kirim(perintah("PRODUK", "jenis", produk, "tujuan", tujuan), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                tampilDenom(jo, produk, jenis, tujuan, lanjut);
            }
        });
    }

    // PRODUK's answer jo as those rows in the screen's svppob
    static void tampilDenom(final JSONObject jo, final String produk, final String jenis, final String tujuan, final Intent lanjut) throws Exception {
        // con must be an Activity whose layout has svppob.
        ScrollView sv = (ScrollView) ((Activity) con).findViewById(R.id.svppob);
        // A ScrollView holds a single child, so the old rows are removed and the new ones go into
        // one vertical layout.
        sv.removeAllViews();
        LinearLayout ll = new LinearLayout(con);
        ll.setOrientation(LinearLayout.VERTICAL);
        sv.addView(ll);
        if (jo.has("nama")) { // the customer the denominations are for (PLN)
            TextView tvnama = new TextView(con);
            tvnama.setText(jo.getString("nama"));
            ll.addView(tvnama);
        }
        JSONArray ja = jo.getJSONArray("produk");
        for (int i = 0; i < ja.length(); i++) {
            final String kode = ja.getJSONObject(i).getString("kode");
            final String nama = ja.getJSONObject(i).getString("nama");
            final String harga = Enkrip.toCurencyConvert(ja.getJSONObject(i).getDouble("harga"));
            View v = LayoutInflater.from(con).inflate(R.layout.ldenom, null);
            ll.addView(v);
            ((TextView) v.findViewById(R.id.tvdenomkode)).setText(kode);
            ((TextView) v.findViewById(R.id.tvdenominfo)).setText(nama);
            ((TextView) v.findViewById(R.id.tvdenomharga)).setText(harga);
            TextView bt = (TextView) v.findViewById(R.id.btdenomharga);
            bt.setText("BELI");
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatabaseHandler db = new DatabaseHandler(con);
                    // Each click copies lanjut, so extras from an earlier click never carry over.
                    Intent in = new Intent(lanjut);
                    in.putExtra("pesan", "Tujuan  : " + tujuan + "\nProduk  : " + nama + "\nHarga   : " + harga
                            + (lanjut.hasExtra("jadwal") ? lanjut.getStringExtra("jadwal") : "\nApakah Anda ingin beli produk ini ?"));
                    in.putExtra("tujuan", tujuan);
                    in.putExtra("denom", kode);
                    // The row id is taken from getMaxId at click time.
                    in.putExtra("idtrx", db.getMaxId());
                    in.putExtra("jenis", jenis);
                    in.putExtra("judul", "Konfirmasi Beli " + produk);
                    in.putExtra("trxid", "");
                    in.putExtra("info1", nama);
                    in.putExtra("info2", "[" + harga + "]");
                    db.close();
                    // Only the exact jenis "PLN." from getDenomPLN goes through tagihanPLN.
                    // Scheduling passes "PLN" and opens lanjut.
                    if (jenis.equals("PLN.")) tagihanPLN(in, jo, kode, harga);
                    else con.startActivity(in);
                }
            });
        }
    }

    public static void getDenomGopay(String tujuan) { getDenom("GOPAY", "GOPAY", tujuan); }
    public static void getDenomGodriver(String tujuan) { getDenom("GODRIVER", "GODRIVER", tujuan); }
    public static void getDenomGrab(String tujuan) { getDenom("GRAB", "GRAB", tujuan); }
    public static void getDenomOvo(String tujuan) { getDenom("OVO", "OVO", tujuan); }
    public static void getDenomDANA(String tujuan) { getDenom("DANA", "DANA", tujuan); }
    public static void getDenomShopee(String tujuan) { getDenom("SHOPEE", "SHOPEE", tujuan); }
    public static void getDenomLinkAja(String tujuan) { getDenom("LINKAJA", "LINKAJA", tujuan); }
    public static void getDenomMTIX(String tujuan) { getDenom("MTIX", "MTIX", tujuan); }
    public static void getDenomEmoney(String tujuan) { getDenom("EMONEY", "EMONEY", tujuan); }
    public static void getDenomTapcash(String tujuan) { getDenom("TAPCASH", "TAPCASH", tujuan); }
    /**
     * The list is asked for as MKIOS, but it is bought as MKIOS.HYBRID.
     */
    public static void getDenomMkiosHybrid(String tujuan) { getDenom("MKIOS", "MKIOS.HYBRID", tujuan); }

    // TRX: the purchase of the transaksi row id, which the caller has written pending
    public static void beli(final String id, final String jenis, final String tujuan, String denom, final String hppel, String trxid) {
        startDialogProses("Tunggu Respon Server");
        // The values are signed in this order, and trxid is sent as trx_id.
        kirim(perintah("TRX", "id", id, "jenis", jenis, "tujuan", tujuan, "denom", denom, "hppel", hppel, "trx_id", trxid), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                DatabaseHandler db = new DatabaseHandler(con);
                // The customer number and hppel are remembered only after the server accepts the
                // purchase.
                db.setPelanggan(jenis, tujuan);
                db.setHppel(hppel);
                db.close();
                Toast.makeText(con, jo.getString("message"), Toast.LENGTH_LONG).show();
                simpanTrx(id, jo);
            }
        });
    }

    // a transaction's info into its row, then the list in front redrawn; Main or the poin screen in front asks SALDO,
    // else Main shows the answer's saldo and asks SALDO as it comes back
    static void simpanTrx(String id, JSONObject jo) throws Exception {
        DatabaseHandler db = new DatabaseHandler(con);
        db.getWritableDatabase().execSQL("update transaksi set status=?,trx_id=?,info=? where id=?",
                new Object[]{jo.getString("status"), jo.getString("trx_id"), jo.toString(), id});
        db.close();
        simpanVoucher(jo);
        // Only the first active list in this order is reloaded.
        if (ppob.aktif) ppob.loadTabel();
        else if (Topup.aktif) Topup.loadTabel();
        else if (History.aktif) History.loadTabel();
        // The detail screen is reloaded only when it shows this same row.
        if (dialogDetail.aktif && id.equals(dialogDetail.sid)) dialogDetail.loadDetail(id);
        bsaldo = true;
        if (Main.aktif || poin.aktif) getSaldo();
        else if (Main.tvsaldo != null) Main.tvsaldo.setText("Saldo: " + Enkrip.toCurencyConvert(jo.getDouble("saldo")));
    }

    // CEK: the transaction's status now; trxid "" or "-1" finds it by id
    public static void CekTrx(final String id, String jenis, String tujuan, String denom, String trxid) {
        kirim(perintah("CEK", "id", id, "trx_id", trxid), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                simpanTrx(id, jo);
            }
        });
    }

    // every pending row still inside the 70-hour check window
    public static void cekSemuaPending() {
        DatabaseHandler db = new DatabaseHandler(con);
        // The window is 70 hours back from local now. Each pending row sends its own CEK, and no
        // process dialog is shown.
        Cursor c = db.getReadableDatabase().rawQuery("select id,jenis,nomor,denom,trx_id from transaksi where status='pending' and waktu>datetime('now','localtime','-70 hours')", null);
        while (c.moveToNext()) CekTrx(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
        c.close();
        db.close();
    }

    // dialogDetail's Email: the receipt as an e-mail, after asking a selling price when hargaJual
    public static void kirimEmail(final String isi, Boolean hargaJual) {
        if (hargaJual) {
            final EditText edharga = new EditText(con);
            edharga.setInputType(InputType.TYPE_CLASS_NUMBER);
            edharga.addTextChangedListener(new SparateThousands(edharga));
            new AlertDialog.Builder(con).setTitle("Masukan Harga Jual: ").setView(edharga)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (edharga.getText().toString().trim().equals("")) {
                                Toast.makeText(con, "Harga jual Masih Kosong ", Toast.LENGTH_LONG).show();
                            } else {
                                // The price line is appended, then the method calls itself with
                                // hargaJual false to send.
                                kirimEmail(isi + "Harga      : " + edharga.getText().toString().trim() + "\n", false);
                            }
                        }
                    })
                    .setNegativeButton("Batal", null).show();
        } else {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type makes the chooser offer mail apps.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_SUBJECT, "Struk Transaksi");
            i.putExtra(Intent.EXTRA_TEXT, isi);
            con.startActivity(Intent.createChooser(i, "Kirim Email"));
        }
    }

    // bills and vouchers
    // PRODUK of jenis as a menudlg list of jenis jenisMenu: each kode a perintah, each nama a produk
    static void getList(String jenis, final String jenisMenu) {
        startDialogProses("Tunggu Respon Server");
        kirim(perintah("PRODUK", "jenis", jenis, "tujuan", ""), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                JSONArray ja = jo.getJSONArray("produk");
                // kode and nama are parallel: index i of both is the same product.
                CharSequence[] kode = new CharSequence[ja.length()], nama = new CharSequence[ja.length()];
                for (int i = 0; i < ja.length(); i++) {
                    kode[i] = ja.getJSONObject(i).getString("kode");
                    nama[i] = ja.getJSONObject(i).getString("nama");
                }
                con.startActivity(new Intent(con, menudlg.class).putExtra("perintah", kode).putExtra("produk", nama).putExtra("jenis", jenisMenu));
            }
        });
    }

    public static void getListPDAM() { getList("PDAM", "pdam"); }
    public static void getListBANK() { getList("BANK", "bank"); }
    public static void getListGame() { getList("GAME", "VOUCHER GAME"); }
    public static void getListFisik() { getList("FISIK", "VOUCHER FISIK"); }

    // menudlg's physical voucher row: how many, then dialogTopup confirms it as jenis FISIX
    public static void getJumlahFisik(final String kode, final String nama) {
        final EditText edjumlah = new EditText(con);
        edjumlah.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(con).setTitle("Jumlah " + nama + ": ").setView(edjumlah)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String jumlah = edjumlah.getText().toString().trim();
                        // A blank count is refused, and the number input type keeps out other
                        // characters.
                        if (jumlah.equals("")) {
                            Toast.makeText(con, "Jumlah masih kosong", Toast.LENGTH_LONG).show();
                            return;
                        }
                        DatabaseHandler db = new DatabaseHandler(con);
                        // For FISIX, tujuan carries the voucher code and denom carries the count.
                        con.startActivity(new Intent(con, dialogTopup.class).putExtra("jenis", "FISIX").putExtra("tujuan", kode).putExtra("denom", jumlah)
                                .putExtra("pesan", "Kode  : " + kode + "\nJumlah : " + jumlah + "\nApakah Anda ingin beli " + nama + " ?")
                                .putExtra("idtrx", db.getMaxId()).putExtra("judul", "Konfirmasi Beli Voucher Fisik").putExtra("trxid", "").putExtra("info1", nama));
                        db.close();
                    }
                })
                .setNegativeButton("Batal", null).show();
    }

    // a game's denominations; a row confirms through dialogTopup as jenis VOUCHER
    public static void getDenomGame(String perintah, String tujuan) { getDenom(perintah, "VOUCHER", tujuan); }

    // the meter's customer and its token denominations; a row opens ppob's Cek Tagihan (tagihanPLN)
    public static void getDenomPLN(String idpel, String hppel) {
        // The rows open ppob's Cek Tagihan, and the meter and hppel ride along as lanjut's extras.
        getDenom("PLN TOKEN", "PLN.", idpel, new Intent(con, ppob.class).putExtra("produk", "Cek Tagihan").putExtra("idpel", idpel).putExtra("hppel", hppel));
    }

    // getDenom's PLN token row as ppob's bill: jenis PLN.<kode>, perintah the bill as JSON, and no
    // tujuan (ppob's onStart would take it for a destination to list and skip the bill). ppob keeps
    // its screen in statics, which the bill's ppob takes over: the PLN TOKEN screen gives way to a
    // new one for the meter, under the bill, so that more tokens can be bought from it
    static void tagihanPLN(Intent in, JSONObject jo, String kode, String harga) {
        try {
            in.removeExtra("tujuan");
            in.putExtra("jenis", "PLN." + kode);
            // idpel comes from lanjut's extras, which tampilDenom copied into in.
            in.putExtra("perintah", new JSONObject().put("ok", true).put("status", "inquiry").put("produk", in.getStringExtra("info1"))
                    .put("idpel", in.getStringExtra("idpel")).put("nama", jo.getString("nama")).put("harga", harga).put("tagihan", harga).toString());
        } catch (Exception e) {
        }
        Activity plntoken = (Activity) con;
        plntoken.startActivities(new Intent[]{new Intent(plntoken.getIntent()).putExtra("tujuan", in.getStringExtra("idpel")), in});
        plntoken.finish();
    }

    // INQUIRY: the bill of tujuan for perintah into the transaksi row id (inquiry; gagal when the
    // bill failed), shown by ppobBayar; while saldo is under setting.minSaldo only
    // setting.maxInquiryMinSaldo inquiries go (DatabaseHandler.getMaxInquiry counts them)
    public static void getPPOBinquiry(String perintah, final String tujuan, final String hppel, final String id) {
        DatabaseHandler db = new DatabaseHandler(con);
        // The stored counter is parsed as an int. A non-numeric value throws here.
        final int maxinquiry = Integer.parseInt(db.getMaxInquiry());
        db.close();
        // The check happens before sending. Example: with maxInquiryMinSaldo 3, after three
        // low-saldo answers the next inquiry is refused.
        if (maxinquiry >= setting.maxInquiryMinSaldo) {
            Toast.makeText(con, "Saldo anda kurang, silahkan deposit dahulu", Toast.LENGTH_LONG).show();
            return;
        }
        startDialogProses("Tunggu Respon Server");
        kirim(perintah("INQUIRY", "id", id, "produk", perintah, "idpel", tujuan, "hppel", hppel), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                Boolean gagal = jo.getString("status").equals("failed");
                DatabaseHandler db = new DatabaseHandler(con);
                // The counter rises only when the answer's saldo is under minSaldo. Otherwise it
                // drops back to "0".
                db.insertSetting("maxinquiry", jo.getDouble("saldo") < setting.minSaldo ? String.valueOf(maxinquiry + 1) : "0");
                db.getWritableDatabase().execSQL("update transaksi set status=?,trx_id=?,denom=?,info=?,waktu=datetime('now','localtime') where id=?",
                        new Object[]{gagal ? "gagal" : "inquiry", jo.optString("trx_id"), jo.optString("bill_id"), jo.toString(), id});
                db.close();
                if (gagal) Toast.makeText(con, jo.getString("message"), Toast.LENGTH_LONG).show();
                else con.startActivity(new Intent(con, ppobBayar.class).putExtra("respon", jo.toString()).putExtra("hppel", hppel).putExtra("idpel", tujuan));
                if (ppob.aktif) ppob.loadTabel();
            }
        });
    }

    // TRX paying the inquiry trxid (bill billid) as the transaksi row id, its jenis, nomor and hppel
    public static void getPPOBBayar(String id, String billid, String trxid) {
        DatabaseHandler db = new DatabaseHandler(con);
        // An empty or null hppel is sent as "081".
        Cursor c = db.getReadableDatabase().rawQuery("select jenis,nomor,ifnull(nullif(hppel,''),'081') from transaksi where id=?", new String[]{id});
        // With no row for id, nothing is sent.
        if (c.moveToFirst()) beli(id, c.getString(0), c.getString(1), billid, c.getString(2), trxid);
        c.close();
        db.close();
    }

    // TRX of the token in jenis (PLN.<kode>) for meter idpel; the token comes back in the info
    public static void PLNTokenBayar(String id, String idpel, String jenis, String hppel) {
        // jenis must start with the four characters "PLN.". For example, "PLN.20" sends denom
        // "20".
        beli(id, jenis, idpel, jenis.substring(4), hppel, "");
    }

    // the physical vouchers of a transaction's info (voucher: [{sn, vcr}]) into the voucher table
    static void simpanVoucher(JSONObject jo) throws Exception {
        // An answer without "voucher" inserts nothing.
        JSONArray ja = jo.optJSONArray("voucher");
        DatabaseHandler db = new DatabaseHandler(con);
        for (int i = 0; ja != null && i < ja.length(); i++) {
            // The jenis column takes the answer's produk, and info takes its tujuan.
            db.getWritableDatabase().execSQL("insert or replace into voucher(jenis,sn,vcr,trx_id,info) values(?,?,?,?,?)", new Object[]{jo.getString("produk"),
                    ja.getJSONObject(i).getString("sn"), ja.getJSONObject(i).getString("vcr"), jo.getString("trx_id"), jo.getString("tujuan")});
        }
        db.close();
    }

    // members, rewards, deposit, complaints
    // a member operation: its transaksi row (member code, number), then TRX; GANTI NOMOR sends the new number as hppel
    static void member(String jenis, String tujuan, String nomor, String hppel) {
        DatabaseHandler db = new DatabaseHandler(con);
        String id = db.getMaxId();
        // The row is written before TRX, as beli expects. nomor is stored as denom and sent as
        // denom.
        db.getWritableDatabase().execSQL("insert into transaksi(id,jenis,nomor,denom,hppel) values(?,?,?,?,?)", new Object[]{id, jenis, tujuan, nomor, hppel});
        db.close();
        beli(id, jenis, tujuan, nomor, hppel, "");
    }

    /**
     * Here hppel serves both as the number and as hppel.
     */
    public static void tambahMember(String tujuan, String hppel) { member("DAFTAR MEMBER", tujuan, hppel, hppel); }
    public static void tambahNomor(String tujuan, String hppel) { member("TAMBAH NOMOR", tujuan, hppel, hppel); }
    public static void hapusNomor(String tujuan, String hppel) { member("HAPUS NOMOR", tujuan, hppel, hppel); }
    public static void gantiNomor(String tujuan, String hppel, String hpbaru) { member("GANTI NOMOR", tujuan, hppel, hpbaru); }
    /**
     * Blocking sends an empty number and "081" as hppel. Unblocking does the same.
     */
    public static void blokMember(String tujuan) { member("BLOK MEMBER", tujuan, "", "081"); }
    public static void unblokMember(String tujuan) { member("UNBLOK MEMBER", tujuan, "", "081"); }

    // the rewards (PRODUK POIN) into setting.listpoin, then the poin screen
    public static void getListPoin() {
        startDialogProses("Tunggu Respon Server");
        kirim(perintah("PRODUK", "jenis", "POIN", "tujuan", ""), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                // The whole answer is kept as a string for the poin screen to read.
                setting.listpoin = jo.toString();
                con.startActivity(new Intent(con, poin.class));
            }
        });
    }

    // the row poin wrote, redeemed by TRX
    public static void TukarPoin(String kode, String id) {
        // The member's own user is sent as the destination.
        beli(id, "TUKAR POIN", user, kode, "081", "");
    }

    // Info's OK: a ticket for Deposit's amount, kept in the deposit table, then Info again with it
    public static void getDeposit() {
        startDialogProses("Tunggu Respon Server");
        kirim(perintah("DEPOSIT", "nominal", Deposit.nominal), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                DatabaseHandler db = new DatabaseHandler(con);
                db.getWritableDatabase().execSQL("insert into deposit(nominal,expired,trx_id) values(?,?,?)",
                        new Object[]{jo.getString("nominal"), jo.getString("expired"), jo.getString("trx_id")});
                db.close();
                Toast.makeText(con, jo.getString("message"), Toast.LENGTH_LONG).show();
                // Info is closed and reopened by bukaInfo so that it shows the new ticket.
                // Info.act must be set.
                Info.act.finish();
                Deposit.bukaInfo();
            }
        });
    }

    // Komplain's send and its check: the komplain table keeps the message and the reply
    public static void getKomplain(final String pesan) {
        startDialogProses("Tunggu Respon Server");
        kirim(perintah("KOMPLAIN", "pesan", pesan), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                // A complaint is keyed by the trx_id the server returns, which cekKomplain later
                // updates.
                simpanKomplain("insert into komplain(trx_id,pesan,balasan) values(?,?,?)", jo.getString("trx_id"), pesan, jo.getString("message"));
            }
        });
    }

    public static void cekKomplain(final String trxid) {
        startDialogProses("Tunggu Respon Server");
        kirim(perintah("CEKKOMPLAIN", "trx_id", trxid), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                simpanKomplain("update komplain set balasan=? where trx_id=?", jo.getString("balasan"), trxid);
            }
        });
    }

    static void simpanKomplain(String sql, Object... isi) {
        DatabaseHandler db = new DatabaseHandler(con);
        db.getWritableDatabase().execSQL(sql, isi);
        db.close();
        // The Komplain list is reloaded after every write.
        Komplain.loadTabel();
    }

    // scheduled transactions
    // menudlg's Jadwal: the schedules, then ListJadwal
    public static void loadJadwal() {
        // Only the menu's request shows a process dialog. Main's count runs without one.
        startDialogProses("Tunggu Respon Server");
        bacaJadwal(true);
    }

    // Main's start: the badge counting the schedules
    public static void getCountJadwal() {
        bacaJadwal(false);
    }

    // JADWAL into ListJadwal.sjson; Main's badge counts them as ListJadwal does, ListJadwal in front
    // shows them again, else it is opened when buka
    static void bacaJadwal(final boolean buka) {
        kirim(perintah("JADWAL"), new Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                ListJadwal.sjson = jo.toString();
                int n = jo.getJSONArray("jadwal").length();
                if (Main.tvnotif != null) {
                    Main.tvnotif.setText(n > 0 ? n + " Jadwal" : "");
                    // INVISIBLE keeps the badge's space in the layout.
                    Main.tvnotif.setVisibility(n > 0 ? View.VISIBLE : View.INVISIBLE);
                }
                // An open ListJadwal is redrawn with its current search text.
                if (ListJadwal.aktif) ListJadwal.loadTabel(ListJadwal.edcari.getText().toString());
                else if (buka) con.startActivity(new Intent(con, ListJadwal.class));
            }
        });
    }

    // what a denomination row opens when scheduling: dialogJadwal with the period and dates, which
    // its confirmation (jadwal) tells as ppob's schedule of a bill does
    static Intent lanjutJadwal(String periode, String tglproses, String tglakhir) {
        return new Intent(con, dialogJadwal.class).putExtra("periode", periode).putExtra("tglproses", tglproses).putExtra("tglakhir", tglakhir)
                .putExtra("jadwal", "\n\nPeriode : " + periode + "\nJalankan tgl: " + tglproses + "\nBerakhir tgl: " + tglakhir + "\n\nApakah Anda ingin Menjadwalkan transaksi ini ?");
    }

    // e-wallets are scheduled as PULSA (a tujuan and a denom), as ListJadwal shows them
    public static void getDenomEwalletJadwal(String jenis, String tujuan, String periode, String tglproses, String tglakhir) {
        getDenom(jenis, "PULSA", tujuan, lanjutJadwal(periode, tglproses, tglakhir));
    }

    public static void getDenomGameJadwal(String perintah, String tujuan, String periode, String tglproses, String tglakhir) {
        getDenom(perintah, "GAME", tujuan, lanjutJadwal(periode, tglproses, tglakhir));
    }

    public static void getDenomPLNJadwal(String idpel, String hppel, String periode, String tglproses, String tglakhir) {
        // "PLN" without a dot, so the row opens dialogJadwal, not tagihanPLN. hppel rides along on
        // the Intent.
        getDenom("PLN TOKEN", "PLN", idpel, lanjutJadwal(periode, tglproses, tglakhir).putExtra("hppel", hppel));
    }

    // JADWALSET (id "" adds one) and JADWALDEL: the server's message, then the schedules again
    static final Jawaban jadwalBerubah = new Jawaban() {
        public void ok(JSONObject jo) throws Exception {
            Toast.makeText(con, jo.getString("message"), Toast.LENGTH_LONG).show();
            bacaJadwal(false);
        }
    };

    public static void tambahJadwal(String id, String jenis, String tujuan, String produk, String hppel, String periode, String tglproses, String tglakhir) {
        startDialogProses("Tunggu Respon Server");
        // The dates are sent as tgl_proses and tgl_akhir, and they are signed in this order.
        kirim(perintah("JADWALSET", "id", id, "jenis", jenis, "tujuan", tujuan, "produk", produk, "hppel", hppel,
                "periode", periode, "tgl_proses", tglproses, "tgl_akhir", tglakhir), jadwalBerubah);
    }

    public static void HapusJadwal(String id) {
        startDialogProses("Tunggu Respon Server");
        kirim(perintah("JADWALDEL", "id", id), jadwalBerubah);
    }
}
