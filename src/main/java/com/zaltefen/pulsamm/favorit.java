/*
 * Favourites list. muat rebuilds the list from the favorit table, filtered by the search text, on
 * each start and each search press. Tapping a row opens Topup for TOPUP rows and ppob otherwise,
 * with extras naming the product, command, number and denomination, and then closes this list.
 * HistoriVoucher reuses the screen and replaces muat.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

// The favourites that dialogDetail's Simpan Favorit saves; a row opens its purchase screen with
// the saved number and denomination.
public class favorit extends AppCompatActivity {
    static Context con;
    static Activity act;
    public static Boolean aktif = false;
    static LinearLayout lnlist;
    static EditText edcari;
    // a jenis and the ppob produk that buys it; any other jenis opens ppob as its own produk
    static String[] jenisfav = {"GOPAY", "GODRIVER", "GRAB", "OVO", "DANA", "SHOPEE", "LINKAJA", "MTIX", "EMONEY", "TAPCASH", "MKIOS.HYBRID"};
    /**
     * Index-aligned with jenisfav: entry x of produkfav names the product for entry x of jenisfav.
     */
    static String[] produkfav = {"GO-PAY Customer", "GO-PAY Driver", "GRAB", "OVO", "DANA", "SHOPEE PAY", "LinkAja", "M-TIX", "MANDIRI E-MONEY/E-TOLL", "BNI TAPCASH", "MKIOS HYBRID"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lmenudlg);
        con = this;
        act = this;
        ((TextView) findViewById(R.id.edmenudlgjudul)).setText("FAVORIT");
        lnlist = (LinearLayout) findViewById(R.id.lnmenudlglist);
        edcari = (EditText) findViewById(R.id.edmenudlgCari);
        findViewById(R.id.btmenudlgCari).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muat();
            }
        });
        findViewById(R.id.btmenudlgBatal).setOnClickListener(new View.OnClickListener() {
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
        // muat runs on every start, so returning to this screen refreshes the list.
        muat();
    }

    @Override
    public void onStop() {
        super.onStop();
        aktif = false;
    }

    // the favourites whose jenis or number contains the filter text (HistoriVoucher lists its own rows here)
    void muat() {
        lnlist.removeAllViews();
        // The trimmed text is wrapped in % for LIKE, so an empty filter matches every row, and a
        // typed % or _ acts as a wildcard.
        String cari = "%" + edcari.getText().toString().trim() + "%";
        DatabaseHandler db = new DatabaseHandler(con);
        Cursor c = db.getReadableDatabase().rawQuery("select jenis,idpel,denom from favorit where jenis like ? or idpel like ? order by jenis,idpel", new String[]{cari, cari});
        while (c.moveToNext()) {
            final String jenis = c.getString(0), idpel = c.getString(1), denom = c.getString(2);
            View item = LayoutInflater.from(con).inflate(R.layout.litemlist, null);
            lnlist.addView(item);
            ((TextView) item.findViewById(R.id.tvitemlistKode)).setText(jenis + "\n" + idpel + "  " + denom);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(con, jenis.equals("TOPUP") ? Topup.class : ppob.class);
                    // For example, OVO is at index 3, so produk becomes "OVO", and GOPAY becomes
                    // "GO-PAY Customer". A jenis not in the list, such as TOPUP, is passed
                    // unchanged.
                    int x = Arrays.asList(jenisfav).indexOf(jenis);
                    i.putExtra("produk", x < 0 ? jenis : produkfav[x]);
                    i.putExtra("perintah", jenis);
                    // Only the Transfer Saldo favourite opens with numerik false.
                    i.putExtra("numerik", !jenis.equals("Transfer Saldo"));
                    i.putExtra("tujuan", idpel);
                    i.putExtra("denom", denom);
                    con.startActivity(i);
                    // act is the static last-created instance, which is this list or a
                    // HistoriVoucher. It closes after starting the purchase screen.
                    act.finish();
                }
            });
        }
        c.close();
        db.close();
    }
}
