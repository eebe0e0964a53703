/*
 * Lets the user send a complaint text through trx.getKomplain and lists up to 50 stored complaints
 * from the local komplain table, newest first. Each row shows the time, the sent text, the reply
 * and the transaction id, with actions to ask trx.cekKomplain for a reply or to delete the row
 * locally. The context and views live in static fields so the static loadTabel can rebuild the
 * list, which means onCreate must run before loadTabel. Both sending and onStart compare
 * setting.tmLogout against setting.bataswaktu and send a logged-in user to the password screen
 * once that interval has passed.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Komplain extends AppCompatActivity{
	public static Boolean aktif=false;
	static Context con;
	static Button btkirim,btkeluar;
	static EditText edkomplain;
	static ScrollView svkomplain;
	public static Activity act;
	/**
	 * loadTabel reads the columns by index, so the order trx_id, pesan, balasan, waktu must be
	 * kept.
	 */
	public static String query="select trx_id,pesan,balasan,waktu from komplain order by waktu desc limit 50";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lkomplain);
		con=this;
		act=this;
		// setting.topupAktif stays true from this onCreate until onDestroy.
		setting.topupAktif=true;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		edkomplain 	=(EditText)findViewById(R.id.edKomplain);
		svkomplain 	=(ScrollView)findViewById(R.id.svkomplain);
		btkirim 	=(Button)findViewById(R.id.btKomplainKirim);
		btkeluar	=(Button)findViewById(R.id.btKomplainKeluar);
		edkomplain.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a key-down Enter triggers a send and is consumed, so Enter inserts no
				// newline; every other key passes through.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						btkirim.performClick();
						return true;
					}
				}
				return false;
			}
		});
		btkeluar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btkirim.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// When logged in (setting.masuk) and idle longer than bataswaktu, the password
				// screen opens instead of sending. For example, with bataswaktu 60000, 61000 ms
				// since tmLogout redirects.
				if(System.currentTimeMillis()-setting.tmLogout>setting.bataswaktu && setting.masuk)
				{
					startActivity(new Intent(con,password.class));
					finish();
				}
				else if(edkomplain.getText().toString().trim().equals(""))
				{
					Toast.makeText(con, "Masukan kompain masih kosong", Toast.LENGTH_LONG).show();
				}
				else
				{
					// The text is trimmed as in the empty check above.
					trx.getKomplain(edkomplain.getText().toString().trim());
					// The field is cleared right after the text is handed to trx.getKomplain.
					edkomplain.setText("");
				}
			}
		});
	}
	@Override
	public void onStart() {
		super.onStart();
		aktif=true;
		trx.con=this;
		// Checked on every start, so coming back after the timeout also forces the password
		// screen; otherwise the list reloads from the database.
		if(System.currentTimeMillis()-setting.tmLogout>setting.bataswaktu && setting.masuk)
		{
			startActivity(new Intent(trx.con,password.class));
			finish();
		}
		else
			loadTabel();
	}
	@Override
	public void onStop() {
		super.onStop();
		aktif=false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		setting.topupAktif=false;
	}
	@Override
	public void onUserInteraction(){
		// Same rule as the other screens: it only extends a session that has not yet expired.
		if(System.currentTimeMillis()-setting.tmLogout<= setting.bataswaktu)
			setting.tmLogout=System.currentTimeMillis();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		trx.loader = menu.add("loader");
		trx.loader.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		ImageView refresh = new ImageView(trx.con);
		refresh.setImageResource(R.drawable.loader);
		refresh.setClickable(true);
		trx.loader.setActionView(refresh);
		trx.loader.setVisible(false);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public static void loadTabel() {
		// A ScrollView takes a single direct child, so the rows go into a fresh vertical
		// LinearLayout that replaces the old content.
		svkomplain.removeAllViews();
		LinearLayout ln =new LinearLayout(con);
		ln.setOrientation(LinearLayout.VERTICAL);
		svkomplain.addView(ln);

		DatabaseHandler db					=	new DatabaseHandler(con);
		SQLiteDatabase dbS 					=	db.getWritableDatabase();
		// Columns are read by index: 0 trx_id, 1 pesan, 2 balasan, 3 waktu.
		Cursor  cursor 						= 	dbS.rawQuery(query, null);
		// An empty table skips the loop and leaves an empty list.
		if(cursor.moveToFirst())
		{
			do{
				// sid is final so both dialog listeners capture this row's trx_id.
				final String sid=cursor.getString(0);
				View layout =  LayoutInflater.from(con).inflate(R.layout.lkomplaindetail, null);
				ln.addView(layout);
				((TextView)layout.findViewById(R.id.tvkdetwaktu)).setText(cursor.getString(3));
				((TextView)layout.findViewById(R.id.tvkdetkirim)).setText("[kirim]: "+cursor.getString(1));
				((TextView)layout.findViewById(R.id.tvkdetrespon)).setText("[respon]: "+cursor.getString(2));
				((TextView)layout.findViewById(R.id.tvkdettrxid)).setText(cursor.getString(0));

				((TextView)layout.findViewById(R.id.btkdetcek)).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(con).setMessage("Apakah anda ingin cek balasan trx_id:"+sid)
								.setPositiveButton("Cek", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										trx.cekKomplain(sid);
									}
								})
								.setNegativeButton("Batal",null)
								.show();
					}
				});

				((TextView)layout.findViewById(R.id.tvkdethapus)).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(con).setMessage("Apakah anda ingin hapus trx_id:"+sid)
								.setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										DatabaseHandler db= new DatabaseHandler(con);
										// Deletes every row with this trx_id, then rebuilds the
										// whole list through loadTabel.
										db.execQuery("delete from komplain where trx_id='"+sid+"'");
										db.close();
										loadTabel();
									}
								})
								.setNegativeButton("Batal",null)
								.show();
					}
				});
			}while(cursor.moveToNext());
		}
		// The cursor, database and helper are closed after all rows are built; the delete listener
		// later opens its own DatabaseHandler.
		cursor.close();
		dbS.close();
		db.close();
	}
}
