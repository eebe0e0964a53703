/*
 * Shows one transaction's details and turns its stored message into two texts: readable text for
 * the screen and a receipt for the printer. It also offers follow-up actions that depend on the
 * stored status. onCreate reads either a row id or a raw JSON message from the intent, loads the
 * transaksi row and its status history, and relabels or adds buttons. It then parses the message
 * key by key into pesan for the screen and sprint for the printer. The views and transaction
 * fields are static, so isiPesan and loadDetail can redraw the screen, but only after onCreate has
 * bound the views and filled the fields. Each button picks its action at click time from its
 * current label, and printing goes through setprint with a header built from the setting table.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be started with a sid extra; onCreate has to run before isiPesan or loadDetail, because
 * both write through the static views bound here.
 */
public class dialogDetail extends AppCompatActivity {

    /**
     * Set to this instance in onCreate; static methods and anonymous listeners use it for
     * databases, toasts, dialogs and views.
     */
    public static Context con;
    public static Activity act;
    /**
     * True between onStart and onStop, false otherwise.
     */
    public static Boolean aktif=false;
	/**
	 * Bound in onCreate to the ldetail views and rebound to ldialog views when the delete screen
	 * replaces the layout; isiPesan and loadDetail write through whichever views these currently
	 * point to.
	 */
	public static TextView tvjudul;
	public static TextView tvpesan, tvtteks,tvtoken,tvstruk,tvemail,tvsemail;
    /**
     * The label texts of these buttons decide what their click handlers do, so changing a label
     * also changes the action.
     */
    public static Button btbatal,btok;
    static Button btcekstatus,btprint;
    /**
     * Row that receives the Beli lagi and favorite buttons at run time.
     */
    public static LinearLayout lnbutton;
    /**
     * Hidden together by tvhapusstatus and for pending rows.
     */
    static LinearLayout lnhistori,lnstatus;
	public ActionBar actionBar;
    /**
     * Holds one RadioButton per history entry; its own layout params are copied to each entry.
     */
    static RadioGroup rgstatus;
    static TextView tvhapusstatus;
    /**
     * Copied from the loaded transaksi row; they outlive the activity and are read later by click
     * handlers, isiPesan and getAdminStruk.
     */
    static String tujuan,denom,idtrx,jenis,hppel;
    /**
     * Seconds elapsed since the row's waktu, from the query's strftime difference; null until a
     * row is loaded.
     */
    static Integer jeda=null;
    /**
     * Status of the shown transaction; the JSON-message path maps failed to gagal, and several
     * checks treat sukses and succeed alike.
     */
    static String status="";
    /**
     * Either a transaksi row id or, when wrapped in braces, the raw JSON message itself.
     */
    public static String sid=null;
    /**
     * Receipt body for printer and email, rebuilt by each message parse; header and a closing rule
     * are added only when it is sent.
     */
    static String sprint="";
    /**
     * Receipt text for TBANK transfers, printed in place of sprint for them.
     */
    static String printtrf="";
    static String info1="";
    /**
     * Shop lines from the setting table followed by a 32-dash rule, built once in onCreate.
     */
    static String header="";
    /**
     * ratatengah is written before header and ratakiri after it in every kirimDataPrint call, so
     * the two sequences wrap the header.
     */
    static char[] ratakiri={0x1B, 0x61, 0x0};
    static char[] ratatengah={0x1B, 0x61, 0x1};
    static String sdetail="";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ldetail);
        // Both statics point at this live instance so static code and listeners can reach it.
        con = this;
        act = this;
        tvjudul = (TextView) findViewById(R.id.edDetailJudul);
        tvpesan = (TextView) findViewById(R.id.tvDetailPesan);
        tvtoken = (TextView) findViewById(R.id.tvDetailToken);
        tvtteks = (TextView) findViewById(R.id.tvDetailtteks);
        tvstruk = (TextView) findViewById(R.id.tvDetailstrukppob);
        tvemail = (TextView) findViewById(R.id.tvDetailEmail);
        tvsemail= (TextView) findViewById(R.id.tvDetailsemail);
        btok = (Button) findViewById(R.id.btDetailOK);
        btbatal = (Button) findViewById(R.id.btDetailBatal);
        lnbutton = (LinearLayout) findViewById(R.id.lnDetailButton1);
        btprint = (Button) findViewById(R.id.btDetailPrint);
        btcekstatus = (Button) findViewById(R.id.btDetailCekStatus);
        rgstatus = (RadioGroup) findViewById(R.id.rgDetailStatus);
        tvhapusstatus = (TextView) findViewById(R.id.tvDetailHapusStatus);
        lnhistori = (LinearLayout) findViewById(R.id.lnDetailHistori);
        lnstatus = (LinearLayout) findViewById(R.id.lnDetailStatus);

        // Default labels; the transaksi branch below may relabel them for pending rows, and the
        // handlers at the end of onCreate branch on these texts.
        btbatal.setText("HAPUS");
        btok.setText("KEMBALI");
        // Made visible later only when the row is recent enough.
        btcekstatus.setVisibility(View.GONE);

        // Tapping the delete-status text hides both the history list and the status area.
        tvhapusstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lnhistori.setVisibility(View.GONE);
                lnstatus.setVisibility(View.GONE);
            }
        });

        Bundle bd = getIntent().getExtras();
        sid = bd.getString("sid");

        btprint.setText("PRINT");
        DatabaseHandler db = new DatabaseHandler(con);
        SQLiteDatabase dba = db.getWritableDatabase();
        // order by nama desc puts namaprof before alamatprof, so header becomes a newline, the
        // namaprof value, the alamatprof value and the rule; a missing setting just leaves its
        // line out.
        Cursor k = dba.rawQuery("select isi from setting where nama in ('alamatprof','namaprof') order by nama desc", null);
        header = "\n";
        if (k.moveToFirst()) {
            do {
                header += k.getString(0) + "\n";
            } while (k.moveToNext());
        }
        header += "--------------------------------\n";
        k.close();
        dba.close();
        db.close();
        // Reset because sprint is static and may still hold the previous transaction's receipt.
        sprint = "";

        String pesan;
        // A sid that starts with { and ends with } is the message itself: jenis and status come
        // from the extras rather than the database, and tujuan, denom, idtrx, info1 and hppel keep
        // whatever the static fields already held.
        if (sid.matches("^\\{.*\\}$")) {
            jenis = bd.getString("jenis");
            pesan = sid;
            status = bd.getString("status");
                // Maps failed to gagal so the later message-key rule, which only tests gagal,
                // includes the message.
                if (status.equals("failed")) {
                    status = "gagal";
                }
        } else {
            // This handler is reused for the status-history query below and closed after it.
            db = new DatabaseHandler(con);
            dba = db.getWritableDatabase();
            // Column 6 is current local time minus waktu in seconds via strftime('%s'); a row
            // stamped 100 seconds ago gives jeda 100.
            k = dba.rawQuery("select info,status,nomor,jenis,denom,trx_id,cast(strftime('%s','now','localtime') as int)-cast(strftime('%s',waktu) as int),info1,hppel from transaksi where id=?", new String[]{sid});

            // All nine columns are copied into the statics in query order.
            if (k.moveToFirst()) {
                pesan = k.getString(0);
                status = k.getString(1);
                tujuan = k.getString(2);
                jenis = k.getString(3);
                denom = k.getString(4);
                idtrx = k.getString(5);
                jeda = k.getInt(6);
                info1 = k.getString(7);
                hppel = k.getString(8);

                // Pending or hub. CS rows turn the three buttons into manual status controls:
                // GAGAL and SUKSES ask for confirmation and update the row, and Batal just closes.
                if (status.equals("pending") || status.equals("hub. CS")) {
                    btprint.setText("GAGAL");
                    btok.setText("SUKSES");
                    btbatal.setText("Batal");
                } else if (status.equals("inquiry")) {
                    // An inquiry younger than 3000 seconds with a non-empty trx_id can be paid,
                    // otherwise it must be redone; jeda 1200 with trx_id set gives BAYAR, and jeda
                    // 4000 gives INQUIRY.
                    if (jeda<3000 && idtrx.length()>=1) {
                        btprint.setText("BAYAR");
                    }else{
                        btprint.setText("INQUIRY");
                    }
                } else if (jenis.contains(" MEMBER") || jenis.contains(" NOMOR")) {
                    // member and number transfers get no extra buttons
                } else {

                    // This local btprint shadows the static field, so the layout's print button
                    // keeps the handler set near the end of onCreate, while this new button
                    // becomes the Beli lagi action.
                    Button btprint = new Button(con);
                    btprint.setBackgroundColor(Color.parseColor("#00A86B"));
                    btprint.setGravity(Gravity.CENTER);
                    btprint.setTextColor(getResources().getColor(R.color.putih));
                    btprint.setTypeface(null, Typeface.BOLD);
                    btprint.setText("Beli lagi");
                    // These kinds reopen a purchase screen prefilled from this row; any other kind
                    // instead writes a fresh inquiry row and requests an inquiry.
                    if (jenis.equals("Transfer Saldo") || jenis.equals("TOPUP") || jenis.contains("MKIOS.") || jenis.contains("PLN.")
                            || jenis.contains("GRAB") || jenis.contains("OVO") || jenis.contains("GODRIVER") || jenis.contains("EMONEY")
                            || jenis.contains("TAPCASH") || jenis.contains("GOPAY") || jenis.contains("GAME") || jenis.contains("VOUCHER")
                            || jenis.equals("FISIK")) {
                        // reopen the matching purchase screen with the previous data
                        btprint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                DatabaseHandler db = new DatabaseHandler(con);
                                // maxid from db.getMaxId() is passed on as idtrx for the new
                                // purchase.
                                String maxid=db.getMaxId();
                                db.close();
                                // dialogTopup is the default target; the TOPUP branch and the ppob
                                // branches replace it, while the remaining branches keep it and
                                // pass a confirmation text, jenis and title.
                                Intent intent = new Intent();
                                intent.setClass(con, dialogTopup.class);
                                intent.putExtra("trxid", "");
                                intent.putExtra("tujuan", tujuan);
                                intent.putExtra("denom", denom);
                                intent.putExtra("idtrx", maxid);
                                intent.putExtra("info1", info1);
                                intent.putExtra("info2", "[-]");
                                // Branches are tested in order and the first match wins, so a
                                // jenis containing two of the tested substrings goes to the
                                // earlier branch.
                                if (jenis.equals("TOPUP")) {
                                    intent.putExtra("numerik", true);
                                    intent.setClass(con, Topup.class);
                                    con.startActivity(intent);
                                } else if (jenis.contains("PLN.")) {
                                    intent.putExtra("numerik", true);
                                    intent.putExtra("produk", "PLN TOKEN");
                                    intent.putExtra("perintah", "PLN TOKEN");
                                    intent.setClass(con, ppob.class);
                                    con.startActivity(intent);
                                } else if (jenis.contains("GRAB")) {
                                    intent.putExtra("numerik", true);
                                    intent.putExtra("produk", "GRAB");
                                    intent.putExtra("perintah", "GRAB");
                                    intent.setClass(con, ppob.class);
                                    con.startActivity(intent);
                                } else if (jenis.contains("OVO")) {
                                    intent.putExtra("numerik", true);
                                    intent.putExtra("produk", "OVO");
                                    intent.putExtra("perintah", "OVO");
                                    intent.setClass(con, ppob.class);
                                    con.startActivity(intent);
                                } else if (jenis.contains("EMONEY")) {
                                    intent.putExtra("numerik", true);
                                    intent.putExtra("produk", "MANDIRI E-MONEY/E-TOLL");
                                    intent.putExtra("perintah", "EMONEY");
                                    intent.setClass(con, ppob.class);
                                    con.startActivity(intent);
                                } else if (jenis.contains("TAPCASH")) {
                                    intent.putExtra("numerik", true);
                                    intent.putExtra("produk", "BNI TAPCASH");
                                    intent.putExtra("perintah", "TAPCASH");
                                    intent.setClass(con, ppob.class);
                                    con.startActivity(intent);
                                } else if (jenis.contains("GOPAY")) {
                                    intent.putExtra("numerik", true);
                                    intent.putExtra("produk", "GO-PAY Customer");
                                    intent.putExtra("perintah", "GOPAY");
                                    intent.setClass(con, ppob.class);
                                    con.startActivity(intent);
                                } else if (jenis.contains("GODRIVER")) {
                                    intent.putExtra("numerik", true);
                                    intent.putExtra("produk", "GO-PAY Driver");
                                    intent.putExtra("perintah", "GODRIVER");
                                    intent.setClass(con, ppob.class);
                                    con.startActivity(intent);
                                } else if (jenis.equals("Transfer Saldo")) {
                                    // These dialogTopup cases build the confirmation text from
                                    // tujuan and denom; FISIK sends jenis FISIX and the GAME or
                                    // VOUCHER case sends VOUCHER.
                                    intent.putExtra("pesan", "Tujuan  : " + tujuan + "\nNominal : " + denom + "\nApakah Anda ingin Transfer Saldo lagi ?");
                                    intent.putExtra("jenis", "Transfer Saldo");
                                    intent.putExtra("judul", "Konfirmasi Transfer Saldo");
                                    con.startActivity(intent);
                                } else if (jenis.equals("FISIK")) {
                                    intent.putExtra("pesan", "Kode  : " + tujuan + "\nJumlah : " + denom + "\nApakah Anda ingin beli Voucher ini lagi ?");
                                    intent.putExtra("jenis", "FISIX");
                                    intent.putExtra("judul", "Konfirmasi Beli Voucher Fisik");
                                    con.startActivity(intent);
                                } else if (jenis.contains("MKIOS.")) {
                                    intent.putExtra("pesan", "Tujuan  : " + tujuan + "\nJumlah   : " + denom + "\nApakah Anda ingin beli " + jenis + " ini lagi ?");
                                    intent.putExtra("jenis", jenis);
                                    intent.putExtra("judul", "Konfirmasi beli MKIOS");
                                    con.startActivity(intent);
                                } else if (jenis.contains("GAME") || jenis.contains("VOUCHER")) {
                                    intent.putExtra("pesan", "Tujuan  : " + tujuan + "\nDenom   : " + denom + "\nApakah Anda ingin beli Voucher ini lagi ?");
                                    intent.putExtra("jenis", "VOUCHER");
                                    intent.putExtra("judul", "Konfirmasi beli Voucher");
                                    con.startActivity(intent);
                                }
                                // Only the first active list screen, checked in the order ppob,
                                // Topup, History, is reloaded before this screen closes.
                                if (ppob.aktif) {
                                    ppob.loadTabel();
                                }else if (Topup.aktif){
                                    Topup.loadTabel();
                                }
                                else if (History.aktif) {
                                    History.loadTabel();
                                }
                                finish();
                            }
                        });
                    } else {
                        btprint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // A null hppel is replaced by 081 before it is stored, here and in
                                // the favorite handler.
                                if (hppel==null)hppel="081";
                                DatabaseHandler db = new DatabaseHandler(con);
                                String maxid=db.getMaxId();
                                SQLiteDatabase sdb = db.getWritableDatabase();
                                // Writes a row under maxid with status inquiry before the request,
                                // so opening that row later shows the INQUIRY or BAYAR button.
                                sdb.execSQL("insert or replace into transaksi(id,jenis,nomor,denom,status,hppel) values(?,?,?,?,'inquiry',?)",
                                        new Object[]{maxid, jenis, tujuan, denom, hppel});
                                sdb.close();
                                db.close();
                                trx.getPPOBinquiry(jenis,tujuan,hppel,maxid);
                                if (ppob.aktif) {
                                    ppob.loadTabel();
                                }else if (Topup.aktif){
                                    Topup.loadTabel();
                                }
                                else if (History.aktif) {
                                    History.loadTabel();
                                }
                                finish();
                            }
                        });
                    }
                    // Adds the Beli lagi button, then a TextView holding one space as a gap, then
                    // the favorite button.
                    lnbutton.addView(btprint);

                    TextView t = new TextView(con);
                    t.setText(" ");
                    lnbutton.addView(t);

                    Button btfav = new Button(con);
                    btfav.setBackgroundColor(Color.parseColor("#C64B8C"));
                    btfav.setGravity(Gravity.CENTER);
                    btfav.setTextColor(getResources().getColor(R.color.putih));
                    btfav.setTypeface(null, Typeface.BOLD);
                    btfav.setText("Simpan Favorit");
                    btfav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (hppel==null)hppel="081";
                            DatabaseHandler db = new DatabaseHandler(con);
                            SQLiteDatabase sdb = db.getWritableDatabase();
                            // Saves jenis, tujuan as idpel, denom and hppel; insert or replace
                            // lets a repeated save overwrite a conflicting row instead of failing.
                            sdb.execSQL("insert or replace into favorit (jenis,idpel,denom,hppel) values(?,?,?,?)",
                                    new Object[]{jenis, tujuan, denom, hppel});
                            sdb.close();
                            db.close();
                            // The toast echoes jenis and idpel, then the screen closes.
                            Toast.makeText(con, "jenis : " + jenis + "\nidpel : " + tujuan + "\nSudah masuk favorit", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });

                    lnbutton.addView(btfav);
                    // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod lets
                    // taps on it open the link.
                    tvstruk.setText(Html.fromHtml("Cetak Struk lewat web <a href=\"http://strukppob.com/\">strukppob.com</a> "));
                    tvstruk.setMovementMethod(LinkMovementMethod.getInstance());
                    tvsemail.setText("atau kirim lewat ");
                    tvemail.setText(Html.fromHtml("<a href=\"http://strukppob.com/\">Email</a>"));
                    tvemail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // sprint is read at tap time, so it holds whatever the last
                                    // parse built, including one started from a history entry; the
                                    // flag passed to trx.kirimEmail is true only for successful
                                    // rows of the four kinds tested here.
                                    if ((status.equals("sukses") || status.equals("succeed")) && (jenis.contains("GAME") || jenis.contains("MKIOS") || jenis.contains("TOPUP") || jenis.contains("GOPAY"))){
                                        trx.kirimEmail(header + sprint + "--------------------------------\n\n",true);
                                    }else {
                                        trx.kirimEmail(header + sprint + "--------------------------------\n\n", false);
                                    }
                                }
                            }
                    );
                }
                // The check-status button appears only for a positive jeda up to 252000 seconds; a
                // zero or negative gap, such as a waktu in the future, keeps it hidden.
                if (jeda > 0 && jeda <= 252000) {
                    btcekstatus.setVisibility(View.VISIBLE);
                    btcekstatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null or blank trx_id is sent as -1.
                            String otrxid=idtrx;
                            if (otrxid == null) otrxid = "-1";
                            if (otrxid.trim().equals("")) otrxid = "-1";
                            trx.CekTrx(sid, jenis, tujuan, denom, otrxid);
                        }
                    });
                }
                // History rows for this id come newest first, each as a RadioButton without its
                // check mark; tapping one re-renders that entry through isiPesan, replacing both
                // the shown text and sprint.
                SQLiteDatabase db2 = db.getWritableDatabase();
                Cursor c2 = db2.rawQuery("select info,waktu,status from status where id=? order by waktu desc", new String[]{sid});
                if (c2.moveToFirst()) {
                    do {
                        final String pesan2 = c2.getString(0);
                        String stat = c2.getString(2);
                        final RadioButton rb = new RadioButton(con);
                        rb.setButtonDrawable(android.R.color.transparent);
                        rb.setText(c2.getString(1) + ":" + stat);
                        // gagal shows red, any status containing su (such as sukses or succeed)
                        // green, and anything else blue.
                        if (stat.equals("gagal")) {
                            rb.setTextColor(Color.RED);
                        } else if (stat.contains("su")) {
                            rb.setTextColor(Color.GREEN);
                        } else {
                            rb.setTextColor(Color.BLUE);
                        }
                        rb.setBackgroundResource(R.drawable.spilihan);
                        rb.setLayoutParams(rgstatus.getLayoutParams());
                        rb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isiPesan(pesan2);
                            }
                        });
                        rgstatus.addView(rb);
                    } while (c2.moveToNext());
                }
                c2.close();
                db2.close();
            } else {
                // With no matching row the message is empty and jenis keeps its earlier value.
                pesan = "";
            }
            k.close();
            dba.close();
            db.close();
        }
        tvjudul.setText("Detail Transaksi " + jenis);
        // For pending rows the stored message is replaced by instructions and the history area is
        // hidden; no receipt is parsed, so sprint stays empty.
        if (status.equals("pending") || status.equals("hub. CS")) {
            tvjudul.setText("Rubah status " + jenis);
            lnhistori.setVisibility(View.GONE);
            lnstatus.setVisibility(View.GONE);
            pesan = "Transaksi anda sudah tidak dapat dicek lagi. Silahkan cek manual dengan menghubungi CS dahulu !!! untuk mengetahui/merubah status transaksi anda ini\n" +
                    "SUKSES : rubah status jd sukses\n" +
                    "GAGAL : rubah status jd gagal\n" +
                    "Batal : keluar tanpa ganti status";
        } else {
            // Only text wrapped in braces is parsed as JSON; any other text is shown centred and
            // printed as is.
            if (pesan.matches("^\\{.*\\}$")) {
                try {
                    Log.e("print detail", pesan);
                    JSONObject json;
                    // Doubled quotes are repaired first: every pair becomes one quote, so
                    // {""sn"":""123""} becomes {"sn":"123"}.
                    if (!pesan.contains("{\"\"")) {
                        json = new JSONObject(pesan.trim());
                    } else {
                        String cons = pesan.trim().replace("\"\"", "\"");
                        json = new JSONObject(cons);
                    }
                    // Cleared only after parsing succeeded; if the JSON is invalid, the catch
                    // below leaves pesan holding the raw text, and that text is shown.
                    pesan = "";
                    // The title line of sprint depends on jenis, checked in this order; TBANK
                    // builds printtrf instead and leaves sprint as reset above, so the loop
                    // appends to an empty string.
                    if (jenis.contains("PLN.")) {
                        // the PLN header is added together with the token below
                    } else if (jenis.contains("GAME")) {
                        sprint = "STRUK PEMBELIAN VOUCER GAME \n--------------------------------\n";
                    }else if (jenis.contains("GOPAY")) {
                        sprint = "STRUK PENGISIAN GOPAY \n--------------------------------\n";
                    }else if (jenis.contains("TOPUP")) {
                        sprint = "STRUK PEMBELIAN PULSA \n--------------------------------\n";
                    }else if (jenis.contains("MKIOS")) {
                        sprint = "STRUK DEPOSIT MKIOS \n--------------------------------\n";
                    }else if (jenis.contains("TBANK")) {
                        // idpel is read as account and amount joined by a dot: 1234567.150000
                        // gives Rek Tujuan 1234567 and a Nominal built from 150000.
                        String[] tujc = (json.getString("idpel").split("\\."));
                        String reff = "STRUK BUKTI TRANSFER\n--------------------------------";
                        reff += "\nNo.Reff   : " + json.getString("sn");
                        reff += "\nWaktu     : " + json.getString("trx_time");
                        reff += "\n\nKe        : " + json.getString("nama");
                        reff += "\nRek Tujuan: " + tujc[0];
                        reff += "\nBank      : " + jenis.replace("TBANK", "");
                        reff += "\n\nNominal   : Rp " + SparateThousands.getDecimalFormattedString(tujc[1]);
                        printtrf = reff;
                        // denom is replaced by the JSON harga so getAdminStruk can show it in its
                        // title.
                        denom=json.getString("harga");
                    }else if (jenis.contains("Transfer Saldo")) {
                        // Transfer Saldo prints the destination and the nominal; denom goes
                        // through Enkrip.toCurencystring when it parses as a number and is shown
                        // raw otherwise.
                        sprint = "STRUK " + jenis.toUpperCase() + " \n--------------------------------\n";
                        String m = ("TUJUAN" + "     ") + ": ";
                        sprint += m + tujuan + "\n";
                        pesan=m+tujuan+"\n";
                        m = ("NOMINAL"+"    ") + ": ";
                        String nom;
                        try {
                            nom = Enkrip.toCurencystring(Double.parseDouble(denom));
                        } catch (Exception ex) {
                            nom = denom;
                        }
                        sprint+=m+ nom+"\n";
                        pesan+=m+ nom+"\n";
                    }else if (jenis.contains(" NOMOR")) {
                        // NOMOR and MEMBER kinds print denom as the ID line on both screen and
                        // receipt.
                        sprint = "STRUK " + jenis.toUpperCase() + " \n--------------------------------\n";
                        String m = ("ID" + "         ") + ": ";
                        sprint += m + denom + "\n";
                        pesan = m + denom + "\n";
                    }else if (jenis.contains(" MEMBER")) {
                        sprint = "STRUK " + jenis.toUpperCase() + " \n--------------------------------\n";
                        String m = ("ID" + "         ") + ": ";
                        sprint += m + denom + "\n";
                        pesan = m + denom + "\n";
                    } else {
                        // Any other kind gets a generic payment title with jenis in upper case.
                        sprint = "STRUK PEMBAYARAN " + jenis.toUpperCase() + " \n--------------------------------\n";
                    }
                    String m;
                    String nilai;
                    String admin = "";
                    String total = "";
                    String stoken = "";
                    // Each key goes to pesan, to sprint, to both, or is set aside, decided by its
                    // name; the branches below are tried in order and the first match wins.
                    for (int i = 0; i < json.length(); i++) {
                        String kolom = json.names().getString(i);
                        m = kolom.toUpperCase();
                        // Pads the upper-cased key to eleven characters: SN has length 2, so
                        // substring(2) adds nine spaces, then ': ' follows, and the values line up
                        // in one column.
                        m = m + "           ".substring(m.length()) + ": ";
                        // Arrays are read as lists of objects and flattened; each field is
                        // labelled with its name plus the element index, such as NAMA0 and NAMA1.
                        // In this method they reach sprint only for FISIK.
                        if (json.get(kolom) instanceof JSONArray) {
                            JSONArray j1 = json.getJSONArray(kolom);
                            for (int ji = 0; ji < j1.length(); ji++) {
                                JSONObject j1x = j1.getJSONObject(ji);
                                for (int jj = 0; jj < j1x.length(); jj++) {
                                    kolom = j1x.names().getString(jj);
                                    m = kolom.toUpperCase() + String.valueOf(ji);
                                    m = m + "           ".substring(m.length()) + ": ";
                                    nilai = j1x.getString(kolom);
                                    pesan += m + nilai + "\n";
                                    if (jenis.contains("FISIK")) {
                                        sprint += m + j1x.getString(kolom) + "\n";
                                    }
                                }
                            }
                        } else if (kolom.equals("trx_id")) {
                            pesan += m + json.getString(kolom) + "\n";
                            // trx_id always shows on screen but prints only for Transfer Saldo,
                            // NOMOR, MEMBER and TOPUP.
                            if (jenis.contains("Transfer Saldo") || jenis.contains(" NOMOR") || jenis.contains(" MEMBER") || jenis.contains("TOPUP")) {
                                sprint += m + json.getString(kolom) + "\n";
                            }
                        } else if (kolom.equals("bill_id")) {
                            // bill_id, saldo and detail are screen-only.
                            pesan += m + json.getString(kolom) + "\n";
                        } else if (kolom.equals("saldo")) {
                            // A numeric value goes through Enkrip.toCurencyConvert; a value that
                            // getDouble cannot read is shown as its string.
                            try {
                                double nom = json.getDouble(kolom);
                                nilai = Enkrip.toCurencyConvert(nom);
                            } catch (Exception ex) {
                                nilai = json.getString(kolom);
                            }
                            pesan += m + nilai + "\n";
                        } else if (kolom.equals("detail")) {
                            pesan += m + json.getString(kolom) + "\n";
                        } else if ((kolom.equals("admin") || kolom.equals("admbank"))) {
                            try {
                                double nom = json.getDouble(kolom);
                                nilai = Enkrip.toCurencyConvert(nom);
                            } catch (Exception ex) {
                                nilai = json.getString(kolom);
                            }
                            m += nilai + "\n";
                            admin = m;
                            pesan += m;
                        } else if ((kolom.equals("total") || kolom.equals("bayar") || kolom.equals("tagihan"))) {
                            try {
                                double nom = json.getDouble(kolom);
                                nilai = Enkrip.toCurencyConvert(nom);
                            } catch (Exception ex) {
                                nilai = json.getString(kolom);
                            }
                            m += nilai + "\n";
                            total = m;
                            pesan += m;
                        } else if ("tagihan|harga|saldo|bayar".contains(kolom)) {
                            try {
                                double nom = json.getDouble(kolom);
                                nilai = Enkrip.toCurencyConvert(nom);
                            } catch (Exception ex) {
                                nilai = json.getString(kolom);
                            }
                            pesan += m + nilai + "\n";
                            if (jenis.contains("Transfer Saldo") || jenis.contains(" NOMOR") || jenis.contains(" MEMBER")) {
                                sprint += m + nilai + "\n";
                            }
                        } else if (kolom.equals("token")) {
                            // The token is not listed in the loop; it gets its own view and is
                            // placed at the top of the receipt below.
                            stoken = json.getString(kolom);
                        } else if (kolom.equals("ok") || kolom.equals("struk")) {
                            // not shown
                        } else if (kolom.equals("status")) {
                            pesan += m + json.getString(kolom) + "\n";
                        } else if (kolom.equals("message")) {
                            // message is shown and printed only when the status is gagal.
                            if (status.equals("gagal")) {
                                pesan += m + json.getString(kolom) + "\n";
                                sprint += m + json.getString(kolom) + "\n";
                            }
                        } else {
                            // Any other key is both shown and printed.
                            pesan += m + json.getString(kolom) + "\n";
                            sprint += m + json.getString(kolom) + "\n";
                        }
                    }
                    // Only the exact kinds TOPUP and FISIK add the stored info1 as an INFO line.
                    if (jenis.equals("TOPUP") || jenis.equals("FISIK")) {
                        m = ("INFO" + "       ") + ": ";
                        sprint += m + info1 + "\n";
                        pesan += m + info1 + "\n";
                    }
                    // The held-back amount lines are appended in a fixed order: admin, then total.
                    if (!admin.equals(""))
                        sprint += admin;
                    if (!total.equals("")) sprint += total;
                    // A token gets its own large tap-to-copy view, and sprint is rebuilt with a
                    // token title and the token between the besar and kecil sequences, ahead of
                    // the lines built so far.
                    if (!stoken.equals("")) {

                        tvtteks.setText("Token :");
                        tvtteks.setTextSize(12);
                        tvtoken.setText(stoken);
                        tvtoken.setTextSize(20);
                        tvtoken.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    ClipboardManager cm;
                                    cm = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setText(tvtoken.getText());
                                    Toast.makeText(con, "Text Copied to clipboard", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // The message font grows to 18 only when a token is present.
                        tvpesan.setTextSize(18);
                        final char[] kecil = {0x1B, 0x21, 0x00};
                        final char[] besar = {0x1B, 0x21, 0x10};
                        sprint = "STRUK PEMBELIAN TOKEN PLN \n--------------------------------\nToken : \n"
                                + new String(besar) + stoken + new String(kecil) + "\n" + sprint + "\n";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Plain text is centred and used unchanged as the receipt.
                tvpesan.setGravity(Gravity.CENTER);
                sprint = pesan+"\n";
            }
        }
        // Tapping the message copies the text currently shown, not sprint.
        tvpesan.setText(pesan);
		tvpesan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					ClipboardManager cm;
					cm = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(tvpesan.getText());
					Toast.makeText(con, "Text Copied to clipboard", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        // Batal, the pending-row label, just closes; otherwise the screen swaps to the ldialog
        // layout and the static view fields are rebound to its views, so later writes through them
        // land in that layout.
        btbatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btbatal.getText().toString().equals("Batal")){
                    finish();
                }else {
                    setContentView(R.layout.ldialog);
                    tvjudul = (TextView) findViewById(R.id.edDialogJudul);
                    tvpesan = (TextView) findViewById(R.id.tvDialogPesan);
                    btok = (Button) findViewById(R.id.btDialogOK);
                    btbatal = (Button) findViewById(R.id.btDialogBatal);
                    tvjudul.setText("Konfimasi Hapus");
                    tvpesan.setGravity(Gravity.CENTER);
                    tvpesan.setText("DATA AKAN OTOMATIS TERHAPUS SETELAH SATU TAHUN");
                    btok.setText("YA");
                    // YA is hidden, so KELUAR is the only visible way out; both handlers only
                    // close the screen.
                    btok.setVisibility(View.GONE);
                    btbatal.setText("KELUAR");
                    btbatal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    btok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            }
        });
        // Only the SUKSES label, set for pending rows, changes anything; otherwise this button
        // just closes the screen.
        btok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btok.getText().toString().equals("SUKSES")) {
                    // The dialog is built on trx.con, which onStart sets to this activity.
                    // Confirming marks the row sukses with info Manual Sukses by sid, and TIDAK
                    // dismisses without a change.
                    new AlertDialog.Builder(trx.con)
                            .setMessage("Apakah anda ingin merubah status transaksi ini menjadi SUKSES? \nHarap hubungi CS dahulu !!!")
                            .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    DatabaseHandler db = new DatabaseHandler(con);
                                    SQLiteDatabase sdb = db.getWritableDatabase();
                                    sdb.execSQL("update transaksi set status='sukses',info='Manual Sukses' where id=?", new Object[]{sid});
                                    sdb.close();
                                    db.close();
                                    finish();
                                }
                            })
                            .setNegativeButton("TIDAK", null)
                            .show();
                }else {
                    finish();
                }
            }
        });
		// The action is chosen by the current label: GAGAL, INQUIRY or BAYAR, and any other label
		// prints.
		btprint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (btprint.getText().toString().equals("GAGAL")) {
                    // Same confirmation as SUKSES, setting status gagal with info Manual Gagal.
                    new AlertDialog.Builder(trx.con)
                            .setMessage("Apakah anda ingin merubah status transaksi ini menjadi GAGAL? \nHarap hubungi CS dahulu !!!")
                            .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    DatabaseHandler db = new DatabaseHandler(con);
                                    SQLiteDatabase sdb = db.getWritableDatabase();
                                    sdb.execSQL("update transaksi set status='gagal',info='Manual Gagal' where id=?", new Object[]{sid});
                                    sdb.close();
                                    db.close();
                                    finish();
                                }
                            })
                            .setNegativeButton("TIDAK", null)
                            .show();
                } else if (btprint.getText().toString().equals("INQUIRY")) {
                    // Repeats the inquiry for this row with the fixed hppel 081 and sid as the id.
                    trx.getPPOBinquiry(jenis,tujuan,"081",sid);
                }else if (btprint.getText().toString().equals("BAYAR")) {
                    // The row is set to pending before the payment request; the first branch calls
                    // trx.PLNTokenBayar, and every other kind calls trx.getPPOBBayar with idtrx.
                    DatabaseHandler db = new DatabaseHandler(con);
                    SQLiteDatabase sdb = db.getWritableDatabase();
                    if (jenis.contains("PLN.")) {
                        sdb.execSQL("update transaksi set status='pending' where id=?", new Object[]{sid});
                        trx.PLNTokenBayar(sid, tujuan, jenis, denom);
                    } else {
                        sdb.execSQL("update transaksi set status='pending' where id=?", new Object[]{sid});
                        trx.getPPOBBayar(sid, denom, idtrx);
                    }
                    sdb.close();
                    db.close();
                    finish();
                }else {
                    try {
                        // setprint receives this activity before any printer call.
                        setprint.act=act;
                        setprint.con=con;
                        // When the printer is already on, kinds that need a selling price or admin
                        // fee ask for it first, and the rest print at once without reopening the
                        // connection.
                        if (setprint.printerOn) {
                            if (jenis.contains("GAME") || jenis.contains("MKIOS") || jenis.contains("TOPUP") || jenis.contains("PULSA") || jenis.contains("GOPAY")) {
                                getharga();
                            } else if (jenis.contains("TBANK")) {
                                sprint = printtrf;
                                getAdminStruk();
                            } else {
                                tvpesan.setText(sprint + "--------------------------------\n\n");
                                // The screen switches to the receipt body plus rule, while the
                                // printer receives the same text with header and the two sequences
                                // in front.
                                setprint.kirimDataPrint(new String(ratatengah) + header + new String(ratakiri) + sprint + "--------------------------------\n\n\n");
                                setprint.tutupBT();
                            }
                        } else {
                            // With the printer off, successful price-prompt and TBANK rows still
                            // go to the prompts, which open Bluetooth themselves; other successful
                            // rows and every non-successful row open it here and print directly.
                            if (status.equals("sukses") || status.equals("succeed")) {
                                if (jenis.contains("GAME") || jenis.contains("MKIOS") || jenis.contains("TOPUP") || jenis.contains("PULSA") || jenis.contains("GOPAY")) {
                                    getharga();
                                } else if(jenis.contains("TBANK")){
                                    sprint=printtrf;
                                    getAdminStruk();
                                }else{
                                    tvpesan.setText(sprint + "--------------------------------\n\n");
                                    setprint.bukaBT();
                                    if (setprint.printerOn) {
                                        // This path ends with four newlines after the rule, while
                                        // the other direct prints end with three.
                                        setprint.kirimDataPrint(new String(ratatengah) + header + new String(ratakiri) + sprint + "--------------------------------\n\n\n\n");
                                        setprint.tutupBT();
                                    } else {
                                        Toast.makeText(con, "Gagal Buka Printer Bluetooth", Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                tvpesan.setText(sprint + "--------------------------------\n\n");
                                setprint.bukaBT();
                                if (setprint.printerOn) {
                                    setprint.kirimDataPrint(new String(ratatengah) + header + new String(ratakiri) + sprint + "--------------------------------\n\n\n");
                                    setprint.tutupBT();
                                } else {
                                    Toast.makeText(con, "Gagal Buka Printer Bluetooth", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(con, "cetak printer error", Toast.LENGTH_LONG).show();
                    }
                }
			}
		});
    }

    @Override
    public void onStart(){
        super.onStart();
        // trx.con is pointed at this activity so the SUKSES and GAGAL confirmations use it as
        // their context.
        aktif=true;
        trx.con=dialogDetail.con;
    }

    @Override
    public void onStop(){
        super.onStop();
        aktif=false;
    }

    /**
     * Asks for a selling price, then shows and prints sprint followed by a Harga line and a
     * closing rule; SparateThousands formats the input as it is typed. A blank entry only shows a
     * toast, and nothing prints.
     */
    private void getharga(){
        final EditText edharga = new EditText(con);
        edharga.setInputType(InputType.TYPE_CLASS_NUMBER);
        edharga.addTextChangedListener(new SparateThousands(edharga));
        edharga.setTextSize(30);
        edharga.setGravity(Gravity.CENTER);
        AlertDialog.Builder ab = new AlertDialog.Builder(con);
        ab.setTitle("Masukan Harga Jual: ")
                .setView(edharga)
                .setPositiveButton("OK",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    if (edharga.getText().toString().trim().equals("")) {
                        Toast.makeText(con, "Harga jual Masih Kosong ", Toast.LENGTH_LONG).show();
                    }else {
                        String harga ="Harga      : "+ edharga.getText().toString().trim()+"\n";
                        harga += "--------------------------------\n\n\n\n";
                        tvpesan.setText(sprint+harga);
                        // bukaBT opens the connection; printing goes ahead only if
                        // setprint.printerOn is set afterwards, and the connection is closed after
                        // each print.
                        setprint.bukaBT();
                        if (setprint.printerOn) {
                            setprint.kirimDataPrint(new String(ratatengah) + header + new String(ratakiri) + sprint + harga);
                            setprint.tutupBT();
                        } else {
                            Toast.makeText(con, "Gagal Buka Printer Bluetooth", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        })
                .setNegativeButton("Batal",  null);
        ab.show();
    }

    /**
     * Asks for the admin fee on a TBANK receipt; the field is prefilled from the adminbank
     * setting, or 5.000 when none is stored, and fully selected so typing replaces it.
     */
    private void getAdminStruk(){
        final EditText edadmin = new EditText(con);
        edadmin.setInputType(InputType.TYPE_CLASS_NUMBER);
        edadmin.addTextChangedListener(new SparateThousands(edadmin));
        edadmin.setTextSize(30);
        edadmin.setGravity(Gravity.CENTER);
        DatabaseHandler db = new DatabaseHandler(con);
        SQLiteDatabase sdb = db.getWritableDatabase();
        Cursor set = sdb.rawQuery("select isi from setting where nama='adminbank'", null);
        if (set.moveToFirst()) {
            edadmin.setText(set.getString(0));
        }else {
            edadmin.setText("5.000");
        }
        edadmin.selectAll();
        set.close();
        sdb.close();
        db.close();
        AlertDialog.Builder ab = new AlertDialog.Builder(con);
        // The title shows denom, which the TBANK parse set to the JSON harga.
        ab.setTitle("Masukan Biaya Admin (Hrg:"+SparateThousands.getDecimalFormattedString(denom)+"): ")
                .setView(edadmin)
                .setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            if (edadmin.getText().toString().trim().equals("")) {
                                Toast.makeText(con, "Biaya Admin Masih Kosong ", Toast.LENGTH_LONG).show();
                            }else {
                                // Dots are removed before summing, and the second dot-separated
                                // part of tujuan is the amount: admin 5.000 with tujuan
                                // 1234567.150000 gives 5000 + 150000 = 155000. tujuan therefore
                                // needs a dot followed by digits.
                                String admin=edadmin.getText().toString().trim().replace(".","");
                                String[] tujc=(tujuan.trim().split("\\."));
                                int total=Integer.valueOf(admin)+Integer.valueOf(tujc[1]);
                                DatabaseHandler db = new DatabaseHandler(con);
                                // The typed text, dots included, is saved as the adminbank default
                                // for the next prompt.
                                db.insertSetting("adminbank",edadmin.getText().toString().trim());
                                db.close();
                                String harga ="\nAdmin     : Rp "+ edadmin.getText().toString().trim()+"";
                                harga += "\n\n--------------------------------";
                                harga += "\nTotal     : Rp " + SparateThousands.getDecimalFormattedString(String.valueOf(total))+"";
                                harga += "\n--------------------------------\n\n\n\n";
                                // The on-screen copy puts header in front without the ratatengah
                                // and ratakiri sequences that the printer data carries.
                                tvpesan.setText(header+sprint+harga);
                                setprint.bukaBT();
                                if (setprint.printerOn) {
                                    setprint.kirimDataPrint(new String(ratatengah) + header + new String(ratakiri) + sprint + harga);
                                    setprint.tutupBT();
                                } else {
                                    Toast.makeText(con, "Gagal Buka Printer Bluetooth", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Batal",  null);
        ab.show();
    }

    /**
     * Re-renders a message into the shown text and sprint with the same key rules as onCreate,
     * reading the static jenis, status, tujuan, denom and info1, so those must belong to the same
     * transaction. Differences from onCreate: array fields always go into sprint, non-JSON text is
     * shown unchanged and becomes sprint plus a newline, and the text is always left-aligned at
     * the end.
     */
    public static void isiPesan(String spes){
        String pesan = spes;
        if (spes.matches("^\\{.*\\}$")) {
            try {
                JSONObject json;
                // Doubled quotes are collapsed before parsing, as in onCreate.
                if (spes.contains("{\"\"")) {
                    String cons = spes.trim().replace("\"\"", "\"");
                    json = new JSONObject(cons);
                } else {
                    json = new JSONObject(spes.trim());
                }
                // Cleared only after the object parses; on a JSONException the raw text stays and
                // is shown.
                pesan = "";
                if (jenis.contains("PLN.")) {
                    // the PLN header is added together with the token below
                }else if (jenis.contains("GAME")) {
                    sprint = "STRUK PEMBELIAN VOUCER GAME \n--------------------------------\n";
                }else if (jenis.contains("GOPAY")) {
                    sprint = "STRUK PENGISIAN GOPAY \n--------------------------------\n";
                }else if (jenis.contains("TOPUP")) {
                    sprint = "STRUK PEMBELIAN PULSA \n--------------------------------\n";
                }else if (jenis.contains("MKIOS")) {
                    sprint = "STRUK DEPOSIT MKIOS \n--------------------------------\n";
                }else if (jenis.contains("TBANK")) {
                    // TBANK sets printtrf and denom from the JSON and leaves sprint as it was.
                    String[] tujc = (json.getString("idpel").split("\\."));
                    String reff = "STRUK BUKTI TRANSFER\n--------------------------------";
                    reff += "\nNo.Reff   : " + json.getString("sn");
                    reff += "\nWaktu     : " + json.getString("trx_time");
                    reff += "\n\nKe        : " + json.getString("nama");
                    reff += "\nRek Tujuan: " + tujc[0];
                    reff += "\nBank      : " + jenis.replace("TBANK", "");
                    reff += "\n\nNominal   : Rp " + SparateThousands.getDecimalFormattedString(tujc[1]);
                    printtrf=reff;
                    denom=json.getString("harga");
                }else if (jenis.contains("Transfer Saldo")) {
                    sprint = "STRUK " + jenis.toUpperCase() + " \n--------------------------------\n";
                    String m = ("TUJUAN" + "     ") + ": ";
                    sprint += m + tujuan + "\n";
                    pesan=m+tujuan+"\n";
                    m = ("NOMINAL"+"    ") + ": ";
                    String nom;
                    try {
                        nom = Enkrip.toCurencystring(Double.parseDouble(denom));
                    } catch (Exception ex) {
                        nom = denom;
                    }
                    sprint+=m+ nom+"\n";
                    pesan+=m+ nom+"\n";
                }else if (jenis.contains(" NOMOR")) {
                    sprint = "STRUK " + jenis.toUpperCase() + " \n--------------------------------\n";
                    String m = ("ID" + "         ") + ": ";
                    sprint += m + denom + "\n";
                    pesan = m + denom + "\n";
                }else if (jenis.contains(" MEMBER")) {
                    sprint = "STRUK " + jenis.toUpperCase() + " \n--------------------------------\n";
                    String m = ("ID" + "         ") + ": ";
                    sprint += m + denom + "\n";
                    pesan = m + denom + "\n";
                } else {
                    sprint = "STRUK PEMBAYARAN "+jenis.toUpperCase()+" \n--------------------------------\n";
                }
                String m;
                String nilai;
                String admin = "";
                String total = "";
                String stoken = "";
                // The key rules match onCreate, including the eleven-character padding, where SN
                // gets nine spaces before the colon.
                for (int i=0;i<json.length();i++){
                    String kolom=json.names().getString(i);
                    m=kolom.toUpperCase();
                    m+="           ".substring(m.length())+": ";
                    if (json.get(kolom) instanceof JSONArray) {
                        JSONArray j1 = json.getJSONArray(kolom);
                        for (int ji = 0; ji < j1.length(); ji++) {
                            JSONObject j1x = j1.getJSONObject(ji);
                            for (int jj = 0; jj < j1x.length(); jj++) {
                                kolom = j1x.names().getString(jj);
                                m = kolom.toUpperCase()+String.valueOf(ji);
                                m += "           ".substring(m.length()) + ": ";
                                nilai=j1x.getString(kolom);
                                pesan += m + nilai + "\n";
                                // Array fields print here for every kind, not only FISIK.
                                sprint += m + nilai + "\n";
                            }
                        }
                    } else if (kolom.equals("trx_id")) {
                        pesan += m + json.getString(kolom) + "\n";
                        if (jenis.contains("Transfer Saldo") || jenis.contains(" NOMOR") || jenis.contains(" MEMBER") || jenis.contains("TOPUP")) {
                            sprint += m + json.getString(kolom) + "\n";
                        }
                    } else if (kolom.equals("bill_id")) {
                        pesan += m + json.getString(kolom) + "\n";
                    } else if (kolom.equals("saldo")) {
                        try {
                            double nom = json.getDouble(kolom);
                            nilai = Enkrip.toCurencyConvert(nom);
                        } catch (Exception ex) {
                            nilai = json.getString(kolom);
                        }
                        pesan += m + nilai + "\n";
                    } else if (kolom.equals("detail")) {
                        pesan += m + json.getString(kolom) + "\n";
                    } else if ((kolom.equals("admin") || kolom.equals("admbank"))) {
                        try {
                            double nom = json.getDouble(kolom);
                            nilai = Enkrip.toCurencyConvert(nom);
                        } catch (Exception ex) {
                            nilai = json.getString(kolom);
                        }
                        m+=nilai+"\n";
                        admin = m;
                        pesan += admin;
                    } else if ((kolom.equals("total") || kolom.equals("bayar") || kolom.equals("tagihan"))) {
                        try {
                            double nom = json.getDouble(kolom);
                            nilai = Enkrip.toCurencyConvert(nom);
                        } catch (Exception ex) {
                            nilai = json.getString(kolom);
                        }
                        m+=nilai+"\n";
                        total=m;
                        pesan += total;
                    } else if ("tagihan|harga|saldo|bayar".contains(kolom)) {
                        try {
                            double nom = json.getDouble(kolom);
                            nilai = Enkrip.toCurencyConvert(nom);
                        } catch (Exception ex) {
                            nilai = json.getString(kolom);
                        }
                        pesan += m + nilai + "\n";
                        if (jenis.contains("Transfer Saldo") || jenis.contains(" NOMOR") || jenis.contains(" MEMBER")) {
                            sprint += m + nilai + "\n";
                        }
                    } else if (kolom.equals("token")) {
                        stoken=json.getString(kolom);
                    } else if (kolom.equals("ok") || kolom.equals("struk")){
                        // not shown
                    } else if (kolom.equals("status")){
                        pesan += m + json.getString(kolom) + "\n";
                    } else if (kolom.equals("message")) {
                        if (status.equals("gagal")) {
                            pesan += m + json.getString(kolom) + "\n";
                            sprint += m + json.getString(kolom) + "\n";
                        }
                    } else {
                        pesan += m + json.getString(kolom) + "\n";
                        sprint += m + json.getString(kolom) + "\n";
                    }
                }
                if (jenis.equals("TOPUP") || jenis.equals("FISIK")){
                    m=("INFO"+"       ")+": ";
                    pesan+=m+info1+"\n";
                    sprint+=m+info1+"\n";
                }
                if (!admin.equals(""))
                    sprint+=admin;
                if (!total.equals("")) sprint+=total;
                // Token handling matches onCreate: a tap-to-copy view and the token title placed
                // before the other receipt lines.
                if (!stoken.equals("")) {

                    tvtteks.setText("Token :");
                    tvtteks.setTextSize(12);
                    tvtoken.setText(stoken);
                    tvtoken.setTextSize(20);
                    tvtoken.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                ClipboardManager cm;
                                cm = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setText(tvtoken.getText());
                                Toast.makeText(con, "Text Copied to clipboard", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    tvpesan.setTextSize(18);
                    final char[] kecil = {0x1B, 0x21, 0x00};
                    final char[] besar = {0x1B, 0x21, 0x10};
                    sprint = "STRUK PEMBELIAN TOKEN PLN \n--------------------------------\nToken : \n"
                            + new String(besar) + stoken + new String(kecil) + "\n" + sprint + "\n";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Non-JSON text becomes the receipt as is, and pesan keeps spes for display.
            sprint = spes+"\n";
        }
        tvpesan.setGravity(Gravity.LEFT);
        tvpesan.setText(pesan);
    }

    /**
     * Reloads transaksi row ids into the static fields and redraws the open screen. It relabels
     * buttons for pending or inquiry rows, re-arms check-status, rebuilds the history list and
     * renders the message through isiPesan. It needs onCreate to have bound the views. Unlike
     * onCreate it adds no Beli lagi or favorite buttons and does not replace a pending message
     * with instructions.
     */
    public static void loadDetail(String ids){
        DatabaseHandler db = new DatabaseHandler(con);
        SQLiteDatabase dba = db.getWritableDatabase();
        Cursor k = dba.rawQuery("select info,status,nomor,jenis,denom,trx_id,cast(strftime('%s','now','localtime') as int)-cast(strftime('%s',waktu) as int),info1,hppel from transaksi where id=?", new String[]{ids});
        String pesan="";
        if (k.moveToFirst()) {
            pesan = k.getString(0);
            status = k.getString(1);
            tujuan = k.getString(2);
            jenis = k.getString(3);
            denom = k.getString(4);
            idtrx = k.getString(5);
            jeda = k.getInt(6);
            info1=k.getString(7);
            hppel = k.getString(8);
            // Only pending and inquiry statuses relabel buttons here.
            if (status.equals("pending") || status.equals("hub. CS")) {
                btprint.setText("GAGAL");
                btok.setText("SUKSES");
                btbatal.setText("Batal");
            } else if (status.equals("inquiry")) {
                if (jeda<3000 && idtrx.length()>=1) {
                    btprint.setText("BAYAR");
                }else{
                    btprint.setText("INQUIRY");
                }
            }
            if (jeda > 0 && jeda <= 252000) {
                btcekstatus.setVisibility(View.VISIBLE);
                btcekstatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String otrxid=idtrx;
                        if (otrxid == null) otrxid = "-1";
                        if (otrxid.trim().equals("")) otrxid = "-1";
                        // Uses ids rather than sid, so the check targets the reloaded row even
                        // though sid is left unchanged.
                        trx.CekTrx(ids, jenis, tujuan, denom, otrxid);
                    }
                });
            }
            SQLiteDatabase db2 = db.getWritableDatabase();
            Cursor c2 = db2.rawQuery("select info,waktu,status from status where id=? order by waktu desc", new String[]{ids});
            // Existing history buttons are removed first so reloading does not duplicate them.
            rgstatus.removeAllViews();
            if (c2.moveToFirst()) {
                do {
                    final String pesan2 = c2.getString(0);
                    String stat = c2.getString(2);
                    final RadioButton rb = new RadioButton(con);
                    rb.setButtonDrawable(android.R.color.transparent);
                    rb.setText(c2.getString(1) + ":" + stat);
                    if (stat.equals("gagal")) {
                        rb.setTextColor(Color.RED);
                    } else if (stat.contains("su")) {
                        rb.setTextColor(Color.GREEN);
                    } else {
                        rb.setTextColor(Color.BLUE);
                    }
                    rb.setBackgroundResource(R.drawable.spilihan);
                    rb.setLayoutParams(rgstatus.getLayoutParams());
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isiPesan(pesan2);
                        }
                    });
                    rgstatus.addView(rb);
                } while (c2.moveToNext());
            }
            c2.close();
            db2.close();
        }
        k.close();
        dba.close();
        db.close();
        // If no row matched, the title uses the previous jenis and isiPesan receives an empty
        // message.
        tvjudul.setText("Detail Transaksi " + jenis);
        isiPesan(pesan);
    }

}
