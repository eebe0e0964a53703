/*
 * Shows the entries of the "jadwal" array, held as JSON text in sjson, as a list of inflated rows
 * inside a ScrollView, and lets each row be deleted or edited through dialogs. onStart either
 * sends the user to the password screen once the idle limit from setting has passed, or rebuilds
 * the list with no filter; the search button rebuilds it with the typed text. Deleting a row
 * passes its id to trx.HapusJadwal, and saving an edit passes the id and fields to
 * trx.tambahJadwal. The state is static, so loadTabel runs without an instance but needs onCreate
 * to have set con and svhistori first.
 */
package com.zaltefen.pulsamm;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListJadwal extends AppCompatActivity{
    static Button btkeluar, bttambah,btcari;
    static Context con;
    static EditText edcari;
    /**
     * Expected to hold an object of the form {"ok": bool, "jadwal": [...]}; while it is empty,
     * loadTabel only clears the list.
     */
    public static String sjson="";
    public static ScrollView svhistori;
    /**
     * True only between onStart and onStop, so other code can tell whether this screen is showing.
     */
    public static Boolean aktif=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.llistterjadwal);
        // Kept statically so loadTabel, which is static, can inflate views and build dialogs from
        // this activity.
        con=this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        edcari=(EditText)findViewById(R.id.edlistterjadwalCari);
        svhistori=(ScrollView)findViewById(R.id.svlistterjadwal);
        btkeluar=(Button)findViewById(R.id.btlistterjadwalKeluar);
        btkeluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btcari=(Button)findViewById(R.id.btListterjadwalCari);
        btcari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTabel(edcari.getText().toString());
            }
        });
        bttambah=(Button)findViewById(R.id.btlistterjadwalTambah);
        bttambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding an entry leaves this screen in place; onStart rebuilds the list when the
                // user comes back.
                startActivity(new Intent(ListJadwal.con,MenuUtama.class));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        aktif=true;
        // trx.con is set to this activity because the delete dialog and both date pickers below
        // use it as their context.
        trx.con=this;
        // Idle check: when more than setting.bataswaktu ms have passed since the last refresh of
        // setting.tmLogout while setting.masuk is true, the password screen opens and this one
        // closes without loading. Otherwise the list reloads unfiltered, so a previous search is
        // dropped on every return.
        if (System.currentTimeMillis() - setting.tmLogout > setting.bataswaktu && setting.masuk) {
            startActivity(new Intent(trx.con, password.class));
            finish();
        }else {loadTabel("");}

    }
    @Override
    public void onStop() {
        super.onStop();
        aktif=false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==android.R.id.home) { finish(); return true;}
        else return super.onOptionsItemSelected(item);
    }
    @Override
    public void onUserInteraction() {
        // After the limit has passed the timestamp is left stale, so the check in onStart still
        // fires instead of being reset by a late touch.
        if(System.currentTimeMillis() - setting.tmLogout > setting.bataswaktu) return;
        setting.tmLogout = System.currentTimeMillis();
    }

    /**
     * Rebuilds the whole list on each call: old rows are removed, and one llaporan row is added
     * per matching entry under a fresh vertical LinearLayout. Any exception, such as a missing key
     * or invalid JSON, is caught here and ends the build, so rows added before it stay on screen.
     */
    public static void loadTabel(String cari){
        svhistori.removeAllViews();
        if (sjson.equals("")) return;
        LinearLayout lnhist = new LinearLayout(con);
        lnhist.setOrientation(LinearLayout.VERTICAL);
        svhistori.addView(lnhist);

        try{
            JSONObject jobj=new JSONObject(sjson);
            // When "ok" is false, the list stays empty and the notification label is not touched.
            if(jobj.getBoolean("ok")){
                JSONArray jtrxs=jobj.getJSONArray("jadwal");
                // The badge shows the total count of entries before filtering. For example, with 4
                // entries and a search that matches 1, it still reads "4 Jadwal".
                if(Main.tvnotif!=null) {
                    if (jtrxs.length() > 0) {
                        Main.tvnotif.setText(String.valueOf(jtrxs.length()) + " Jadwal");
                        Main.tvnotif.setVisibility(View.VISIBLE);
                    } else {
                        Main.tvnotif.setText("");
                        Main.tvnotif.setVisibility(View.INVISIBLE);
                    }
                }
                for(int i=0;i<jtrxs.length();i++){
                    JSONObject jtrx=jtrxs.getJSONObject(i);
                   // The match is a case-sensitive substring test on the entry's full JSON text,
                   // keys included. Searching "tujuan" therefore matches every entry whose detail
                   // has that key, and an empty string matches all.
                   if (cari.equals("") || jtrx.toString().contains(cari)) {//filtering
                       String sid = jtrx.getString("id");
                       String stgl = jtrx.getString("tgl_proses");
                       String tglakhir = jtrx.getString("tgl_akhir");
                       // A stored end date of 1899-12-30 is shown as "Tanpa Akhir". That text also
                       // becomes the end-date field's initial value in the edit dialog.
                       if (tglakhir.equals("1899-12-30")) tglakhir = "Tanpa Akhir";
                       String sper = jtrx.getString("periode");
                       View vdetail = LayoutInflater.from(con).inflate(R.layout.llaporan, null);
                       lnhist.addView(vdetail);

                       String sjenis = jtrx.getString("jenis");

                       JSONObject jdet = jtrx.getJSONObject("detail");

                       TextView tvken = (TextView) vdetail.findViewById(R.id.tvlapidpel);

                       TextView tvrp = (TextView) vdetail.findViewById(R.id.tvlapdenom);

                       TextView tvstatus = (TextView) vdetail.findViewById(R.id.tvlapstatus);
                       String skon = "",sproduk="",shppel="";
                       // Each jenis reads different detail keys into the three text views and the
                       // values later sent on save. PULSA and GAME leave shppel empty, and an
                       // unlisted jenis leaves all three empty and the views unchanged.
                       if (sjenis.equals("PULSA")) {
                           skon = jdet.getString("tujuan");
                           sproduk = jdet.getString("denom");
                           tvken.setText(jdet.getString("tujuan"));
                           tvrp.setText(jdet.getString("denom"));
                           tvstatus.setText("");
                       } else if (sjenis.equals("PPOB")) {
                           skon = jdet.getString("idpel");
                           sproduk=jdet.getString("produk");
                           shppel=jdet.getString("hppel");
                           tvken.setText(jdet.getString("idpel"));
                           tvrp.setText(jdet.getString("hppel"));
                           tvstatus.setText(jdet.getString("produk"));
                       } else if (sjenis.equals("PLN")) {
                           skon = jdet.getString("idpel");
                           sproduk=jdet.getString("denom");
                           shppel=jdet.getString("hppel");
                           tvken.setText(jdet.getString("idpel"));
                           tvrp.setText(jdet.getString("hppel"));
                           tvstatus.setText(jdet.getString("denom"));
                       } else if (sjenis.equals("GAME")) {
                           skon = jdet.getString("tujuan");
                           sproduk = jdet.getString("produk");
                           tvken.setText(jdet.getString("tujuan"));
                           tvrp.setText("");
                           tvstatus.setText(jdet.getString("produk"));
                       }
                       TextView tvinfo2 = (TextView) vdetail.findViewById(R.id.tvlapinfo2);
                       TextView tvtagihan = (TextView) vdetail.findViewById(R.id.tvlapjenis);
                       tvtagihan.setText(sjenis);
                       ((TextView) vdetail.findViewById(R.id.tvlaptrxid)).setText("id : " + sid);
                       ((TextView) vdetail.findViewById(R.id.tvlapwaktu)).setText("Tgl proses " + stgl + " | periode " + sper);
                       ((TextView) vdetail.findViewById(R.id.tvlapinfo1)).setText("Berakhir : " + tglakhir);
                       tvinfo2.setText("");

                       // Final copies let the listeners below capture this row's values, because
                       // skon, sproduk and shppel are reassigned in the branches above.
                       final String stglproses = stgl;
                       final String stglakhir = tglakhir;
                       final String sjenis2=sjenis;
                       final String stujuan=skon;
                       final String sproduk2=sproduk;
                       final String shppel2=shppel;

                       TextView tvhapus = (TextView) vdetail.findViewById(R.id.btLapdetail);
                       tvhapus.setText("Hapus");
                       tvhapus.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                               // Deletion runs only after the user picks "YA"; "Tidak" just closes
                               // the dialog.
                               new AlertDialog.Builder(trx.con)
                                       .setMessage("Apakah Anda Ingin Menghapus jadwal transaksi dg id " + sid + " ?")
                                       .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialogInterface, int i) {
                                               trx.HapusJadwal(sid);
                                           }
                                       }).setNegativeButton("Tidak", null).show();
                           }
                       });
                       TextView tvedit = (TextView) vdetail.findViewById(R.id.btLapedit);
                       tvedit.setText("Edit");
                       tvedit.setVisibility(View.VISIBLE);
                       tvedit.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                               View vjadwal = LayoutInflater.from(con).inflate(R.layout.itemjadwal, null);
                               final EditText edper = (EditText) vjadwal.findViewById(R.id.editemjadwalperiode);
                               final EditText edtglproses = (EditText) vjadwal.findViewById(R.id.editemjadwaltglproses);
                               final EditText edtglakhir = (EditText) vjadwal.findViewById(R.id.editemjadwaltglakhir);
                               final Spinner cbper = (Spinner) vjadwal.findViewById(R.id.cbitemjadwalperiode);
                               // The spinner index assumes item 0 is the month unit: any period
                               // containing "bulan" selects 0, and anything else selects 1.
                               if (sper.contains("bulan")) cbper.setSelection(0);
                               else cbper.setSelection(1);
                               // Only lowercase letter runs are stripped to leave the number, e.g.
                               // "3bulan" gives "3". Capital letters or other symbols would remain
                               // in the field.
                               edper.setText(sper.replaceAll("[a-z]+", ""));
                               edtglproses.setText(stglproses);
                               edtglproses.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       // The picker opens at today's date, not at the date already
                                       // in the field.
                                       Calendar c = Calendar.getInstance();
                                       int yy = c.get(Calendar.YEAR);
                                       int mm = c.get(Calendar.MONTH);
                                       int dd = c.get(Calendar.DAY_OF_MONTH);
                                       DatePickerDialog dlg = new DatePickerDialog(trx.con, new DatePickerDialog.OnDateSetListener() {
                                           @Override
                                           public void onDateSet(DatePicker datePicker, int tahun, int bulan, int hari) {
                                               String stgl=String.valueOf(tahun) + "-";
                                               // Month from DatePicker is 0-based, so bulan+1 is
                                               // written and padded when below 10, e.g. bulan=8 gives
                                               // "09"; day is padded when 9 or less, giving
                                               // yyyy-MM-dd such as "2024-09-05".
                                               if(bulan<9) stgl+="0"+String.valueOf(bulan+1)+"-";
                                               else stgl+=String.valueOf(bulan+1)+"-";
                                               if(hari<=9) stgl+="0"+String.valueOf(hari);
                                               else stgl+= String.valueOf(hari);
                                               edtglproses.setText(stgl);
                                           }
                                       }, yy,mm, dd);
                                       dlg.show();
                                   }
                               });
                               edtglakhir.setText(stglakhir);
                               edtglakhir.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View view) {
                                       Calendar c = Calendar.getInstance();
                                       int yy = c.get(Calendar.YEAR);
                                       int mm = c.get(Calendar.MONTH);
                                       int dd = c.get(Calendar.DAY_OF_MONTH);
                                       DatePickerDialog dlg = new DatePickerDialog(trx.con, new DatePickerDialog.OnDateSetListener() {
                                           @Override
                                           public void onDateSet(DatePicker datePicker, int tahun, int bulan, int hari) {
                                               String stgl=String.valueOf(tahun) + "-";
                                               // Builds the same zero-padded yyyy-MM-dd text as the
                                               // processing-date picker above.
                                               if(bulan<9) stgl+="0"+String.valueOf(bulan+1)+"-";
                                               else stgl+=String.valueOf(bulan+1)+"-";
                                               if(hari<=9) stgl+="0"+String.valueOf(hari);
                                               else stgl+= String.valueOf(hari);
                                               edtglakhir.setText(stgl);
                                           }
                                       }, yy,mm, dd);
                                       dlg.show();
                                   }
                               });
                               // The dialog is rebuilt on each Edit tap, so its fields always
                               // start from this row's values rather than from unsaved edits made
                               // earlier.
                               new AlertDialog.Builder(con).setView(vjadwal).setTitle("Edit jadwal id " + sid)
                                       .setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialogInterface, int i) {
                                               String stgl=edtglakhir.getText().toString().trim();
                                               trx.tambahJadwal(sid,sjenis2,stujuan,sproduk2,shppel2, edper.getText().toString().trim() + cbper.getSelectedItem().toString(), edtglproses.getText().toString().trim(),stgl);
                                           }
                                       }).setNegativeButton("Batal", null).show();
                           }
                       });
                   }
                }
            }
        }catch (Exception e){}
    }
}
