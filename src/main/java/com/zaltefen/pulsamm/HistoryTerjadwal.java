/*
 * Shows scheduled-transaction history fetched from trx.urlServer for a date range the user picks.
 * onCreate fills the start field with the first day of the current month and the end field with
 * today, wires the date pickers and buttons, and then calls loadhistori once. loadhistori signs a
 * JADWALHIST request with values held in trx, posts it, and inflates one row into lnhistori for
 * each returned entry. The activity stores itself in trx.con, which the pickers use as their
 * context, and its loader menu item in trx.loader.
 */
package com.zaltefen.pulsamm;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltefen.HttpSend;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTerjadwal extends AppCompatActivity{
	Button btcari,bttambah;
	EditText edwkta,edwktb;
	LinearLayout lnhistori;
	/**
	 * Refers to the same object as trx.con once onCreate runs; it is the context for the HTTP
	 * post, row inflation and intents.
	 */
	private Context con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.lhistoryterjadwal);

		edwkta=(EditText)findViewById(R.id.edwktaHistoryTerjadwalCari);
		edwktb=(EditText)findViewById(R.id.edwktbHistoryTerjadwalCari);
		btcari=(Button)findViewById(R.id.btHistoryTerjadwalCari);
		bttambah=(Button)findViewById(R.id.btHistoryTerjadwalTambah);
		lnhistori=(LinearLayout)findViewById(R.id.lnhistoryterjadwal);
		// Also publishes this activity as the shared trx.con; both date pickers below are built
		// with trx.con as their context.
		con=trx.con=HistoryTerjadwal.this;
		final Calendar calendar = Calendar.getInstance();
		int tahun = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so the strings below add 1, and bulan<9 pads months 0 to
		// 8: for example, bulan 2 becomes "03".
		int bulan = calendar.get(Calendar.MONTH);
		int tanggal = calendar.get(Calendar.DAY_OF_MONTH);

		//--- set tanggal pertama ---
		String sday="";
		sday=String.valueOf(tahun)+"-";
		if(bulan<9) sday+="0"+String.valueOf(bulan+1)+"-";
		else sday+=String.valueOf(bulan+1)+"-";
		// The start field always gets day 01, giving the first day of the current month in
		// year-month-day form.
		sday+="01";
		edwkta.setText(sday);

		//--- set tanggal akhir ---
		sday="";
		sday=String.valueOf(tahun)+"-";
		if(bulan<9) sday+="0"+String.valueOf(bulan+1)+"-";
		else sday+=String.valueOf(bulan+1)+"-";
		// Day of month is 1-based, so <=9 pads days 1 to 9 (7 gives "07"); together the two fields
		// cover the current month up to today.
		if(tanggal<=9) sday+="0"+String.valueOf(tanggal);
		else sday+=String.valueOf(tanggal);
		edwktb.setText(sday);

		edwkta.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Calendar calendar = Calendar.getInstance();
				int tahun = calendar.get(Calendar.YEAR);
				int bulan = calendar.get(Calendar.MONTH);
				int tanggal = calendar.get(Calendar.DAY_OF_MONTH);

				// The picker opens on today's date, not on the date already in the field. Its
				// callback reports the month zero-based, so the value is shifted and padded
				// exactly like onCreate's strings.
				DatePickerDialog dialog = new DatePickerDialog(trx.con,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int tahun, int bulan,
												  int hari) {
								String sday="";
								sday=String.valueOf(tahun)+"-";
								if(bulan<9) sday+="0"+String.valueOf(bulan+1)+"-";
								else sday+=String.valueOf(bulan+1)+"-";
								if(hari<=9) sday+="0"+String.valueOf(hari);
								else sday+=String.valueOf(hari);
								edwkta.setText(sday);
							}
						}, tahun, bulan, tanggal);
				dialog.show();
			}
		});

		edwktb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Calendar calendar = Calendar.getInstance();
				int tahun = calendar.get(Calendar.YEAR);
				int bulan = calendar.get(Calendar.MONTH);
				int tanggal = calendar.get(Calendar.DAY_OF_MONTH);

				// Works like the start picker but writes into the end field.
				DatePickerDialog dialog = new DatePickerDialog(trx.con,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int tahun, int bulan,
												  int hari) {
								String sday="";
								sday=String.valueOf(tahun)+"-";
								if(bulan<9) sday+="0"+String.valueOf(bulan+1)+"-";
								else sday+=String.valueOf(bulan+1)+"-";
								if(hari<=9) sday+="0"+String.valueOf(hari);
								else sday+=String.valueOf(hari);
								edwktb.setText(sday);
							}
						}, tahun, bulan, tanggal);
				dialog.show();
			}
		});

		btcari.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				loadhistori();
			}
		});

		bttambah.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Adding opens MenuUtama rather than a form on this screen.
				Intent intent=new Intent(con,MenuUtama.class);
				startActivity(intent);
			}
		});
		// Loads the default range at start-up without a button press.
		loadhistori();
	}
	@Override
	public void onUserInteraction(){
		// Refreshes the last-activity time only while still inside setting.bataswaktu; once that
		// interval has passed, touches no longer extend it, so the expired state persists.
		if(System.currentTimeMillis()-setting.tmLogout<= setting.bataswaktu)
			setting.tmLogout=System.currentTimeMillis();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a loader item stored in trx.loader, with a clickable image as its action view, and
		// hides it at first.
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

			// The up arrow enabled in onCreate simply closes this activity.
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void loadhistori()
	{
		// With no challenge key, only trx.getChalkey is called and no history is requested; the
		// list loads on a later call.
		if(trx.chalkey.equals(""))
		{
			trx.getChalkey();
		}
		else
		{
			try{
				// Old rows are cleared before the request, so a failed or not-ok reply leaves the
				// list empty.
				lnhistori.removeAllViews();
				trx.startAnimation();
				String tanggal1			=	edwkta.getText().toString().trim();
				String tanggal2			=	edwktb.getText().toString().trim();
				// The signature input joins chalkey, user, both dates, password and rchalkey with
				// single spaces in that order; changing the order or separator changes the value
				// sent as sign.
				String sign = Enkrip.MD5(trx.chalkey+" "+trx.user+" "+tanggal1+" "+tanggal2+" "+trx.password+" "+trx.rchalkey);
				// The body carries the command, the user, both dates and the sign; the password
				// appears only in the signature input.
				String cmd = "{\"command\":\"JADWALHIST\",\"user\":\""+trx.user+"\",\"tanggal1\":\""+tanggal1+"\",\"tanggal2\":\""+tanggal2+"\",\"sign\":\""+sign+"\"}";
				HttpSend client	 =new HttpSend();
				// 90000 ms is 90 seconds.
				client.setTimeout(90000);
				client.post(con, trx.urlServer,cmd, "application/json",new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode,Header[] headers,byte[] response){
						String str = new String(response);
						try{
							JSONObject jObj = new JSONObject(str);
							// When ok is false the data is ignored and the list stays empty; a
							// missing ok key throws JSONException instead.
							boolean ok = jObj.getBoolean("ok");
							if(ok==true)
							{
								JSONArray jsonArray = jObj.getJSONArray("data");
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jresult=jsonArray.getJSONObject(i);
									JSONObject jdetail=jresult.getJSONObject("detail");
									String jenis 			= jresult.getString("jenis");
									final String status 	= jresult.getString("status");
									final String keterangan	= jresult.getString("keterangan");

									String idpel="";
									String denom="";
									// Each jenis maps different detail keys to the two columns.
									// PULSA uses tujuan/denom, PLN uses idpel/denom, PPOB uses
									// idpel/hppel and appends produk to the shown jenis, and GAME
									// uses idpel/produk; any other jenis shows an empty idpel and
									// denom.
									if(jenis.equals("PULSA"))
									{
										idpel	  				= jdetail.getString("tujuan");
										denom				  	= jdetail.getString("denom");
									}
									else if(jenis.equals("PLN"))
									{
										idpel				  	=jdetail.getString("idpel");
										denom					=jdetail.getString("denom");
									}
									else if(jenis.equals("PPOB"))
									{
										idpel				  	=jdetail.getString("idpel");
										denom					=jdetail.getString("hppel");
										jenis				   	=jenis+" "+jdetail.getString("produk");
									}
									else if(jenis.equals("GAME"))
									{
										idpel				  	=jdetail.getString("idpel");
										denom					=jdetail.getString("produk");
									}
									// Inflated with no parent; it is attached with
									// lnhistori.addView at the end of this iteration.
									View layout =  LayoutInflater.from(con).inflate(R.layout.llaporan, null);
									((TextView)(layout.findViewById(R.id.tvlapidpel))).setText(idpel);
									((TextView)(layout.findViewById(R.id.tvlapdenom))).setText(denom);
									((TextView)(layout.findViewById(R.id.tvlapwaktu))).setText(jresult.getString("waktu"));
									((TextView)(layout.findViewById(R.id.tvlaptrxid))).setText(jresult.getString("id"));
									((TextView)(layout.findViewById(R.id.tvlapjenis))).setText(jenis);
									TextView tvstatus=((TextView)(layout.findViewById(R.id.tvlapstatus)));
									tvstatus.setText(status.toUpperCase());
									TextView btdetail=((TextView)(layout.findViewById(R.id.btLapdetail)));
									btdetail.setText(" Detail ");
									// Only the exact lowercase status "failed" is shown in red;
									// every other value is green. The label shows the status
									// upper-cased.
									if(status.equals("failed"))
									{
										btdetail.setBackgroundResource(R.drawable.stabelmerah);
										tvstatus.setTextColor(Color.parseColor("#D9534F"));
									}
									else{
										btdetail.setBackgroundResource(R.drawable.stabelijo);
										tvstatus.setTextColor(Color.parseColor("#5cb85c"));	}

									// jenis may be reassigned above, so a final copy is needed for
									// the listener. dialogDetail receives keterangan under the key
									// sid, along with jenis and status.
									final String jenisx=jenis;
									btdetail.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View arg0) {
											Intent intent=new Intent();
											intent.setClass(con, dialogDetail.class);
											intent.putExtra("sid", keterangan);
											intent.putExtra("jenis", jenisx);
											intent.putExtra("status", status);
											startActivity(intent);
										}
									});
									lnhistori.addView(layout);
								}
							}
						}
						catch(JSONException e){
							// A parse error stops adding rows but keeps those already added, then
							// falls through to stopAnimation.
							e.printStackTrace();
						}
						// The loader animation is stopped here whether or not ok was true.
						trx.stopAnimation();
					}
					@Override
					public void onFailure(int statusCode,Header[] headers, byte[] errorResponse, Throwable e){
						e.printStackTrace();
						trx.stopAnimation();
					}
				});
			}
			catch (Exception e)
			{
				  // Covers errors raised while building or sending the request and stops the
				  // animation started above.
				  e.printStackTrace();
				  trx.stopAnimation();
			}
		}
	}
}
