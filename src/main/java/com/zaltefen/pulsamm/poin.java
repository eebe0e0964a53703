/*
 * Shows a points-reward screen that lists reward items and lets the user exchange points for one
 * of them. onCreate binds the views and prints setting.poinReward. onStart then either sends the
 * user to the password screen when the idle limit has passed while setting.masuk is set, or
 * rebuilds the list with loadreward. loadreward parses setting.listpoin and adds one row per
 * entry; tapping a row's points view stores a 'TUKAR POIN' row in the local transaksi table and
 * passes the code and new id to trx.TukarPoin. Views and the context sit in static fields, which
 * is how the static loadreward reaches them; they refer to the latest created instance.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class poin extends AppCompatActivity {

    static LinearLayout lnpoin;
    static TextView tvpoin, tv;
    static Button btkeluar;
    public static Boolean aktif = false;

    static Context con;
    public static Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lpoinreward);

        // loadreward inflates rows with con and fills lnpoin, so it only works after onCreate has
        // set these statics.
        con = this;
        act = this;

        lnpoin = (LinearLayout) findViewById(R.id.lnpoinlist);
        tvpoin = (TextView) findViewById(R.id.tvpoinreward);

        tvpoin.setText("POIN ANDA\n" + setting.poinReward);

        btkeluar = (Button) findViewById(R.id.btpoinKeluar);
        btkeluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // aktif stays true from onStart until onStop, so it reflects whether this screen is
        // started.
        aktif = true;

        // trx.con now points at this screen, and onCreateOptionsMenu builds its loader image with
        // that context.
        trx.con = this;

        // With bataswaktu at its initial 300000 ms, a last interaction at T and a start at
        // T+300001 while masuk is true opens password, closes this screen and skips loadreward.
        if ((System.currentTimeMillis() - setting.tmLogout) > setting.bataswaktu && setting.masuk) {
            Intent i = new Intent(trx.con, password.class);
            startActivity(i);
            finish();
            return;
        } else {
            loadreward();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        aktif = false;
    }

    /**
     * The idle timestamp is refreshed only while still within the limit; once exceeded it stays
     * stale, so the next onStart check still fires.
     */
    public void onUserInteraction() {
        if ((System.currentTimeMillis() - setting.tmLogout) <= setting.bataswaktu) {
            setting.tmLogout = System.currentTimeMillis();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // The loader item is stored in trx.loadertrx, shown as an action with an image, and hidden
        // here; nothing in this class makes it visible.
        trx.loadertrx = menu.add("loader");
        trx.loadertrx.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        ImageView img = new ImageView(trx.con);
        img.setImageResource(R.drawable.loader);
        img.setClickable(true);
        trx.loadertrx.setActionView(img);

        trx.loadertrx.setVisible(false);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clearing lnpoin first keeps repeated onStart calls from stacking duplicate rows. The JSON
     * must hold a "produk" array of objects with "kode", "nama" and "poin"; a parse error or a
     * missing key stops the loop, keeps the rows already added and shows a toast.
     */
    public static void loadreward() {
        lnpoin.removeAllViews();
        JSONObject json;
        try {
            json = new JSONObject(setting.listpoin);
            JSONArray jsonArray = json.getJSONArray("produk");
            for (int i = 0; i < jsonArray.length(); i++) {
                json = jsonArray.getJSONObject(i);
                View v = LayoutInflater.from(con).inflate(R.layout.ldenom, null);
                lnpoin.addView(v);
                TextView tvkode = (TextView) v.findViewById(R.id.tvdenomkode);
                // These final copies are captured by the row's click listener, so each row
                // exchanges its own code, name and points.
                final String kode = json.getString("kode");
                final String nama = json.getString("nama");
                final String poin = json.getString("poin");
                tvkode.setText(kode);
                // tv is a shared static reused for three views per row; after the loop it refers
                // to the last row's points view.
                tv = (TextView) v.findViewById(R.id.tvdenominfo);
                tv.setText(nama);
                tv = (TextView) v.findViewById(R.id.tvdenomharga);
                tv.setText("Tukar Poin:");
                tv = (TextView) v.findViewById(R.id.btdenomharga);
                tv.setText(poin);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new row takes its id from getMaxId. Single quotes are doubled so
                        // each value stays inside its SQL string literal, for example O'K becomes
                        // 'O''K'. The points go into info2 wrapped in brackets. The database is
                        // closed before trx.TukarPoin runs, so the stored row already exists when
                        // that call receives the code and id.
                        DatabaseHandler db = new DatabaseHandler(con);
                        String id = db.getMaxId();
                        db.execQuery("insert or replace into transaksi(id,jenis,nomor,denom,info,info1,info2) values (" +
                                id + ",'TUKAR POIN','" +
                                trx.user.replace("'", "''") + "','" +
                                kode.replace("'", "''") + "'," +
                                "'','" + nama.replace("'", "''") + "','[" +
                                poin.replace("'", "''") + "]')"
                        );
                        db.close();
                        trx.TukarPoin(kode, id);
                    }
                });
            }
        } catch (Exception e) {
            Toast.makeText(con, "gagal parsing : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
