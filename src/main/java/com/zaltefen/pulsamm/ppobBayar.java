/*
 * Shows a PPOB payment for confirmation and then starts it. onCreate reads respon, hppel and idpel
 * from the intent extras, walks the keys of the respon JSON to pick out trx_id, bill_id, tagihan,
 * harga and produk, lists the other fields as text, and shows the result in tvinfo. The pay button
 * either opens the password screen when the idle limit has passed, or stores a transaksi row and
 * calls trx.PLNTokenBayar for products containing "PLN." or trx.getPPOBBayar for the rest. Either
 * way it then finishes the screen. Parsed values live in static fields that each onCreate resets,
 * so the button uses what the latest creation parsed.
 */
package com.zaltefen.pulsamm;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class ppobBayar extends AppCompatActivity {

    public static TextView tvinfo;
    public static Button btbayar, btbatal;
    static LinearLayout lninfo;
    public static Boolean aktif = false;
    static Context con;

    private static String respon = null, harga = "", hppel = "";
    private static String jenis, tagihan, billid, trxid, idpel;
    private static ActionBar actionbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.lppobbayar);

        con = this;

        Bundle extras = getIntent().getExtras();
        respon = extras.getString("respon");
        hppel = extras.getString("hppel");
        idpel = extras.getString("idpel");
        // jenis and harga are reset to "" and tagihan, billid and trxid to null, so values from an
        // earlier payment don't carry over; tagihan left null later suppresses the HARGA and
        // TAGIHAN lines.
        jenis = harga = "";
        tagihan = billid = trxid = null;

        String cstr = "";

        actionbar = getSupportActionBar();

        lninfo = (LinearLayout) findViewById(R.id.lnPPOBbayarinfo);
        tvinfo = (TextView) findViewById(R.id.tvPPOBBayarinfo);

        if (respon != null) {

            try {

                JSONObject json = new JSONObject(respon);

                String kolom = "";

                for (int i = 0; i < json.length(); i++) {
                    // Each key is taken by index from names(), and the if-chain below sorts it
                    // into a field or into the display text.
                    kolom = json.names().getString(i);
                    if (kolom.equals("trx_id")) {
                        trxid = json.getString("trx_id");
                    } else if (kolom.equals("bill_id")) {
                        billid = json.getString("bill_id");
                    } else if (kolom.equals("tagihan")) {
                        try {
                            // A numeric value, or a string getDouble can parse, is formatted
                            // through Enkrip.toCurencyConvert; otherwise the raw string is kept as
                            // it is.
                            tagihan = Enkrip.toCurencyConvert(json.getDouble("tagihan"));
                        } catch (Exception ex) {
                            tagihan = json.getString("tagihan");
                        }
                    } else if (kolom.equals("harga")) {
                        try {
                            harga = Enkrip.toCurencyConvert(json.getDouble("harga"));
                        } catch (Exception ex) {
                            harga = json.getString("harga");
                        }
                    } else if (kolom.equals("produk")) {
                        jenis = json.getString("produk");
                        actionbar.setTitle("PPOB " + jenis);
                        // The produk line is prepended rather than appended, so it heads the text
                        // wherever the key occurs, and it also sets the action bar title.
                        cstr = kolom.toUpperCase() + "  : " + jenis + "\n" + cstr;
                    } else if (!kolom.equals("ok") && !kolom.equals("status")) {
                        cstr = cstr + kolom.toUpperCase() + "  : " + json.getString(kolom) + "\n";
                    }

                }

                // HARGA and TAGIHAN are added only when a tagihan key was present; harga then
                // shows "" if it had no key.
                if (tagihan != null) {
                    cstr = cstr + "HARGA  : " + harga + "\nTAGIHAN  : " + tagihan;
                }

                tvinfo.setText(cstr);

            } catch (Exception ex) {
                Toast.makeText(con, "gagal parsing : " + ex.getMessage(), Toast.LENGTH_LONG).show();
                // If parsing fails, the raw respon text is shown instead of the formatted fields.
                tvinfo.setText(respon);
            }
        }

        btbayar = (Button) findViewById(R.id.btPPOBbayarbayar);
        btbayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The idle check is repeated at click time because the screen may stay open past
                // the limit; when it has expired, nothing is stored, and the finish below still
                // closes the screen.
                if ((System.currentTimeMillis() - setting.tmLogout) > setting.bataswaktu && setting.masuk) {
                    Intent i = new Intent(trx.con, password.class);
                    startActivity(i);
                } else {
                    // The first handler is used only to fetch the next id and is closed; a second
                    // one supplies the writable database for the insert.
                    DatabaseHandler db = new DatabaseHandler(con);
                    String id = db.getMaxId();
                    db.close();
                    db = new DatabaseHandler(con);
                    SQLiteDatabase sq = db.getWritableDatabase();
                    String str = respon.replace("'", "''");
                    // PLN products store idpel as nomor and hppel as denom with empty info. Other
                    // products store bill_id and trx_id (SQL null when absent) and the full quoted
                    // respon in info.
                    if (jenis.contains("PLN.")) {
                        sq.execSQL("insert or replace into transaksi(id,jenis,nomor,denom,info) values(" +
                                id + "," +
                                "'" + jenis.replace("'", "''") + "'," +
                                "'" + idpel.replace("'", "''") + "'," +
                                "'" + hppel.replace("'", "''") + "','')");

                        trx.PLNTokenBayar(id, idpel, jenis, hppel);

                    } else {
                        sq.execSQL("insert or replace into transaksi(id,jenis,nomor,denom,trx_id,info) values(" +
                                id + "," +
                                "'" + jenis.replace("'", "''") + "'," +
                                "'" + idpel.replace("'", "''") + "'," +
                                (billid == null ? "null" : "'" + billid.replace("'", "''") + "'") + "," +
                                (trxid == null ? "null" : "'" + trxid.replace("'", "''") + "'") + "," +
                                "'" + str + "')");

                        trx.getPPOBBayar(id, billid, trxid);
                    }

                    // Both the database and its handler are closed before finish; the trx calls
                    // above have already been started.
                    sq.close();
                    db.close();
                }

                finish();

            }
        });

        btbatal = (Button) findViewById(R.id.btPPOBbayarkeluar);
        btbatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        aktif = true;

        trx.con = this;

        // Same idle check as at click time, applied each time the screen starts, so an expired
        // session never reaches the pay button.
        if ((System.currentTimeMillis() - setting.tmLogout) > setting.bataswaktu && setting.masuk) {
            Intent i = new Intent(trx.con, password.class);
            startActivity(i);
            finish();
            return;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        aktif = false;
    }

    public void onUserInteraction() {
        // Refreshes the idle timestamp only within the limit, matching the check in onStart.
        if ((System.currentTimeMillis() - setting.tmLogout) <= setting.bataswaktu) {
            setting.tmLogout = System.currentTimeMillis();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // This screen stores its loader in trx.loader, not in trx.loadertrx as the points screen
        // does, and hides it at first.
        trx.loader = menu.add("loader");
        trx.loader.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        ImageView img = new ImageView(trx.con);
        img.setImageResource(R.drawable.loader);
        img.setClickable(true);
        trx.loader.setActionView(img);

        trx.loader.setVisible(false);

        return true;
    }
}
