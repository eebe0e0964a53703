/*
 * Shows a screen where the user enters a customer, member or destination ID and sends one of many
 * product requests, with a history of recent rows from the local transaksi table below it.
 * onCreate reads the 'produk' and 'perintah' intent extras and uses them to pick the labels, the
 * input formatting and the history query. The inquiry button's click handler branches on the same
 * two values to open a confirmation dialog, call a trx method, or write an 'inquiry' row and send
 * the request. Views, the activity, the query and the product values live in static fields, so the
 * static loadinquiry and loadTabel can rebuild the ScrollView without an instance; this is also
 * why onStart points trx.con at this activity. A schedule panel built by itemJadwal adds a period
 * and two dates, which the click handler passes on while its checkbox is ticked. Every action
 * first checks the idle timeout kept in setting.tmLogout and opens the password screen once that
 * timeout has passed.
 */
package com.zaltefen.pulsamm;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ppob extends AppCompatActivity {
	private static ActionBar actionBar;
	/**
	 * Context of the most recently created instance; the static helpers below build views with it,
	 * so they draw on whichever screen was created last.
	 */
	static Context con;
	
	/**
	 * Container below the first input: single-input modes empty it, and the 'Ganti Nomor' mode
	 * appends a label and a second number field to it.
	 */
	public static LinearLayout lnppob2;
	static TableLayout tbppob;
	static ScrollView svppob;
	static TextView tvidpel, tvhppel,tv;
	/**
	 * edhppel2 is created only by the 'Ganti Nomor' branch of onCreate, and the click handler
	 * reads it only in that mode.
	 */
	public static AutoCompleteTextView edidpel,edhppel,edhppel2;
	public static Button btinquiry;
	public static Button btbatal;
	public static ImageButton btbarcode,btkontak,btkontakpel;

	private static InputMethodManager imm;
	static TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 70);
	static TableRow tr;
	
	/**
	 * Set in onCreate so the static pay click in loadinquiry can start the password screen and
	 * finish this activity.
	 */
	public static Activity act=null;
	/**
	 * True between onStart and onStop; the pay click in loadinquiry redraws the history only while
	 * it is true.
	 */
	public static Boolean aktif=false;
	/**
	 * Both come from the launching intent and steer nearly every branch. perintah must be non-null
	 * wherever methods are called on it, and onCreate may rewrite produk with a 'PPOB ' prefix.
	 */
	private static String produk=null,perintah="";

	/**
	 * History query run by loadTabel(). Because it is static it keeps the filter set by the last
	 * onCreate, and onCreate leaves it as it was when produk is null. loadTabel reads the columns
	 * by position, so their order must stay as written.
	 */
	public static String query="select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis!='TOPUP' order by waktu desc limit 30";
	
	//JADWAL
	CheckBox cekjadwal;
	LinearLayout lnjadwal;
	/**
	 * Static so the click handler can read the fields that itemJadwal fills in; they stay null
	 * until the schedule box has been ticked once.
	 */
	static EditText edperiode,edtglproses,edtglakhir;
	static Spinner cbperiode;
	/**
	 * Destination passed in the intent; onStart applies it once and then clears it.
	 */
	String xtujuan=null;
	/**
	 * Filled only in the 'Cek Tagihan' mode, from intent extras, and used by the pay click in
	 * loadinquiry when it writes the row.
	 */
	private static String idtrx,idpel,hppel,jenis;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lppob);
		// con and act must be set before any static helper runs, because loadTabel() and
		// loadinquiry depend on them.
		con=this;
		act=this;
		// Reset in onDestroy, so the flag is true while an instance of this screen exists.
		setting.ppobAktif=true;
		// getExtras must not return null, because produk, perintah and the numerik flag are read
		// without a check.
		Bundle extras=getIntent().getExtras();
		produk=extras.getString("produk");
		perintah=extras.getString("perintah");
		xtujuan=extras.getString("tujuan");
		
		actionBar = getSupportActionBar();
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
		
		tvidpel=(TextView)findViewById(R.id.tvPPOBidpel);
		tvhppel=(TextView)findViewById(R.id.tvPPOBhppel);
		edidpel=(AutoCompleteTextView)findViewById(R.id.edPPOBidpel);
		edhppel=(AutoCompleteTextView)findViewById(R.id.edPPOBhppel);
		svppob=(ScrollView)findViewById(R.id.svppob);
		lnppob2=(LinearLayout)findViewById(R.id.lnppob2);
		btinquiry = (Button) findViewById(R.id.btPPOBinquiry);
		btbatal = (Button) findViewById(R.id.btPPOBKeluar);
		btbarcode=(ImageButton)findViewById(R.id.btPPOBbarcode);
		btkontak=(ImageButton)findViewById(R.id.btPPOBkontak);
		btkontakpel=(ImageButton)findViewById(R.id.btPPOBkontakpel);
		//JADWAL
		cekjadwal=(CheckBox)findViewById(R.id.cekppobjadwal);
		lnjadwal=(LinearLayout)findViewById(R.id.lnppobjadwal);
		
		// A missing numerik extra reads as false, which gives a text keyboard.
		if (extras.getBoolean("numerik")) {
			edidpel.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			edidpel.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// The branches are tested in order and the first match wins; they mix tests on produk with
		// tests on perintah. For example, produk 'Transfer Saldo' is caught before any perintah
		// test, and an unmatched produk such as 'X' reaches the last branch and becomes 'PPOB X'.
		if(produk!=null){
			if (produk.equals("Transfer Saldo")) {
				tvidpel.setText("Kode Member Tujuan :");
				tvhppel.setText("Nominal Transfer : ");
				btkontakpel.setVisibility(View.GONE);
				// The watcher formats the nominal while the user types; the click handler strips
				// SparateThousands.thousandSeparator again before using the value as denom.
				edhppel.addTextChangedListener(new SparateThousands(edhppel));
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis='Transfer Saldo' order by waktu desc limit 30";
				//JADWAL
				cekjadwal.setVisibility(View.INVISIBLE);
			} else if(perintah.contains("TBANK")){
				tvidpel.setText("Rekening Tujuan :");
				tvhppel.setText("Nominal Transfer : ");
				btkontakpel.setVisibility(View.GONE);
				edhppel.addTextChangedListener(new SparateThousands(edhppel));
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis like 'TBANK%' order by waktu desc limit 30";
				//JADWAL
				cekjadwal.setVisibility(View.INVISIBLE);
			} else if (produk.equals("Daftar Member") || produk.equals("Tambah Nomor") || produk.equals("Hapus Nomor")) {
				tvidpel.setText("Kode Member : ");
				tvhppel.setText("Nomor Hp : ");
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER') order by waktu desc limit 30";
				//JADWAL
				cekjadwal.setVisibility(View.INVISIBLE);
			} else if (produk.equals("BLOK Member") || produk.equals("UNBLOK Member")) {
				tvidpel.setText("Kode Member : ");
				tvhppel.setText("");
				// These modes need only the member code, so lnppob2 is emptied and the click
				// handler reads edidpel alone.
				lnppob2.removeAllViews();
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER') order by waktu desc limit 30";
				//JADWAL
				cekjadwal.setVisibility(View.INVISIBLE);
			}else if (produk.equals("Ganti Nomor")) {
				tvidpel.setText("Kode Member : ");
				tvhppel.setText("Nomor Hp lama : ");

				// Changing a number needs both the old and the new one, so a label and a numeric
				// field are added to lnppob2 at runtime; the click handler checks both for
				// emptiness.
				TextView tv = new TextView(con);
				tv.setText("Nomor Hp Baru : ");
				lnppob2.addView(tv);

				edhppel2 = new AutoCompleteTextView(con);
				edhppel2.setBackgroundResource(R.drawable.sedittext);
				edhppel2.setInputType(InputType.TYPE_CLASS_NUMBER);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				edhppel2.setLayoutParams(layoutParams);
				edhppel2.setTextSize(33);
				edhppel2.setSingleLine(true);
				edhppel2.setGravity(Gravity.CENTER);
				edhppel2.setVisibility(View.VISIBLE);
				lnppob2.addView(edhppel2);

				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER') order by waktu desc limit 30";
				//JADWAL
				cekjadwal.setVisibility(View.INVISIBLE);
			}else if (produk.contains("GAME ") || produk.contains("VOUCHER ")) {
				tvidpel.setText("No.HP Pelanggan : ");
				tvhppel.setText("");
				lnppob2.removeAllViews();
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis in ('GAME','VOUCHER') order by waktu desc limit 30";
			} else if (produk.contains("GO-PAY")) {
				tvidpel.setText("ID GO-PAY : ");
				tvhppel.setText("");
				lnppob2.removeAllViews();
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis not in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER','Transfer Saldo','TOPUP','GAME') order by waktu desc limit 30";
			} else if (produk.contains("MKIOS")) {
				tvidpel.setText("Tujuan : ");
				tvhppel.setText("");
				// The ID field is prefilled with the value DatabaseHandler.getTujuanMkiosHybrid
				// returns, and the helper is closed right after.
				DatabaseHandler dbSQLite=new DatabaseHandler(this);
				edidpel.setText(dbSQLite.getTujuanMkiosHybrid());
				dbSQLite.close();
				lnppob2.removeAllViews();
				//JADWAL
				cekjadwal.setVisibility(View.INVISIBLE);
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis not in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER','Transfer Saldo','TOPUP','GAME') order by waktu desc limit 30";
			}  else if (produk.equals("Cek Tagihan")) {
				// In this mode the intent carries the data of an earlier inquiry. The static
				// fields keep it for the pay click that loadinquiry builds, and onStart passes
				// perintah to loadinquiry as the JSON response.
				idtrx=extras.getString("idtrx");
				idpel=extras.getString("idpel");
				hppel=extras.getString("hppel");
				jenis=extras.getString("jenis");
				edidpel.setText(idpel);
				edhppel.setText(hppel);
				//JADWAL
				cekjadwal.setVisibility(View.INVISIBLE);
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis not in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER','Transfer Saldo','TOPUP','GAME') order by waktu desc limit 30";
			} else if (perintah.contains("OVO")) {
				tvidpel.setText("ID OVO : ");
				tvhppel.setText("");
				lnppob2.removeAllViews();
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis not in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER','Transfer Saldo','TOPUP','GAME') order by waktu desc limit 30";
			} else if (perintah.equals("DANA")) {
				tvidpel.setText("ID DANA : ");
				tvhppel.setText("");
				lnppob2.removeAllViews();
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis not in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER','Transfer Saldo','TOPUP','GAME') order by waktu desc limit 30";
			} else if (perintah.contains("SHOPEE")) {
				tvidpel.setText("ID SHOPEE PAY: ");
				tvhppel.setText("");
				lnppob2.removeAllViews();
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis not in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER','Transfer Saldo','TOPUP','GAME') order by waktu desc limit 30";
			} else if (perintah.contains("GRAB")) {
				tvidpel.setText("ID GRAB : ");
				tvhppel.setText("");
				lnppob2.removeAllViews();
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis not in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER','Transfer Saldo','TOPUP','GAME') order by waktu desc limit 30";
			} else if (perintah.contains("LINK")) {
				tvidpel.setText("ID LinkAja : ");
				tvhppel.setText("");
				lnppob2.removeAllViews();
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis not in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER','Transfer Saldo','TOPUP','GAME') order by waktu desc limit 30";
			} else if (perintah.contains("MTIX")) {
				tvidpel.setText("ID MTIX : ");
				tvhppel.setText("");
				lnppob2.removeAllViews();
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis not in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER','Transfer Saldo','TOPUP','GAME') order by waktu desc limit 30";
			}  else if (perintah.contains("EMONEY")) {
				tvidpel.setText("ID E-Money/E-Toll : ");
				tvhppel.setText("");
				// The watcher formats the card number while it is typed; spaces are removed again
				// before the number is sent.
				edidpel.addTextChangedListener(new SparateTeks(edidpel));
				edidpel.setTextSize(25);
				lnppob2.removeAllViews();
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis not in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER','Transfer Saldo','TOPUP','GAME') order by waktu desc limit 30";
			} else if (perintah.contains("TAPCASH")) {
				tvidpel.setText("ID TAPCASH BNI : ");
				edidpel.addTextChangedListener(new SparateTeks(edidpel));
				edidpel.setTextSize(25);
				tvhppel.setText("");
				lnppob2.removeAllViews();
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis not in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER','Transfer Saldo','TOPUP','GAME') order by waktu desc limit 30";
			}

			else {
				// After the prefix, produk matches none of the produk tests in the click handler.
				// These products therefore reach the final inquiry branch, unless perintah matches
				// one of the earlier tests.
				produk = "PPOB " + produk;
				tvidpel.setText("ID Pelanggan : ");
				tvhppel.setText("HP Pelanggan : ");
				query = "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis not in ('TAMBAH NOMOR','HAPUS NOMOR','GANTI NOMOR','DAFTAR MEMBER','BLOK MEMBER','UNBLOK MEMBER','Transfer Saldo','TOPUP','GAME') order by waktu desc limit 30";
			}

			actionBar.setTitle(produk);
		}

		//JADWAL
		cekjadwal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				svppob.removeAllViews();
				if(isChecked) {
					// itemJadwal also assigns the static schedule fields, which the click handler
					// reads only while the box is ticked.
					View vjadwal=itemJadwal(con);
					if (perintah.equals("PLN TOKEN") || (produk.equals("GO-PAY Customer")) || (produk.equals("GO-PAY Driver")) || (produk.equals("DANA"))
							|| (produk.equals("GRAB")) || (produk.equals("OVO"))
							|| (produk.equals("M-TIX")) || (produk.equals("LinkAja"))
							|| (produk.equals("MANDIRI E-MONEY/E-TOLL")) || (produk.equals("BNI TAPCASH"))) {
						btinquiry.setText("Pilih Denom");
					} else {
						btinquiry.setText("Proses");
					}
					lnjadwal.addView(vjadwal);
				} else {
					btinquiry.setText("Proses");
					lnjadwal.removeAllViews();
				}
			}
		});

		// Enter in either field acts like the inquiry button; returning true consumes the key so
		// it is not handled a second time.
		edidpel.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					btinquiry.performClick();
					return true;
				}
				return false;
			}
		});

		edhppel.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					btinquiry.performClick();
					return true;
				}
				return false;
			}
		});

		// Checks the session and the ID, gathers the schedule values, then dispatches by produk
		// and, after those tests, by perintah. Anything left over becomes an immediate inquiry or
		// a scheduled one.
		btinquiry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden from both fields before any dialog or toast appears.
				imm.hideSoftInputFromWindow(edidpel.getWindowToken(),0);
				imm.hideSoftInputFromWindow(edhppel.getWindowToken(),0);
				// Once more than setting.bataswaktu ms have passed since setting.tmLogout while
				// logged in, the password screen replaces this one and nothing is sent.
				if((System.currentTimeMillis()-setting.tmLogout)>setting.bataswaktu && setting.masuk){
					startActivity(new Intent(trx.con, password.class));
					finish();
			  	}else if(edidpel.getText().toString().trim().equals("")){
					Toast.makeText(con, "Id pelanggan/member/tujuan masih kosong", Toast.LENGTH_LONG).show();
				}  else {
					// The schedule values stay empty unless the box is ticked. periode joins the
					// typed count with the spinner text, e.g. '2' followed by the selected item.
					String periode="",tglproses="",tglakhir="";
					//JADWAL
					if(cekjadwal.isChecked()){
						periode=edperiode.getText().toString().trim()+cbperiode.getSelectedItem().toString();
						tglproses=edtglproses.getText().toString().trim();
						tglakhir=edtglakhir.getText().toString().trim();
					}

					// The transfer flow does not send anything itself: it hands the destination,
					// the amount and a fresh local id to dialogTopup, then clears both inputs.
					if (produk.equals("Transfer Saldo")) {
						if (edhppel.getText().toString().trim().equals("")) {
							Toast.makeText(con, "Nominal masih kosong", Toast.LENGTH_LONG).show();
						} else {
							// denom is the nominal with the grouping separator removed, so the
							// duplicate check and the dialog both get the unformatted amount.
							String denom = edhppel.getText().toString().replace(SparateThousands.thousandSeparator, "");
							DatabaseHandler dbSQLite = new DatabaseHandler(con);
							// getMaxId supplies the local id that the dialog receives as idtrx.
							String trxid = dbSQLite.getMaxId();
							dbSQLite.close();

							DatabaseHandler dbhelper = new DatabaseHandler(con);
							SQLiteDatabase db = dbhelper.getWritableDatabase();
							// Counts earlier transfers to the same destination with the same
							// amount whose waktu lies within the last 15 local hours. A match only
							// adds a warning line to the dialog text; it does not block the
							// transfer.
							Cursor c = db.rawQuery("select count(*) from transaksi where jenis='Transfer Saldo' and nomor=? and denom=? and waktu>datetime('now','localtime','-15 hour')", new String[]{edidpel.getText().toString(), denom});
							if (c.moveToFirst()) {
								String pesan = "Transaksi sudah pernah dilakukan kurang dari 15 jam, Apakah Anda ingin Transfer Saldo ?";
								// The two branches differ only in that warning line; every other
								// extra passed to dialogTopup is the same.
								if (c.getInt(0) > 0) {
									pesan = "Tujuan  : " + edidpel.getText().toString()+ "\nNominal : " + edhppel.getText().toString() + "\n" + pesan;
									Intent intent = new Intent();
									intent.setClass(con, dialogTopup.class);
									intent.putExtra("pesan",pesan);
									intent.putExtra("tujuan",edidpel.getText().toString());
									intent.putExtra("denom", denom);
									intent.putExtra("idtrx",trxid);
									intent.putExtra("jenis","Transfer Saldo");
									intent.putExtra("judul","Konfirmasi Transfer Saldo");
									intent.putExtra("trxid","");
									startActivity(intent);
									edidpel.setText("");
									edhppel.setText("");
								} else {
									pesan = "Tujuan  : " + edidpel.getText() .toString()+ "\nNominal : " + edhppel.getText().toString() + "\nApakah Anda ingin Transfer Saldo ?";
									Intent intent = new Intent();
									intent.setClass(con, dialogTopup.class);
									intent.putExtra("pesan",pesan);
									intent.putExtra("tujuan",edidpel.getText().toString());
									intent.putExtra("denom", denom);
									intent.putExtra("idtrx",trxid);
									intent.putExtra("jenis","Transfer Saldo");
									intent.putExtra("judul","Konfirmasi Transfer Saldo");
									intent.putExtra("trxid","");
									startActivity(intent);
									edidpel.setText("");
									edhppel.setText("") ;
								}
							} else {
								String pesan = "Tujuan  : " + edidpel.getText() .toString()+ "\nNominal : " + edhppel.getText().toString() + "\nApakah Anda ingin Transfer Saldo ?";
								Intent intent = new Intent();
								intent.setClass(con, dialogTopup.class);
								intent.putExtra("pesan",pesan);
								intent.putExtra("tujuan",edidpel.getText().toString());
								intent.putExtra("denom", denom);
								intent.putExtra("idtrx",trxid);
								intent.putExtra("jenis","Transfer Saldo");
								intent.putExtra("judul","Konfirmasi Transfer Saldo");
								intent.putExtra("trxid","");
								startActivity(intent);
								edidpel.setText("");
								edhppel.setText("");
							}
							c.close();
							db.close();
							dbhelper.close();

							// Suggestions and history are reloaded after the dialog has been
							// started.
							loadPelanggan(perintah);
							loadTabel();
						}
					} else if (produk.equals("Daftar Member")) {
						if (edhppel.getText().toString().trim().equals("")) {
							Toast.makeText(con, "Nomor Hp masih kosong", Toast.LENGTH_LONG).show();
						} else {
							trx.tambahMember(edidpel.getText().toString().trim(), edhppel.getText().toString().trim());
							edidpel.setText("");
						}
					} else if (produk.equals("Hapus Nomor")) {
						if (edhppel.getText().toString().trim().equals("")) {
							Toast.makeText(con, "Nomor Hp masih kosong", Toast.LENGTH_LONG).show();
						} else {
							trx.hapusNomor(edidpel.getText().toString().trim(), edhppel.getText().toString().trim());
							edhppel.setText("");
						}
					} else if (produk.equals("Tambah Nomor")) {
						if (edhppel.getText().toString().trim().equals("")) {
							Toast.makeText(con, "Nomor Hp masih kosong", Toast.LENGTH_LONG).show();
						} else {
							trx.tambahNomor(edidpel.getText().toString().trim(), edhppel.getText().toString().trim());
							edhppel.setText("");
						}
					} else if (produk.equals("Ganti Nomor")) {
						if (edhppel.getText().toString().trim().equals("")) {
							Toast.makeText(con, "Nomor Hp lama masih kosong", Toast.LENGTH_LONG).show();
						} else if (edhppel2.getText().toString().trim().equals("")) {
							Toast.makeText(con, "Nomor Hp baru masih kosong", Toast.LENGTH_LONG).show();
						} else {
							trx.gantiNomor(edidpel.getText().toString().trim(), edhppel.getText().toString().trim(), edhppel2.getText().toString().trim());
							edhppel.setText("");
							edhppel2.setText("");
						}
					} else if (produk.equals("BLOK Member")) {
						// Block and unblock take only the member code.
						trx.blokMember(edidpel.getText().toString().trim());
						edidpel.setText("");
					} else if (produk.equals("UNBLOK Member")) {
						trx.unblokMember(edidpel.getText().toString().trim());
						edidpel.setText("");
					}
					else if (produk.contains("GAME ") || produk.contains("VOUCHER ")) {
						if(cekjadwal.isChecked()){
							trx.getDenomGameJadwal(perintah,edidpel.getText().toString().trim(),periode,tglproses,tglakhir);
						} else {
							trx.getDenomGame(perintah,edidpel.getText().toString().trim());
						}
					} else if (produk.equals("Cek Tagihan")) {
						// In the bill view the pay action lives in the table that loadinquiry
						// builds, so this button only closes the screen.
						finish();
					} else if (produk.equals("GO-PAY Customer")) {
						if(cekjadwal.isChecked()){
							trx.getDenomEwalletJadwal("GOPAY",edidpel.getText().toString().trim(),periode,tglproses,tglakhir);
						} else {
							trx.getDenomGopay(edidpel.getText().toString().trim());
						}
					} else if (produk.equals("GO-PAY Driver")) {
						if(cekjadwal.isChecked()){
							trx.getDenomEwalletJadwal("GODRIVER",edidpel.getText().toString().trim(),periode,tglproses,tglakhir);
						} else {
							trx.getDenomGodriver(edidpel.getText().toString().trim());
						}
					} else if (produk.equals("GRAB")) {
						if(cekjadwal.isChecked()){
							trx.getDenomEwalletJadwal("GRAB",edidpel.getText().toString().trim(),periode,tglproses,tglakhir);
						} else {
							trx.getDenomGrab(edidpel.getText().toString().trim());
						}
					} else if (produk.equals("OVO")) {
						if(cekjadwal.isChecked()){
							trx.getDenomEwalletJadwal("OVO",edidpel.getText().toString().trim(),periode,tglproses,tglakhir);
						} else {
							trx.getDenomOvo(edidpel.getText().toString().trim());
						}
					}  else if (produk.equals("SHOPEE PAY")) {
						if(cekjadwal.isChecked()){
							trx.getDenomEwalletJadwal("SHOPEE",edidpel.getText().toString().trim(),periode,tglproses,tglakhir);
						} else {
							trx.getDenomShopee(edidpel.getText().toString().trim());
						}
					} else if (produk.equals("DANA")) {
						if(cekjadwal.isChecked()){
							trx.getDenomEwalletJadwal("DANA",edidpel.getText().toString().trim(),periode,tglproses,tglakhir);
						} else {
							trx.getDenomDANA(edidpel.getText().toString().trim());
						}
					} else if (produk.equals("M-TIX")) {
						if(cekjadwal.isChecked()){
							trx.getDenomEwalletJadwal("MTIX",edidpel.getText().toString().trim(),periode,tglproses,tglakhir);
						} else {
							trx.getDenomMTIX(edidpel.getText().toString().trim());
						}
					} else if (produk.equals("LinkAja")) {
						if(cekjadwal.isChecked()){
							trx.getDenomEwalletJadwal("LINKAJA",edidpel.getText().toString().trim(),periode,tglproses,tglakhir);
						} else {
							trx.getDenomLinkAja(edidpel.getText().toString().trim());
						}
					} else if (produk.equals("MANDIRI E-MONEY/E-TOLL")) {
						if(cekjadwal.isChecked()){
							trx.getDenomEwalletJadwal("EMONEY",edidpel.getText().toString().trim(),periode,tglproses,tglakhir);
						} else {
							// Spaces added by the text watcher are stripped from the card number
							// before the lookup.
							trx.getDenomEmoney(edidpel.getText().toString().trim().replace(" ", ""));
						}
					} else if (produk.equals("BNI TAPCASH")) {
						if(cekjadwal.isChecked()){
							trx.getDenomEwalletJadwal("TAPCASH",edidpel.getText().toString().trim(),periode,tglproses,tglakhir);
						} else {
							trx.getDenomTapcash(edidpel.getText().toString().trim().replace(" ", ""));
						}
					} else if (produk.contains("MKIOS")) {
						trx.getDenomMkiosHybrid(edidpel.getText().toString().trim());
					} else if (perintah.equals("PLN TOKEN")) {
						if(cekjadwal.isChecked()){
							trx.getDenomPLNJadwal(edidpel.getText().toString(), edhppel.getText().toString(),periode,tglproses,tglakhir);
						} else {
							trx.getDenomPLN(edidpel.getText().toString(), edhppel.getText().toString());
						}
					} else {
						//JADWAL
						if(cekjadwal.isChecked()){
							// A scheduled product with no branch of its own goes to dialogJadwal
							// with a summary text and every value, and this screen then finishes.
							Intent intent = new Intent();
							intent.setClass(con, dialogJadwal.class);
							String pesan="\nIdpel   : "+edidpel.getText().toString()
											+"\nProduk  : "+perintah
											+"\n\nPeriode : "+periode
											+"\nJalankan tgl: "+tglproses
											+"\nBerakhir tgl: "+tglakhir
											+"\n\nApakah Anda ingin Menjadwalkan transaksi ini ?";
							intent.putExtra("pesan",pesan);
							intent.putExtra("tujuan",edidpel.getText().toString().trim());
							intent.putExtra("produk",perintah);
							intent.putExtra("hppel",edhppel.getText().toString().trim());
							intent.putExtra("jenis","PPOB");
							intent.putExtra("judul","Konfirmasi PPOB Terjadwal");
							intent.putExtra("periode",periode);
							intent.putExtra("tglproses",tglproses);
							intent.putExtra("tglakhir",tglakhir);
							con.startActivity(intent);
							finish();

						} else {
							// Immediate inquiry: take the next id, write an 'inquiry' row, redraw
							// the history so the row appears, then send the request with that same
							// id.
							DatabaseHandler dbSQLite = new DatabaseHandler(con);
							String trxid = dbSQLite.getMaxId();
							dbSQLite.close();
							String tujuan=edidpel.getText().toString().trim();
							String hppel=edhppel.getText().toString().trim();
							// For bank transfers the amount travels inside tujuan: the account and
							// the amount are joined by a dot, with dots stripped from the amount.
							// For example, '123' and '50.000' give '123.50000', and hppel then
							// becomes the fixed '082'.
							if(perintah.contains("TBANK")){
								tujuan=edidpel.getText().toString().trim()+"."+edhppel.getText().toString().trim().replace(".","");
								hppel="082";
							}
							dbSQLite = new DatabaseHandler(con);
							SQLiteDatabase wdb = dbSQLite.getWritableDatabase();
							// The denom and hppel columns both receive hppel, and the status
							// starts as 'inquiry'.
							wdb.execSQL("insert or replace into transaksi(id,jenis,nomor,denom,status,hppel) values(?,?,?,?,'inquiry',?)", new Object[]{trxid, perintah.trim(), tujuan, hppel, hppel});
							wdb.close();
							dbSQLite.close();
							loadTabel();

							trx.getPPOBinquiry(perintah.trim(),tujuan,hppel,trxid);
						}
					}
				}
			}
		});
		btbarcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without camera permission, the app asks for it with request code 2;
				// onRequestPermissionsResult clicks this button again once the permission is
				// granted.
				if(ContextCompat.checkSelfPermission(con,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(act,new String[]{Manifest.permission.CAMERA},2);
				} else {
					startActivity(new Intent(con, Zbarcode.class));
				}
			}	
		});
		btkontak.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Contact pickers answer through onActivityResult: code 11 fills the ID field and
				// code 12 fills the customer phone field.
				Intent in = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				in.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				startActivityForResult(in, 11);
			}
		});
		btkontakpel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				in.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				startActivityForResult(in, 12);
			}
		});
		
		btbatal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onStart(){
		super.onStart();
		aktif=true;
		// trx.con is the context used below for the password intent and by the date pickers, so
		// each start points it back at this activity.
		trx.con=this;
		if((System.currentTimeMillis()-setting.tmLogout)>setting.bataswaktu && setting.masuk){
			startActivity(new Intent(trx.con, password.class));
			finish();
		} else {
			// A destination passed in the intent starts the denomination lookup at once for the
			// products listed, without the user pressing the button.
			if(xtujuan!=null){
				edidpel.setText(xtujuan);
				xtujuan=null;
				loadhppel();
				if(produk.equals("GO-PAY Customer")){
					trx.getDenomGopay(edidpel.getText().toString().trim());
				} else if(produk.equals("GO-PAY Driver")){
					trx.getDenomGodriver(edidpel.getText().toString().trim());
				} else if(produk.equals("GRAB")){
					trx.getDenomGrab(edidpel.getText().toString().trim());
				} else if(produk.equals("OVO")){
					trx.getDenomOvo(edidpel.getText().toString().trim());
				} else if (produk.equals("MANDIRI E-MONEY/E-TOLL")) {
					trx.getDenomEmoney(edidpel.getText().toString().trim().replace(" ", ""));
				} else if (produk.equals("BNI TAPCASH")) {
					trx.getDenomTapcash(edidpel.getText().toString().trim().replace(" ", ""));
				} else if (produk.contains("MKIOS")) {
					trx.getDenomMkiosHybrid(edidpel.getText().toString().trim());
				} else if(perintah.equals("PLN TOKEN")){
					trx.getDenomPLN(edidpel.getText().toString(), edhppel.getText().toString());
				}
			} else {
				// In the bill mode perintah holds the inquiry response JSON, which loadinquiry
				// draws in place of the history.
				if (produk.equals("Cek Tagihan")) {
					loadinquiry(perintah);
				} else {
					loadTabel();
					loadPelanggan(perintah);
					loadhppel();
					// Copying setting.barcode and then clearing it makes a scanned value apply
					// only once.
					if(!setting.barcode.equals("")){
						edidpel.setText(setting.barcode);
						setting.barcode="";
					}
				}
			}
		}
		//JADWAL
		if(setting.trxterjadwal){
			setting.trxterjadwal=false;
			cekjadwal.setChecked(true);
		}
	}


	@Override
	public void onStop(){
		super.onStop();
		// Stops the pay click in loadinquiry from redrawing the history while the screen is not
		// started.
		aktif=false;
	}


	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with the setting.ppobAktif=true set in onCreate.
		setting.ppobAktif=false;
	}	

	@Override
	public void onUserInteraction() {
		// A touch renews the timer only while it has not yet expired, so an expired session is not
		// revived and the next action still asks for the password.
		if((System.currentTimeMillis()-setting.tmLogout)<=setting.bataswaktu) {
			setting.tmLogout= System.currentTimeMillis();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The loader item is kept in trx.loadertrx, with an image as its action view, and starts
		// hidden.
		trx.loadertrx = menu.add("loader");
		trx.loadertrx.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		ImageView iv = new ImageView(con);
		iv.setImageResource(R.drawable.loader);
		iv.setClickable(true);
		trx.loadertrx.setActionView(iv);
		trx.loadertrx.setVisible(false);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Fills the ID field's suggestions with stored customers for one product key. Two families of
	 * perintah values, matched case-insensitively, are each mapped to one fixed key first, so all
	 * variants in a family share one list.
	 */
	private void loadPelanggan(String xproduk) {
		DatabaseHandler handler= new  DatabaseHandler(con);
		if (xproduk.toLowerCase().contains("pln.")) {
			xproduk = "PLN token";
		} else if (xproduk.toLowerCase().contains("mkios")){
			xproduk = "MKIOS";
		}
		List<String> lPel = handler.getPelanggan(xproduk);
		// The handler is closed after the list has been copied into the adapter.
		ArrayAdapter dataAdapter1 = new ArrayAdapter(ppob.this, android.R.layout.simple_spinner_dropdown_item, lPel);
		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		handler.close();
		edidpel.setAdapter(dataAdapter1);
	}
	
	/**
	 * Suggestions for the customer phone field come from DatabaseHandler.getHppel and do not
	 * depend on the product.
	 */
	private void loadhppel() {
		DatabaseHandler handler= new  DatabaseHandler(con);
		List<String> lPel = handler.getHppel();
		ArrayAdapter dataAdapter1 = new ArrayAdapter(ppob.this, android.R.layout.simple_spinner_dropdown_item, lPel);
		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		handler.close();
		edhppel.setAdapter(dataAdapter1);
	}

	/**
	 * Draws an inquiry response in the ScrollView. If ok is false, or status is 'failed', only the
	 * message is shown. Otherwise every other key becomes a label row, while trx_id, bill_id,
	 * tagihan and harga are held back. Any JSON or view error ends in a toast with the exception
	 * message.
	 */
	public static void loadinquiry(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			Boolean ok = jo.getBoolean("ok");
			if (ok) {
				if (jo.getString("status").equals("failed")) {
					Toast.makeText(con, jo.getString("message"), Toast.LENGTH_LONG).show();
				} else {
					// A ScrollView holds one child, so its content is removed before the new table
					// is added.
					svppob.removeAllViews();
					TableLayout newtb = new TableLayout(con);
					svppob.addView(newtb);
					String k="",idPel="",trxId="",tagihan=null,harga="";

					// Keys are walked by index over jo.names(). JSONObject does not fix the key
					// order, so the 'produk' row is inserted at position 0 to keep it on top.
					for (int i = 0; i < jo.length(); i++) {
						k=jo.names().getString(i);
						if(k.equals("trx_id")){
							trxId=jo.getString("trx_id");
						} else if(k.equals("bill_id")){
							idPel=jo.getString("bill_id");
						}else if(k.equals("tagihan")){
							// tagihan and harga go through Enkrip.toCurencyConvert when they parse
							// as numbers; otherwise the raw string is shown.
							try{
								tagihan=Enkrip.toCurencyConvert(jo.getDouble("tagihan"));
							}catch (Exception e){
								tagihan=jo.getString("tagihan");
							}
						}else if(k.equals("harga")){
							try{
								harga=Enkrip.toCurencyConvert(jo.getDouble("harga"));
							}catch (Exception e){
								harga=jo.getString("harga");
							}
						} else if(!k.equals("ok") && !k.equals("status")) {
							TableRow trr = new TableRow(con);
							if(k.equals("produk")){
								newtb.addView(trr, 0);
							}else{
								newtb.addView(trr);
							}
							TextView tt = new TextView(con);
							tt.setText(k.toUpperCase());
							tt.setTextColor(con.getResources().getColor(R.color.oranye));
							trr.addView(tt);
							tt = new TextView(con);
							tt.setText("  :  ");
							tt.setTextColor(con.getResources().getColor(R.color.oranye));
							trr.addView(tt);
							tt = new TextView(con);
							tt.setText(jo.getString(k));
							trr.addView(tt);
						}
					}

					// HARGA, TAGIHAN and the pay link appear only when the response had a tagihan
					// key; harga shows as empty if that key was missing.
					if(tagihan!=null){

						TableRow trr = new TableRow(con);
						newtb.addView(trr);
						TextView tt = new TextView(con);
						tt.setText("HARGA");
						tt.setTextColor(con.getResources().getColor(R.color.oranye));
						trr.addView(tt);
						tt = new TextView(con);
						tt.setText("  : ");
						tt.setTextColor(con.getResources().getColor(R.color.oranye));
						trr.addView(tt);
						tt = new TextView(con);
						tt.setText(harga);
						trr.addView(tt);

						trr = new TableRow(con);
						newtb.addView(trr);
						tt = new TextView(con);
						tt.setText("TAGIHAN");
						tt.setTextColor(con.getResources().getColor(R.color.oranye));
						trr.addView(tt);
						tt = new TextView(con);
						tt.setText("  : ");
						tt.setTextColor(con.getResources().getColor(R.color.oranye));
						trr.addView(tt);
						tt = new TextView(con);
						tt.setText(tagihan);
						trr.addView(tt);
						// Final copies of the bill and trx ids, so the click listener below can
						// use them.
						final String billid=idPel,trxid=trxId;


						trr = new TableRow(con);
						newtb.addView(trr);
						tt = new TextView(con);
						tt.setText("");
						trr.addView(tt);
						tt = new TextView(con);
						tt.setText("");
						trr.addView(tt);
						tt = new TextView(con);
						tt.setText("BAYAR/BELI");
						tt.setTextColor(Color.parseColor("#FFFFFF"));
						tt.setTextColor(con.getResources().getColor(R.color.oranye));

						tt.setPadding(12, 10, 12, 10);
						tt.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The pay click repeats the idle check, through act because this
								// runs in a static context.
								if ((System.currentTimeMillis() - setting.tmLogout) > setting.bataswaktu && setting.masuk) {
									act.startActivity(new Intent(trx.con, password.class));
									act.finish();
								} else {
									DatabaseHandler dbhelper = new DatabaseHandler(con);
									SQLiteDatabase db = dbhelper.getWritableDatabase();
									// jenis, idtrx, idpel and hppel are the static values from the
									// 'Cek Tagihan' intent. Rows whose jenis contains the tested
									// marker store hppel as denom and pay through
									// trx.PLNTokenBayar. All others store bill_id, trx_id and the
									// full response as info, and pay through trx.getPPOBBayar.
									if (jenis.contains("PLN.")) {
										db.execSQL("insert or replace into transaksi(id,jenis,nomor,denom,info) values(?,?,?,?,'')", new Object[]{idtrx, jenis, idpel, hppel});
										trx.PLNTokenBayar(idtrx, idpel, jenis, hppel);
										// The history is redrawn only while this screen is
										// started.
										if (ppob.aktif) loadTabel();
									} else {
										db.execSQL("insert or replace into transaksi(id,jenis,nomor,denom,trx_id,info) values(?,?,?,?,?,?)", new Object[]{idtrx, jenis, idpel, billid, trxid, response});
										trx.getPPOBBayar(idtrx, billid, trxid);
										if (ppob.aktif) loadTabel();
									}
									db.close();
									dbhelper.close();
								}
							}
						});
						trr.addView(tt);
					}

				}
			} else {
				Toast.makeText(con, jo.getString("message"), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// itemjadwal with its period and dates (today), each date set by a picker; Topup uses it too
	static View itemJadwal(Context con) {
		View vjadwal=LayoutInflater.from(con).inflate(R.layout.itemjadwal, null);
		edperiode=(EditText)vjadwal.findViewById(R.id.editemjadwalperiode);
		edtglproses=(EditText)vjadwal.findViewById(R.id.editemjadwaltglproses);
		edtglakhir=(EditText)vjadwal.findViewById(R.id.editemjadwaltglakhir);
		cbperiode=(Spinner)vjadwal.findViewById(R.id.cbitemjadwalperiode);

		// Both date fields start at today's date in year-month-day form.
		final Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // current year
		int mMonth = c.get(Calendar.MONTH); // current month
		int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

		// Calendar months count from 0, so mMonth 8 gives '09' and 9 gives '10'. Days up to 9 get
		// a leading zero, e.g. 5 gives '05'.
		String yyyy="",mm="",dd="",zeromm="",zerodd="";
		yyyy=String.valueOf(mYear)+"-";
		if(mMonth<9)zeromm="0"; else zeromm="";
		mm=yyyy+zeromm+String.valueOf((mMonth+1))+"-";
		if(mDay<=9)zerodd="0"; else zerodd="";
		dd=mm+zerodd+String.valueOf(mDay);

		edtglproses.setText(dd);
		edtglakhir.setText(dd);

		edtglproses.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Get Current Date
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR); // current year
				int mMonth = c.get(Calendar.MONTH); // current month
				int mDay = c.get(Calendar.DAY_OF_MONTH); // current day


				// Each picker opens on today rather than on the field's current text, and writes
				// the chosen date back in the same padded form. Its context is trx.con, which
				// onStart points at the active screen.
				DatePickerDialog datePickerDialog = new DatePickerDialog(trx.con,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
												  int monthOfYear, int dayOfMonth) {
								String yyyy="",mm="",dd="",zeromm="",zerodd="";
								yyyy=String.valueOf(year)+"-";
								if(monthOfYear<9)zeromm="0"; else zeromm="";
								mm=yyyy+zeromm+String.valueOf((monthOfYear+1))+"-";
								if(dayOfMonth<=9)zerodd="0"; else zerodd="";
								dd=mm+zerodd+String.valueOf(dayOfMonth);
								edtglproses.setText(dd);

							}
						}, mYear, mMonth, mDay);
				datePickerDialog.show();
			}
		});
		edtglakhir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Get Current Date
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR); // current year
				int mMonth = c.get(Calendar.MONTH); // current month
				int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

				DatePickerDialog datePickerDialog = new DatePickerDialog(trx.con,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
												  int monthOfYear, int dayOfMonth) {
								String yyyy="",mm="",dd="",zeromm="",zerodd="";
								yyyy=String.valueOf(year)+"-";
								if(monthOfYear<9)zeromm="0"; else zeromm="";
								mm=yyyy+zeromm+String.valueOf((monthOfYear+1))+"-";
								if(dayOfMonth<=9)zerodd="0"; else zerodd="";
								dd=mm+zerodd+String.valueOf(dayOfMonth);
								edtglakhir.setText(dd);

							}
						}, mYear, mMonth, mDay);
				datePickerDialog.show();
			}
		});
		return vjadwal;
	}

	/**
	 * Redraws this screen's history with the static con, svppob and query, so onCreate must have
	 * run first.
	 */
	public static void loadTabel(){ loadTabel(con, svppob, query); }
	// the same list for another screen's ScrollView and query (Topup's history)
	public static void loadTabel(final Context con, final ScrollView svppob, String query){
		// Each call rebuilds from scratch: the ScrollView is emptied, and one vertical
		// LinearLayout gets an inflated row per record.
		svppob.removeAllViews();
		LinearLayout ll=new LinearLayout(con);
		ll.setOrientation(LinearLayout.VERTICAL);
		svppob.addView(ll);
		DatabaseHandler dbhelper=new DatabaseHandler(con);
		SQLiteDatabase db=dbhelper.getWritableDatabase();
		// idx marks the status column, found by name from column 1 onward; if several names match,
		// the last one wins.
		int idx=-100;

		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			String[] kolom = c.getColumnNames();
			for (int i = 1; i < kolom.length; i++) {
				if (kolom[i].contains("status")) {
					idx = i;
				}
			}
			// The other fields are read by position: 0 id, 1 jenis, 2 nomor, 3 denom, 5 trx_id, 6
			// waktu, 7 info1 and 8 info2. Any query passed in must keep that order.
			do {
				View item = LayoutInflater.from(con).inflate(R.layout.llaporan, null);
				ll.addView(item);
				TextView tt = (TextView) item.findViewById(R.id.tvlapjenis);
				tt.setText(c.getString(1));
				tt = (TextView) item.findViewById(R.id.tvlapidpel);
				tt.setText(c.getString(2));
				tt = (TextView) item.findViewById(R.id.tvlapdenom);
				// Transfer amounts are stored unformatted and grouped again for display; a value
				// SparateThousands cannot format is shown as stored.
				if (c.getString(1).equals("Transfer Saldo")) {
					String nominal;
					try {
						nominal = SparateThousands.getDecimalFormattedString(c.getString(3));
					} catch (Exception e) {
						nominal = c.getString(3);
					}
					tt.setText(nominal);
				} else {
					tt.setText(c.getString(3));
				}
				final String sid = c.getString(0);
				tt = (TextView) item.findViewById(R.id.tvlaptrxid);
				// trx_id is added to the id label only when it is present and not blank.
				if (c.getString(5) != null) {
					if (c.getString(5).trim().equals("")) {
						tt.setText("id:"+sid);
					} else {
						tt.setText("id:" + sid + " trx_id:" + c.getString(5));
					}
				} else {
					tt.setText("id:" + sid);
				}
				tt = (TextView) item.findViewById(R.id.tvlapwaktu);
				tt.setText(c.getString(6));
				tt = (TextView) item.findViewById(R.id.tvlapinfo1);
				tt.setText(c.getString(7));
				tt = (TextView) item.findViewById(R.id.tvlapinfo2);
				tt.setText(c.getString(8));

				final TextView btdetail = (TextView) item.findViewById(R.id.btLapdetail);
				TextView ts = (TextView) item.findViewById(R.id.tvlapstatus);
				ts.setText(c.getString(idx));

				// The trimmed, lowercased status chooses the button. 'pending' gets a CEK action;
				// 'inquiry' and 'hub. cs' open the detail dialog; 'inquiry.' only asks the user to
				// wait; any other status shows a detail button, red for 'gagal' and green
				// otherwise. In every branch a long click opens the detail dialog.
				if (c.getString(idx).trim().toLowerCase().equals("pending")) {
					ts.setTextColor(Color.parseColor("#428BCA"));
					btdetail.setText("  CEK  ");
					btdetail.setBackgroundResource(R.drawable.stabelbiru);
					btdetail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DatabaseHandler dbSQLite = new DatabaseHandler(con);
							SQLiteDatabase db = dbSQLite.getWritableDatabase();
							// Column 5 is the row's age in seconds: local now minus waktu, both
							// taken as Unix seconds.
							Cursor c = db.rawQuery("select jenis,nomor,denom,trx_id,id,cast(strftime('%s','now','localtime') as int)-cast(strftime('%s',waktu) as int)  from transaksi where id=" + sid, null);
							if (c.moveToFirst()) {
								// seconds elapsed since the transaction time
								int selisih = c.getInt(5);
								String trxid;
								trxid = c.getString(3);
								if (trxid == null) trxid = "";
								// Without a trx_id the age decides what happens. Below -10 s the
								// phone clock is flagged. Up to 10800 s (3 h), CekTrx gets an
								// empty last argument; up to 252000 s (70 h) it gets '-1'; older
								// rows are refused. For example, an age of 20000 s sends '-1'.
								if (trxid.equals("")) {
									if (selisih < -10) {
										Toast.makeText(con, "Cocokan jam di hp anda", Toast.LENGTH_SHORT).show();
									} else if (selisih <= 10800) {
										trx.CekTrx(c.getString(4), c.getString(0), c.getString(1), c.getString(2), "");
										Toast.makeText(con, "CEK TRANSAKSI " + c.getString(0) + " " + c.getString(1), Toast.LENGTH_LONG).show();
									} else if (selisih <= 252000) {
										trx.CekTrx(c.getString(4), c.getString(0), c.getString(1), c.getString(2), "-1");
										Toast.makeText(con, "CEK TRANSAKSI " + c.getString(0) + " " + c.getString(1), Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(con, "Anda tidak bisa cek transaksi lebih dari 70 jam, silahkan hubungi cs", Toast.LENGTH_LONG).show();
									}
								} else {
									// With a trx_id the check runs only for ages from -10 s to
									// 259201 s (72 h plus one second); outside that window the tap
									// does nothing.
									if (selisih >= -10 && selisih <= 259201) {
										Toast.makeText(con, "CEK TRANSAKSI " + c.getString(0) + " " + c.getString(1), Toast.LENGTH_LONG).show();
										trx.CekTrx(c.getString(4), c.getString(0), c.getString(1), c.getString(2), trxid);
									}
								}
							}
							c.close();
							db.close();
							dbSQLite.close();

						}
					});
					btdetail.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							Intent intent = new Intent();
							intent.setClass(con, dialogDetail.class);
							intent.putExtra("sid", sid);
							con.startActivity(intent);
							return true;
						}
					});
				} else if (c.getString(idx).trim().toLowerCase().equals("inquiry")) {
					ts.setTextColor(Color.parseColor("#428BCA"));
					btdetail.setText("inquiry");
					btdetail.setBackgroundResource(R.drawable.stabelbiru);
					btdetail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(con, dialogDetail.class);
							intent.putExtra("sid", sid);
							con.startActivity(intent);

						}
					});
					btdetail.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							Intent intent = new Intent();
							intent.setClass(con, dialogDetail.class);
							intent.putExtra("sid", sid);
							con.startActivity(intent);
							return true;
						}
					});
				} else if (c.getString(idx).trim().toLowerCase().equals("inquiry.")) {
					ts.setTextColor(Color.parseColor("#428BCA"));
					btdetail.setText("tunggu\ninquiry");
					btdetail.setBackgroundResource(R.drawable.stabelbiru);
					btdetail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(trx.con, "Tunggu inquiry selesai ", Toast.LENGTH_SHORT).show();
						}
					});
					btdetail.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							Intent intent = new Intent();
							intent.setClass(con, dialogDetail.class);
							intent.putExtra("sid", sid);
							con.startActivity(intent);
							return true;
						}
					});
				} else if (c.getString(idx).trim().toLowerCase().equals("hub. cs")) {
					ts.setTextColor(Color.parseColor("#428BCA"));
					btdetail.setText("Ganti\nStatus");
					btdetail.setBackgroundResource(R.drawable.stabelbiru);
					btdetail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(con, dialogDetail.class);
							intent.putExtra("sid", sid);
							con.startActivity(intent);
						}
					});
					btdetail.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							Intent intent = new Intent();
							intent.setClass(con, dialogDetail.class);
							intent.putExtra("sid", sid);
							con.startActivity(intent);
							return true;
						}
					});
				} else {
					btdetail.setText(" detail ");
					if (c.getString(idx).trim().toLowerCase().equals("gagal")) {
						btdetail.setBackgroundResource(R.drawable.stabelmerah);
						ts.setTextColor(Color.parseColor("#D9534F"));
					} else {
						btdetail.setBackgroundResource(R.drawable.stabelijo);
						ts.setTextColor(Color.parseColor("#5cb85c"));
					}
					btdetail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(con, dialogDetail.class);
							intent.putExtra("sid", sid);
							con.startActivity(intent);

						}
					});
					btdetail.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							Intent intent = new Intent();
							intent.setClass(con, dialogDetail.class);
							intent.putExtra("sid", sid);
							con.startActivity(intent);
							return true;
						}
					});
				}
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		dbhelper.close();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 2 is the camera request from the barcode button; once it is granted, the
		// button is clicked again to open the scanner.
		if (requestCode == 1) {
			if(ContextCompat.checkSelfPermission(con,Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED){
				btbarcode.performClick();
			}
		} else if (requestCode == 2) {
			if(ContextCompat.checkSelfPermission(con,Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED){
				btbarcode.performClick();
			}
		}
	}
	
	@Override	
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick leaves the fields as they were.
		if(resCode== Activity.RESULT_OK){
			if(reqCode==11){
				Uri uri=data.getData();
				Cursor cursor=getContentResolver().query(uri, null, null, null, null);
				if (cursor.moveToFirst()) {
					// Normalizes the picked number: spaces and hyphens are removed, then a leading
					// +62 or 62 becomes 0, e.g. '+62 811-000' gives '0811000'.
					String numbernya=cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[ \\-]","").replaceFirst("(^\\+62|^62)","0");
			  		edidpel.setText(numbernya);
				}
				cursor.close();
			}else if(reqCode==12){
				Uri uri=data.getData();
				Cursor cursor=getContentResolver().query(uri, null, null, null, null);
				if (cursor.moveToFirst()) {
					// The same normalization as for code 11, but the result goes to the customer
					// phone field.
					String numbernya=cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[ \\-]","").replaceFirst("(^\\+62|^62)","0");
			  		edhppel.setText(numbernya);
				}
				cursor.close();
			}
		}
	}
}
