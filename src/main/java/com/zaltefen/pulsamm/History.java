/*
 * Shows the local transaction table as a scrollable list, filtered by a date range and a search
 * text, and lets the user re-check pending rows, open a detail screen or delete older rows.
 * onCreate wires the widgets and fills both date fields; onStart checks the login timeout and then
 * calls loadTabel. loadTabel runs the current static query and builds one row view per record,
 * giving each row a button chosen by its status. The search button rewrites query and reloads, and
 * the two delete menu actions run a delete and then reload. State is kept in static fields, so
 * loadTabel only works after onCreate has set con and svhistori.
 */
package com.zaltefen.pulsamm;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class History extends AppCompatActivity {

    public static ScrollView svhistori;
    static EditText edcari,edwkt1,edwkt2;
    static Button btcari,btkeluar;
    static Context con;
    static String denom,idtrx,tujuan;
    /**
     * True between onStart and onStop; the delete dialog checks it before redrawing the list.
     */
    public static Boolean aktif = false;
    /**
     * Decides whether onStart asks trx to check all pending rows; it comes from the "cek" extra
     * and is true when that extra is absent.
     */
    private static Boolean cektrx=true;
    /**
     * Because query is static and only reset by a search, a search stays in effect on later
     * openings of this screen, even though the date fields are refilled with their defaults.
     * loadTabel reads columns by position, so any replacement query must keep this column order.
     */
    public static String query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi order by waktu desc limit 500";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.lhistory);
        // The static loadTabel and every listener below reach the activity through con.
        con=this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras() is null when the activity starts without extras; the resulting exception is
        // caught and the check defaults to on.
        try{cektrx=getIntent().getExtras().getBoolean("cek");}catch (Exception er) {cektrx=true;}
        edcari=(EditText)findViewById(R.id.edHistoryCari);
        edwkt1=(EditText)findViewById(R.id.edhistorywkt1);
        edwkt2=(EditText)findViewById(R.id.edhistorywkt2);
        svhistori=(ScrollView)findViewById(R.id.svHistory);
        Calendar cal=Calendar.getInstance();
        int y=cal.get(Calendar.YEAR);
        int m=cal.get(Calendar.MONTH);
        int d=cal.get(Calendar.DATE);
        String ymwkt="";
        // Calendar months are zero-based, so an index below 9 means months 1 to 9 and gets a
        // leading zero: index 2 gives "-03-", index 10 gives "-11-".
        if(m<9){ymwkt=String.valueOf(y)+"-"+"0"+String.valueOf(m+1)+"-";}
        else{ymwkt=String.valueOf(y)+"-"+String.valueOf(m+1)+"-";}
        // The start field defaults to day 01 of the current month and the end field to today, so
        // the default range covers the month so far.
        edwkt1.setText(ymwkt+"01");
        String wkt2="";
        // Days up to 9 are padded, so day 5 becomes "05" and the text matches the yyyy-MM-dd form
        // the search query appends a time to.
        if(d<=9){wkt2=ymwkt+"0"+String.valueOf(d);}
        else{wkt2=ymwkt+String.valueOf(d);}
        edwkt2.setText(wkt2);

        edwkt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal=Calendar.getInstance();
                int y=cal.get(Calendar.YEAR);
                int m=cal.get(Calendar.MONTH);
                int d=cal.get(Calendar.DATE);
                // The picker always opens on today rather than on the date already in the field;
                // the picked date is padded the same way as in onCreate.
                new DatePickerDialog(con, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        String ymwkt="";
                        if(monthOfYear<9){ymwkt=String.valueOf(year)+"-"+"0"+String.valueOf(monthOfYear+1)+"-";}
                        else{ymwkt=String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-";}
                        String wkt2="";
                        if(dayOfMonth<=9){wkt2=ymwkt+"0"+String.valueOf(dayOfMonth);}
                        else{wkt2=ymwkt+String.valueOf(dayOfMonth);}
                        edwkt1.setText(wkt2);
                    }
                },y,m,d).show();
            }
        });

        edwkt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal=Calendar.getInstance();
                int y=cal.get(Calendar.YEAR);
                int m=cal.get(Calendar.MONTH);
                int d=cal.get(Calendar.DATE);
                // Same as the start-date picker, but writes into the end field.
                new DatePickerDialog(con, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        String ymwkt="";
                        if(monthOfYear<9){ymwkt=String.valueOf(year)+"-"+"0"+String.valueOf(monthOfYear+1)+"-";}
                        else{ymwkt=String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-";}
                        String wkt2="";
                        if(dayOfMonth<=9){wkt2=ymwkt+"0"+String.valueOf(dayOfMonth);}
                        else{wkt2=ymwkt+String.valueOf(dayOfMonth);}
                        edwkt2.setText(wkt2);
                    }
                },y,m,d).show();
            }
        });
        btkeluar=(Button)findViewById(R.id.btHistoryKeluar);
        btkeluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });
        btcari=(Button)findViewById(R.id.btHistoryCari);
        btcari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tanda kutip digandakan agar input tidak bisa mengubah query SQL
                query="select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where waktu between '"+edwkt1.getText().toString().trim().replace("'","''")+" 00:00:00' and '"+
                edwkt2.getText().toString().trim().replace("'","''")+" 23:59:59' and (nomor like '%"+edcari.getText().toString().trim().replace("'","''")+"%' or jenis like '%"+edcari.getText().toString().trim().replace("'","''")+"%') order by waktu desc limit 1000";
                // The new query keeps rows from 00:00:00 of the first date to 23:59:59 of the
                // second whose nomor or jenis contains the search text. An empty search gives
                // '%%', which matches any non-null value. The row limit rises from 500 to 1000.
                loadTabel();
            }
        });
    }
    @Override
    public void onStart(){
        super.onStart();
        aktif=true;
        // Points the shared trx.con at this activity, which is used below for the password intent
        // and the loader icon.
        trx.con=this;
        //cek logout aplikasi
        if (((System.currentTimeMillis()-setting.tmLogout) > setting.bataswaktu)&&(setting.masuk)){ //jika sudah masuk dan timeout password = on
            startActivity(new Intent(trx.con,password.class));
            finish();
        }
        else {
            if(cektrx){trx.cekSemuaPending();}
            loadTabel();
        }
    }
    @Override
    public void onStop(){
        super.onStop();
        aktif=false;
    }
    @Override
    public void onUserInteraction()
    {
        // The timestamp is only refreshed while still inside the limit, so a touch after expiry
        // does not revive the session; the next onStart or menu tap sends the user to the password
        // screen.
        if ((System.currentTimeMillis()-setting.tmLogout) <= setting.bataswaktu){ //perbarui waktu aktivitas selama belum timeout
            setting.tmLogout = System.currentTimeMillis();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnhistori, menu);
        // A hidden menu item with a loader image is kept in the shared trx.loader field; this
        // method only creates it and never makes it visible.
        trx.loader = menu.add("loader"); //Adding an item to the menu
        trx.loader.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ImageView loadericon = new ImageView(trx.con);
        loadericon.setImageResource(R.drawable.loader);
        loadericon.setClickable(true);
        trx.loader.setActionView(loadericon);
        trx.loader.setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Repeats the onStart timeout check so menu actions cannot run on an expired session.
        if (((System.currentTimeMillis()-setting.tmLogout) > setting.bataswaktu)&&(setting.masuk)){ //jika sudah masuk dan timeout password = on
            startActivity(new Intent(trx.con,password.class));
            finish();
        }
        else {
            if (id == android.R.id.home) {
                finish();
            }
            if (id == R.id.mnHisthapuswaktu) {
                Calendar cal=Calendar.getInstance();
                int y=cal.get(Calendar.YEAR);
                int m=cal.get(Calendar.MONTH);
                int d=cal.get(Calendar.DATE);
                final DatePicker dp=new DatePicker(this);
                dp.init(y, m, d, null);
                // Hides the calendar part of the picker, leaving only the date fields; the call is
                // guarded because it needs API level HONEYCOMB.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){dp.setCalendarViewShown(false);}
                new AlertDialog.Builder(this)
                    .setTitle("Hapus transaksi sebelum tanggal:")
                    .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String ymd="";
                            String ymwkt="";
                            if(dp.getMonth()<9){ymwkt=String.valueOf(dp.getYear())+"-"+"0"+String.valueOf(dp.getMonth()+1)+"-";}
                            else{ymwkt=String.valueOf(dp.getYear())+"-"+String.valueOf(dp.getMonth()+1)+"-";}
                            if(dp.getDayOfMonth()<=9){ymd=ymwkt+"0"+String.valueOf(dp.getDayOfMonth());}
                            else{ymd=ymwkt+String.valueOf(dp.getDayOfMonth());}
                            DatabaseHandler dbh=new DatabaseHandler(History.con);
                                // waktu is compared as text. A stored value like "date 10:00:00"
                                // sorts after the bare chosen date, so rows on the chosen day
                                // itself are kept and only earlier days go. The second condition
                                // also keeps every row from the last 73 hours, whatever date was
                                // picked.
                                dbh.execQuery("delete from transaksi where waktu<='"+ymd+"' and waktu<datetime('now','localtime','-73 hours')");
                                dbh.close();
                            // The message is shown whatever number of rows the delete removed.
                            Toast.makeText(History.con,"Hapus data transaksi sebelum tgl "+ymd+" sukses",Toast.LENGTH_LONG).show();
                            loadTabel();
                        }
                    })
                    .setNegativeButton("Batal", null)
                    .setView(dp)
                    .show();
                return true;
            }
            if (id == R.id.mnHistHapusTrx) {
                new AlertDialog.Builder(con)
                    .setMessage("Apakah anda ingin menghapus semua data transaksi ?")
                    .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DatabaseHandler dbh=new DatabaseHandler(con);
                            SQLiteDatabase db = dbh.getWritableDatabase();
                            // Only rows older than 73 hours are removed, so the most recent rows
                            // stay.
                            db.execSQL("delete from transaksi where waktu<datetime('now','localtime','-73 hours')");
                            db.close();
                            dbh.close();
                            // The list is redrawn only if the screen is still started, since
                            // loadTabel touches the static views.
                            if(aktif){loadTabel();}
                        }
                    })
                    .setNegativeButton("Tidak", null)
                    .show();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Rebuilds the list from scratch with the static query; con and svhistori must already be set
     * by onCreate.
     */
    public static void loadTabel(){
        // Old rows are removed first, so each call shows only the current result and never
        // appends.
        svhistori.removeAllViews();
        LinearLayout lly=new LinearLayout(con);
        lly.setOrientation(LinearLayout.VERTICAL);
        svhistori.addView(lly);
        DatabaseHandler dbh=new DatabaseHandler(con);
        SQLiteDatabase db = dbh.getWritableDatabase();
        Cursor csr=db.rawQuery(query,null);
        if(csr.moveToFirst()){
            String kolom[]=csr.getColumnNames();
            // Starts at -100 and ends as the index of the last column, after the first, whose name
            // contains "status"; with the queries here that is index 4.
            int posstat=-100;
            for (int a=1;a<kolom.length;a++){
                if(kolom[a].contains("status")){posstat=a;}
            }
            // Columns are read by position: 0 id, 1 jenis, 2 nomor, 3 denom, 5 trx_id, 6 waktu, 7
            // info1, 8 info2.
            do{
                View vw=LayoutInflater.from(con).inflate(R.layout.llaporan, null);
                lly.addView(vw);
                ((TextView) vw.findViewById(R.id.tvlapjenis)).setText(csr.getString(1));
                ((TextView) vw.findViewById(R.id.tvlapidpel)).setText(csr.getString(2));
                TextView tvdenom=(TextView) vw.findViewById(R.id.tvlapdenom);
                // Only "Transfer Saldo" rows get thousands separators on denom; if formatting
                // throws, the raw text is shown.
                if(csr.getString(1).equals("Transfer Saldo")){
                    String dnm=csr.getString(3);
                    try{dnm=SparateThousands.getDecimalFormattedString(csr.getString(3));}catch(Exception er){dnm=csr.getString(3);}
                    tvdenom.setText(dnm);
                }
                else{tvdenom.setText(csr.getString(3));}
                // Final so that each row's listeners keep their own id.
                final String sid=csr.getString(0);
                TextView dttrx=(TextView) vw.findViewById(R.id.tvlaptrxid);
                // A null or blank trx_id shows only the local id; otherwise both are shown.
                if(csr.getString(5)!=null){
                    if(csr.getString(5).trim().equals("")){
                        dttrx.setText("id:"+sid);
                    }
                    else{
                        dttrx.setText("id:"+sid+" trx_id:"+csr.getString(5));
                    }
                }
                else{
                    dttrx.setText("id:"+sid);
                }
                ((TextView) vw.findViewById(R.id.tvlapwaktu)).setText(csr.getString(6));
                ((TextView) vw.findViewById(R.id.tvlapinfo1)).setText(csr.getString(7));
                ((TextView) vw.findViewById(R.id.tvlapinfo2)).setText(csr.getString(8));
                TextView bt=(TextView) vw.findViewById(R.id.btLapdetail);
                TextView kstat=((TextView)vw.findViewById(R.id.tvlapstatus));
                kstat.setText(csr.getString(posstat));
                // Status is trimmed and lower-cased before comparing, so case and surrounding
                // spaces don't change which button a row gets.
                if(csr.getString(posstat).trim().toLowerCase().equals("pending")){
                    kstat.setTextColor(Color.parseColor("#428BCA"));
                    bt.setText("  CEK  ");
                    bt.setBackgroundResource(R.drawable.stabelbiru);
                    bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatabaseHandler dbh=new DatabaseHandler(con);
                        SQLiteDatabase db = dbh.getWritableDatabase();
                        // The row is read again by id, because its status or trx_id may have
                        // changed since the list was built. The sixth column is the row's age in
                        // seconds: local now minus waktu.
                        Cursor csr=db.rawQuery("select jenis,nomor,denom,trx_id,id,cast(strftime('%s','now','localtime') as int)-cast(strftime('%s',waktu) as int)  from transaksi where id="+sid,null);
                        if(csr.moveToFirst()){
                            // With no trx_id, the age picks the check mode. For example, 5000 is
                            // within 10800 seconds (3 hours) and checks with ""; 20000 is within
                            // 252000 (70 hours) and checks with "-1"; anything larger opens the
                            // detail screen instead.
                            int selisih=csr.getInt(5);
                            String trxid=csr.getString(3);
                            if(trxid==null){trxid="";}
                            if(trxid.equals("")){
                                // An age below -10 means waktu is more than ten seconds in the
                                // future, so the phone clock is taken to be off and no check is
                                // sent.
                                if(selisih < -10){
                                    Toast.makeText(con,"Cocokan jam di hp anda",Toast.LENGTH_SHORT).show();
                                    // The early return skips the closing calls at the end, so the
                                    // cursor and database are closed here.
                                    csr.close(); db.close(); dbh.close();
                                    return;
                                }
                                else if(selisih <= 10800){
                                    trx.CekTrx(csr.getString(4),csr.getString(0), csr.getString(1), csr.getString(2), "");
                                    Toast.makeText(con,"CEK TRANSAKSI "+csr.getString(0)+" "+csr.getString(1),Toast.LENGTH_LONG).show();
                                }
                                else if(selisih <= 252000){ //70jam perbedaan wkt
                                    trx.CekTrx(csr.getString(4), csr.getString(0), csr.getString(1), csr.getString(2), "-1");
                                    Toast.makeText(con,"CEK TRANSAKSI "+ csr.getString(0) + " " + csr.getString(1), Toast.LENGTH_LONG).show();
                                }
                                else{
                                    // Past 70 hours no check is sent; the detail screen opens with
                                    // this row's id.
                                    Toast.makeText(con,"Anda tidak bisa cek transaksi lebih dari 70 jam, silahkan hubungi cs",Toast.LENGTH_LONG).show();
                                    Intent i=new Intent();
                                    i.setClass(con, dialogDetail.class);
                                    i.putExtra("sid", sid);
                                    con.startActivity(i);
                                }
                            }
                            else if (selisih < -10) {csr.close(); db.close(); dbh.close(); return;}
                            else if (selisih > 259200+1) {csr.close(); db.close(); dbh.close(); return;}//jika trx id tidak kosong, maka hanya bisa cek 72 jam
                            else  {
                                Toast.makeText(con, "CEK TRANSAKSI " + csr.getString(0) + " " + csr.getString(1), Toast.LENGTH_LONG).show();
                                // Rows that pass both bounds are checked with their stored trx_id.
                                trx.CekTrx(csr.getString(4), csr.getString(0), csr.getString(1), csr.getString(2), trxid);
                            }
                        }
                        csr.close();
                        db.close();
                        dbh.close();
                    }
                    });
                }
                else if (csr.getString(posstat).trim().toLowerCase().equals("inquiry")){
                    // "inquiry" rows get the pending color and open the detail screen.
                    kstat.setTextColor(Color.parseColor("#428BCA"));
                    bt.setText("inquiry");
                    bt.setBackgroundResource(R.drawable.stabelbiru);
                    bt.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             Intent i=new Intent();
                             i.setClass(History.con, dialogDetail.class);
                             i.putExtra("sid", sid);
                             History.con.startActivity(i);
                         }
                         });
                }
                else if (csr.getString(posstat).trim().toLowerCase().equals("inquiry.")){
                    // "inquiry." with a trailing dot is a separate status; its button only shows a
                    // wait message.
                    kstat.setTextColor(Color.parseColor("#428BCA"));
                    bt.setText("tunggu\ninquiry");
                    bt.setBackgroundResource(R.drawable.stabelbiru);
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(trx.con,"tunggu inquiry selesai",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else if (csr.getString(posstat).trim().toLowerCase().equals("hub. cs")){
                    // "hub. cs" rows open the same detail screen, under a "Ganti Status" label.
                    kstat.setTextColor(Color.parseColor("#428BCA"));
                    bt.setText("Ganti\nStatus");
                    bt.setBackgroundResource(R.drawable.stabelbiru);
                    bt.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           Intent i=new Intent();
                           i.setClass(History.con, dialogDetail.class);
                           i.putExtra("sid", sid);
                           History.con.startActivity(i);
                       }
                   });
                }
                else{
                    // Every other status gets a detail button; only "gagal" gets the stabelmerah
                    // background and its own color, and every other status gets stabelijo.
                    bt.setText(" detail ");
                    if(csr.getString(posstat).trim().toLowerCase().equals("gagal")){
                        bt.setBackgroundResource(R.drawable.stabelmerah);
                        kstat.setTextColor(Color.parseColor("#D9534F"));
                    }
                    else{
                        bt.setBackgroundResource(R.drawable.stabelijo);
                        kstat.setTextColor(Color.parseColor("#5cb85c"));
                    }
                    bt.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           Intent i=new Intent();
                           i.setClass(History.con, dialogDetail.class);
                           i.putExtra("sid", sid);
                           History.con.startActivity(i);
                       }
                   });
                }
                // Long press opens the detail screen for every row, whatever its status, including
                // pending rows whose tap runs a check instead.
                bt.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent i=new Intent();
                        i.setClass(History.con, dialogDetail.class);
                        i.putExtra("sid", sid);
                        History.con.startActivity(i);
                        return true;
                    }
                });
            }while(csr.moveToNext());
        }
        // Reached on an empty result too, so the cursor and database are always closed after a
        // load.
        csr.close();
        db.close();
        dbh.close();
    }

}
