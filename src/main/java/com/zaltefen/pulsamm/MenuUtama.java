/*
 * Offers a fixed menu of product categories, narrowed by a search box, and opens the screen or
 * list that matches the chosen category. Each choice first sets setting.trxterjadwal to true and
 * then closes this menu. Some categories go straight to Topup or ppob with intent extras, some
 * call a trx list method, and the rest are looked up by jenis in the local produk table and passed
 * to menudlg as two parallel arrays.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class MenuUtama extends AppCompatActivity {
    public static TextView edjudul,btcari;
    private LinearLayout lnlist,lnpesan;
    public static EditText edcari;
    public static Button btbatal;
    /**
     * True only between onStart and onStop.
     */
    public static Boolean aktif=false;
    private Context con;
    public ActionBar actionBar;
    public static Activity act;
    /**
     * Every category icon gets this layout: a width of 60 px and the full height of its row.
     */
    static LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(60,LinearLayout.LayoutParams.MATCH_PARENT);
    static LinearLayout.LayoutParams lpmaxwidth=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * The display labels double as the keys for both the icon choice and the click action in
     * carilist, so renaming an entry here means updating the matching equals checks as well.
     */
    static CharSequence[] produk={"PULSA","PLN TAGIHAN","PLN TOKEN","TELKOM & PASCABAYAR","PDAM","E-WALLET","TV KABEL","MULTIFINANCE","VOUCHER FISIK","GAME","BPJS KESEHATAN","GAS NEGARA","ASURANSI","INTERNET","KARTU KREDIT"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lmenudlg);
        con=this;
        act=this;

        edjudul=(TextView)findViewById(R.id.edmenudlgjudul);
        lnlist=(LinearLayout)findViewById(R.id.lnmenudlglist);
        lnpesan=(LinearLayout)findViewById(R.id.lnmenudlgpesan);
        edcari=(EditText)findViewById(R.id.edmenudlgCari);
        btbatal=(Button)findViewById(R.id.btmenudlgBatal);
        btcari=(TextView) findViewById(R.id.btmenudlgCari);
        carilist("");
        btcari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carilist(edcari.getText().toString());
            }
        });
        edjudul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btbatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Called after the view is set up so the keyboard is hidden when the menu first appears,
        // even though the search box exists.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edcari.getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        aktif=true;
    }
    @Override
    public void onStop() {
        super.onStop();
        aktif=false;
    }

    /**
     * Rebuilds the menu from produk in array order, keeping a label when it contains the search
     * text in upper case. For example, "pln" becomes "PLN" and keeps PLN TAGIHAN and PLN TOKEN,
     * while an empty string keeps all 15.
     */
    private void carilist(String cari){
        lnlist.removeAllViews();
        for(int tproduk=0;tproduk<produk.length;tproduk++){
            final String sperintah = produk[tproduk].toString();
            if(sperintah.contains(cari.toUpperCase())){
                View vitemlist = LayoutInflater.from(con).inflate(R.layout.litemlist, null);
                lnlist.addView(vitemlist);
                ((TextView) vitemlist.findViewById(R.id.tvitemlistKode)).setText(sperintah);
                ImageView img = (ImageView) vitemlist.findViewById(R.id.imgitemlist);
                if (sperintah.equals("PULSA")) {
                    img.setImageResource(R.drawable.pulsa);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("PLN TAGIHAN")) {
                    img.setImageResource(R.drawable.pln2);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("PLN TOKEN")) {
                    img.setImageResource(R.drawable.plntoken);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("TELKOM & PASCABAYAR")) {
                    img.setImageResource(R.drawable.telkom);
                    img.setLayoutParams(lp);
                } else if (sperintah.contains("PDAM")) {
                    img.setImageResource(R.drawable.pdam);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("E-WALLET")) {
                    img.setImageResource(R.drawable.gopay);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("TV KABEL")) {
                    img.setImageResource(R.drawable.tv);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("BPJS KESEHATAN")) {
                    img.setImageResource(R.drawable.bpjs);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("GAS NEGARA")) {
                    img.setImageResource(R.drawable.gas);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("MULTIFINANCE")) {
                    img.setImageResource(R.drawable.multifinance);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("VOUCHER FISIK")) {
                    // VOUCHER FISIK and KARTU KREDIT share the same drawable.
                    img.setImageResource(R.drawable.kredit);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("GAME")) {
                    img.setImageResource(R.drawable.game);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("ASURANSI")) {
                    img.setImageResource(R.drawable.asuransi);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("INTERNET")) {
                    img.setImageResource(R.drawable.internet);
                    img.setLayoutParams(lp);
                } else if (sperintah.equals("KARTU KREDIT")) {
                    img.setImageResource(R.drawable.kredit);
                    img.setLayoutParams(lp);
                }
                vitemlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is set before every branch, including those that open nothing.
                        setting.trxterjadwal=true;
                        if (sperintah.equals("PULSA")) {
                            startActivity(new Intent(con, Topup.class));
                        } else if (sperintah.equals("PLN TAGIHAN")) {
                            // ppob receives the shown label as "produk", a command code as
                            // "perintah", and numerik=true on each of its four paths.
                            Intent i = new Intent();
                            i.setClass(con, ppob.class);
                            i.putExtra("produk", sperintah);
                            i.putExtra("perintah", "PLN");
                            i.putExtra("numerik", true);
                            startActivity(i);
                        } else if (sperintah.equals("PLN TOKEN")) {
                            Intent i = new Intent();
                            i.setClass(con, ppob.class);
                            i.putExtra("produk", sperintah);
                            i.putExtra("perintah", "PLN TOKEN");
                            i.putExtra("numerik", true);
                            startActivity(i);
                        } else if (sperintah.equals("TELKOM & PASCABAYAR")) {
                            menudialogjenis("pulsa pascabayar");
                        } else if (sperintah.contains("PDAM")) {
                            trx.getListPDAM();
                        } else if (sperintah.equals("E-WALLET")) {
                            // spro and sper are paired by index, so the label at position n is
                            // sent with the code at position n; both arrays must stay the same
                            // length and in the same order.
                            CharSequence[] spro={"GO-PAY Customer","GO-PAY Driver","GRAB","OVO","DANA","LinkAja","M-TIX","MANDIRI E-MONEY/E-TOLL","BNI TAPCASH"};
                            CharSequence[] sper={"GOPAY","GODRIVER","GRAB","OVO","DANA","LINK","MTIX","EMONEY","TAPCASH"};
                            Intent i = new Intent();
                            i.setClass(con, menudlg.class);
                            i.putExtra("perintah", sper);
                            i.putExtra("produk", spro);
                            i.putExtra("jenis", "ewallet");
                            startActivity(i);
                        } else if (sperintah.equals("TV KABEL")) {
                            menudialogjenis("tv kabel");
                        } else if (sperintah.equals("BPJS KESEHATAN")) {
                            Intent i = new Intent();
                            i.setClass(con, ppob.class);
                            i.putExtra("produk", sperintah);
                            i.putExtra("perintah", "BPJS");
                            i.putExtra("numerik", true);
                            startActivity(i);
                        } else if (sperintah.equals("GAS NEGARA")) {
                            Intent i = new Intent();
                            i.setClass(con, ppob.class);
                            i.putExtra("produk", sperintah);
                            i.putExtra("perintah", "PGN");
                            i.putExtra("numerik", true);
                            startActivity(i);
                        } else if (sperintah.equals("MULTIFINANCE")) {
                            menudialogjenis("multifinance");
                        } else if (sperintah.equals("VOUCHER FISIK")) {
                            trx.getListFisik();
                        } else if (sperintah.equals("GAME")) {
                            trx.getListGame();
                        } else if (sperintah.equals("ASURANSI")) {
                            menudialogjenis("asuransi");
                        } else if (sperintah.equals("INTERNET")) {
                            menudialogjenis("internet");
                        } else if (sperintah.equals("KARTU KREDIT")) {
                            menudialogjenis("kredit");
                        }
                        // The menu closes after any choice, even when menudialogjenis finds no
                        // rows and starts nothing.
                        finish();
                    }
                });
            }
        }

    }

    /**
     * Reads the nama and perintah columns of produk rows whose jenis equals sjenis, with the
     * largest jml first, into two parallel arrays and opens menudlg with them. When there are no
     * rows, the arrays stay null and nothing is started.
     */
    public void menudialogjenis(String sjenis){
        String[] sproduk=null,sperintah=null;
        DatabaseHandler dbase = new DatabaseHandler(con);
        SQLiteDatabase db;
        Cursor cursor;
        db = dbase.getWritableDatabase();
        String sql = "select nama,perintah from produk where jenis =? order by jml desc";
        cursor = db.rawQuery(sql, new String[]{sjenis});
        int i = 0;
        if (cursor.moveToFirst()) {
            // The arrays are sized from the cursor count only after moveToFirst succeeds, so every
            // index filled in the loop fits.
            sproduk = new String[cursor.getCount()];
            sperintah = new String[cursor.getCount()];
            do {
                sproduk[i] = cursor.getString(0);
                sperintah[i] = cursor.getString(1);
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        dbase.close();
        if(sperintah!=null && sperintah.length>0) {
            Intent i2 = new Intent();
            i2.setClass(con, menudlg.class);
            // The casts make putExtra store these as CharSequence arrays, the same extra type the
            // E-WALLET path sends to menudlg.
            i2.putExtra("perintah", (CharSequence[]) sperintah);
            i2.putExtra("produk", (CharSequence[]) sproduk);
            i2.putExtra("jenis", sjenis);
            startActivity(i2);
        }
    }
}
