/*
 * Registers the app by SMS: the form's number, PIN and center number are signed and sent as a
 * CONNECT request, and a successful reply switches the screen to a message the user must text to
 * the center number. A polling loop (the rappkonfirm runnable calling konfirmasi) then posts
 * CONFIRM every 5 seconds until the server answers ok or the saved countdown from getwktReg drops
 * below 1. On success the encrypted password is decrypted with the token, checked against csum,
 * stored, and the password activity opens. onStart resumes a pending registration from the saved
 * settings, and a second button mode lets the user type the token to decrypt a password this
 * process already holds. The static fields carry state between the request callbacks, the polling
 * loop and later instances in the same process.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltefen.HttpSend;
import com.google.android.material.textfield.TextInputLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class DaftarbySMS extends AppCompatActivity {
	static boolean aktif;
	static Context con;
	static Activity act;
	static ImageView ivcontact;
	public static EditText edmsisdn, edpin, edcenter;
	public static Button btdaftar, btkeluar;
	/**
	 * user, passwd and csum are filled from the CONFIRM reply; idapp and token come from the
	 * CONNECT reply or from the stored "konek" JSON in onStart.
	 */
	private static String user = "", msisdn="", pin="", idapp = "";
	private static String token = "";
	private static String passwd = "";
	private static String nocenter = "";
	private static String csum = "", urlgenapp = "http://203.0.113.166/genapp/";
	/**
	 * Remaining registration time in seconds as read from getwktReg, shown as mm:ss by
	 * secondsToMinute.
	 */
	private static int countapp;
	TextInputLayout tilmsisdn, tilpin, tilcenter;
	/**
	 * Failed CONNECT attempts left; being static, it is not reset when the activity is recreated
	 * in the same process.
	 */
	static int count=4;

	public static TextView tvexpiredsms, tvpesansms;
	public Handler happkonfirm = new Handler();
	/**
	 * True while a polling chain is running, so a second CONNECT or onStart does not start a
	 * parallel chain.
	 */
	private Boolean baktifkonfirm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ldaftarbysms);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		con=this;
		act=this;
		// trx uses this context for its progress dialog and for the loader menu item built in
		// onCreateOptionsMenu.
		trx.con = DaftarbySMS.this;

		edmsisdn = (EditText) findViewById(R.id.eddaftarbysmsmsisdn);
		edpin   = (EditText) findViewById(R.id.eddaftarbysmspin);
		edcenter   = (EditText) findViewById(R.id.eddaftarbysmscenter);
		ivcontact = (ImageView) findViewById(R.id.ivdaftarbysmskontak);
		tilmsisdn = (TextInputLayout) findViewById(R.id.tildaftarbysmshp);
		tilpin = (TextInputLayout) findViewById(R.id.tildaftarbysmspin);
		tilcenter = (TextInputLayout) findViewById(R.id.tildaftarbysmscenter);

		ivcontact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				startActivityForResult(contactPickerIntent, 1);
			}
		});

		btkeluar=(Button) findViewById(R.id.btdaftarbysmsKeluar);

		btkeluar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (setting.mainAktif) {
					Main.keluar();
				}
				if (setting.topupAktif) {
					Topup.act.finish();
				}
				if (setting.ppobAktif) {
					ppob.act.finish();
				}

				DaftarbySMS.this.finish();
			}
		});

		btdaftar=(Button) findViewById(R.id.btdaftarbysmsapp);

		btdaftar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{

					// The button label selects the mode: this label sends CONNECT, and any other
					// label treats edpin as the token field.
					if (btdaftar.getText().toString().equals("REGISTRASI APLIKASI")) {
						if (edmsisdn.getText().toString().equals("")) {
							tilmsisdn.setError("Msisdn masih kosong !");
						} else if (edpin.getText().toString().equals("")) {
							tilpin.setError("Pin masih kosong !");
						} else if (edcenter.getText().toString().equals("")) {
							tilcenter.setError("No. center masih kosong");
						} else {
							trx.startDialogProses("Tunggu Koneksi Server");

							// The number is trimmed and upper-cased before the prefix rewrite, and
							// PIN upper-casing below means the sign never depends on the case the
							// user typed.
							msisdn = edmsisdn.getText().toString().trim().toUpperCase();
							// leading 0 becomes country code 62
							msisdn = msisdn.replaceAll("^0([\\d]+)$", "62$1");
							pin = edpin.getText().toString().trim().toUpperCase();
							nocenter = edcenter.getText().toString().trim();
							// Lowercase MD5 hex of "msisdn pin"; konfirmasi rebuilds the same sign
							// from the static msisdn and pin, so both must stay set while polling.
							String sign = Enkrip.MD5(msisdn + " " + pin).toLowerCase();

							String data = "{\"command\":\"CONNECT\",\"msisdn\":\"" + msisdn + "\",\"nama_hp\":\"" + getDeviceName() + "\",\"sign\":\""+sign+"\"}";

                            HttpSend hs = new HttpSend();
                            // 90000 ms, i.e. each request may wait up to 90 seconds.
                            hs.setTimeout(90000);
							hs.post(con,  urlgenapp, data, "application/json", new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									String r = new String(responseBody);
									try {
										JSONObject jo = new JSONObject(r);
										if (jo.getBoolean("ok")) {
											edpin.setText("");
											idapp = jo.getString("id");
											token = jo.getString("token");
											// 30 * 60 = 1800 seconds, shown as "Expired 30:00".
											viewKirimSms(jo.getString("sms"), 30 * 60);
											DatabaseHandler db = new DatabaseHandler(con);
											// The raw reply, number and PIN are saved so onStart
											// can rebuild idapp, token and the sign after the
											// activity is recreated.
											db.insertSetting("konek", r);
											db.insertSetting("msisdnk", msisdn);
											db.insertSetting("pink", pin);
											db.insertWktreg();
                                            db.close();
											if (!baktifkonfirm) {
												happkonfirm.postDelayed(rappkonfirm, 100);
											}
										} else {
											// Starting from 4, the fourth failed reply brings
											// count to 0 and closes the activity.
											count--;
											if (count<=0){
												Toast.makeText(con, "Anda sudah salah lebih dari 3X", Toast.LENGTH_LONG).show();
												finish();
											}
											String message = jo.getString("message");
											// These two server messages are replaced with one that
											// does not tell which field was wrong.
											if (message.equals("invalid sign")||message.equals("unknown user")) { message = "Nomor HP atau Pin atau Server yang Anda masukan salah"; }
											new AlertDialog.Builder(con)
													.setMessage(message)
													.setPositiveButton("TUTUP", null)
													.show();
										}

									} catch (Exception e) {
										Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
									// Reached after the ok branch, the error branch and a parse
									// failure alike, so the dialog closes on every successful HTTP
									// response.
									trx.stopDialogProses();
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									Toast.makeText(con, "Koneksi ke server gagal ", Toast.LENGTH_LONG).show();
									trx.stopDialogProses();
								}
							});
						}
					} else {
						if (edpin.getText().toString().equals("")) {
							Toast.makeText(con, "Token masih kosong !", Toast.LENGTH_LONG).show();
						} else {
                            try {
                                // Same derivation as in konfirmasi, with the typed token in place
                                // of the server token: first argument user + token, second
                                // argument the token twice. It relies on passwd, user and csum
                                // having been set by a CONFIRM reply in this process.
                                String passwdAsli = Enkrip.decryptAES128(passwd, user + edpin.getText().toString().trim(), edpin.getText().toString().trim() + edpin.getText().toString().trim());
                                // A wrong token either throws inside decryption or yields text
                                // whose MD5 differs from csum; both paths show the same message.
                                if (csum.equals(Enkrip.MD5(passwdAsli))){
                                    DatabaseHandler db = new DatabaseHandler(con);
                                    db.insertSetting("password", passwd);
                                    db.insertSetting("zkey", edpin.getText().toString().trim());
                                    db.insertSetting("user", user);
                                    // "cek" ties the stored password to this device by hashing the
                                    // Android ID together with the plain password.
                                    db.insertSetting("cek", Enkrip.MD5(Enkrip.getAndroidID()+passwdAsli));
                                    db.insertSetting("server", trx.urlServer);
                                    db.close();
                                    trx.user = user;
                                    trx.password = passwdAsli;
                                    setting.gantiPassword = true;
                                    startActivity(new Intent(con, password.class));
                                    finish();
                                    // Returning here skips the attempt counter below, so a correct
                                    // token never uses up an attempt.
                                    return;
                                }else{
                                    Toast.makeText(con, "GAGAL: TOKEN yang anda masukan salah", Toast.LENGTH_LONG).show();
                                }
                            }catch(Exception e){
                                Toast.makeText(con, "GAGAL: TOKEN yang anda masukan salah", Toast.LENGTH_LONG).show();
                            }

							// remaining attempts; settings are wiped once they run out
							DatabaseHandler db = new DatabaseHandler(con);
							// Example: a stored 2 becomes 1, then 0, and the next failure with 0
							// wipes every setting and closes the screen.
							Integer dcount = db.getdcount();
							if (dcount<=0) {
								db.execQuery("delete from setting");
								DaftarbySMS.this.finish();
							}else{
								db.insertSetting("dcount", String.valueOf(dcount-1));
							}
							db.close();
						}
					}
				}catch (Exception e){
					Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onStart(){
		super.onStart();
		aktif=true;
		DatabaseHandler db = new DatabaseHandler(con);
		// The password is reloaded on every start, before any resume logic.
		trx.password = db.getPassword();
		int i = db.getwktReg();
		// A positive remaining time means a CONNECT succeeded earlier, so the waiting screen is
		// restored instead of the form.
		if (i>0) {
			msisdn = db.getMsisdn();
			pin = db.getPin();
			String konek = db.getKonek();
			if (!konek.equals("")) {
				try {
					JSONObject jo = new JSONObject(konek);
					idapp = jo.getString("id");
					token = jo.getString("token");
					countapp = i;
					if (!baktifkonfirm) {
						// Posted with no delay, so polling resumes as soon as the activity starts.
						happkonfirm.post(rappkonfirm);
					}
					viewKirimSms(jo.getString("sms"), countapp);
				} catch (Exception e) { }
			}
		}
	}

	@Override
	public void onStop(){
		super.onStop();
		aktif=false;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Removing the pending runnable stops the polling; a request already in flight may still
		// repost it, which is why rappkonfirm checks isFinishing and isDestroyed.
		happkonfirm.removeCallbacks(rappkonfirm);
	}

	@Override
	public void onUserInteraction(){
		// The logout timestamp is refreshed only while still within setting.bataswaktu; once that
		// much time has passed, interaction no longer extends it.
		if (System.currentTimeMillis()-setting.tmLogout<=setting.bataswaktu){
			setting.tmLogout = System.currentTimeMillis();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is stored in trx.loader and starts hidden; its action view is a clickable
		// loader image.
		trx.loader=menu.add("loader");
		trx.loader.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		ImageView iv = new ImageView(trx.con);
		iv.setImageResource(R.drawable.loader);
		iv.setClickable(true);
		trx.loader.setActionView(iv);
		trx.loader.setVisible(false);

		return true;
	}

	/**
	 * Example: "samsung" gives "Samsung"; null or empty input gives "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix check is case-sensitive: manufacturer "Google" with model "Pixel 7" gives
		// "Google Pixel 7", while a model already starting with "Google" is returned alone.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	private Runnable rappkonfirm = new Runnable() {
		@Override
		public void run() {
			// Guards against a delayed post or late HTTP callback running after the activity has
			// ended.
			if (!isFinishing() && !isDestroyed()) konfirmasi();
		}
	};

	/**
	 * One polling step: it checks the countdown, updates the expiry label and sends CONFIRM, and
	 * each failure path schedules the next step 5 seconds later.
	 */
	public void konfirmasi() {
		try {
			baktifkonfirm = true;
			String data;
			DatabaseHandler db = new DatabaseHandler(con);
			countapp = db.getwktReg();
			// Once the stored time runs out, only the pending-registration entries are removed, so
			// other settings survive.
			if (countapp<1) {
				db.execQuery("delete from setting where nama in ('wktreg','konek')");
			}
            db.close();

			if (countapp<1) {
				// The password activity is only launched while this screen is visible, but the
				// activity finishes either way.
				if (aktif) {
					startActivity(new Intent(con, password.class));
				}
				finish();
			} else {
				if (aktif) {
					if (tvexpiredsms != null) {
						tvexpiredsms.setText("Expired " + secondsToMinute(countapp));
					}
				}

				// The id is inserted without quotes, so the server receives it as a raw JSON
				// value.
				data = "{\"command\":\"CONFIRM\",\"id\":" + idapp + ",\"msisdn\":\""+msisdn+"\",\"sign\":\""+Enkrip.MD5(msisdn + " " + pin).toLowerCase()+"\"}";


                HttpSend hs = new HttpSend();
                hs.setTimeout(90000);
                hs.post(con,  urlgenapp, data, "application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String r = new String(responseBody);
						try {
							JSONObject jo = new JSONObject(r);
							if (jo.getBoolean("ok")) {
								// Clearing the flag ends the chain; no further post is scheduled
								// on this path.
								baktifkonfirm = false;
								DatabaseHandler db = new DatabaseHandler(con);
								// Wiping the whole table also removes wktreg and konek, so a later
								// onStart will not resume the wait.
								db.execQuery("delete from setting");
                                db.close();
								passwd = jo.getString("passwd");
								csum = jo.getString("csum");
								user = jo.getString("user");
                                trx.urlServer = "http://203.0.113.166:99/h2h/?partner="+jo.getString("partner");
                                try {
                                    // The token from the CONNECT reply is the key material here,
                                    // exactly what the token-entry mode asks the user to type.
                                    String passwdAsli = Enkrip.decryptAES128(passwd, user + token, token + token);
                                    if (csum.equals(Enkrip.MD5(passwdAsli))) {
                                        DatabaseHandler db2 = new DatabaseHandler(con);
                                        db2.insertSetting("password", passwd);
                                        db2.insertSetting("zkey", token);
                                        db2.insertSetting("user", user);
                                        db2.insertSetting("server", trx.urlServer);
                                        db2.close();
                                        trx.user = user;
                                        trx.password = passwdAsli;
                                        setting.gantiPassword = true;
                                        startActivity(new Intent(con, password.class));
                                        finish();
                                    }else{
                                        Toast.makeText(con, "GAGAL: TOKEN INVALID", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                }catch(Exception e){
                                    Toast.makeText(con, "GAGAL: TOKEN INVALID", Toast.LENGTH_LONG).show();
                                    finish();
                                }
							} else {
								// A reply that is not ok, or one that cannot be parsed, retries
								// after 5 seconds.
								happkonfirm.postDelayed(rappkonfirm, 5000);
							}
						} catch (Exception e) {
							happkonfirm.postDelayed(rappkonfirm, 5000);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						happkonfirm.postDelayed(rappkonfirm, 5000);
					}
				});
			}
		} catch (Exception e) { e.printStackTrace();
			baktifkonfirm = false;
		}
	}

	private void viewKirimSms(final String isisms, int exp) {
		// Replacing the layout leaves the static form fields pointing at views that are no longer
		// shown.
		setContentView(R.layout.lkirimsms);

		tvpesansms = (TextView) findViewById(R.id.tvkirimsmspesan);
		tvexpiredsms = (TextView) findViewById(R.id.tvkirimsmsexpired);
		Button btbatal = (Button) findViewById(R.id.btkirimsmsbatal);
		Button btcopy = (Button) findViewById(R.id.btkirimsmscopy);

        tvexpiredsms.setText("Expired " + secondsToMinute(exp));
		tvpesansms.setText(isisms);

		btbatal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseHandler db = new DatabaseHandler(con);
				// Cancelling wipes every setting and starts a fresh copy of this activity, so the
				// next start shows the empty form.
				db.execQuery("delete from setting");
				db.close();
				startActivity(new Intent(con, DaftarbySMS.class));
				finish();
			}
		});

		btcopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("kirim teks ini ke center", isisms);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(con, "kirimkan dengan nomor yg didaftarkan", Toast.LENGTH_LONG).show();
				// The message is both copied to the clipboard and prefilled through an sms: URI
				// addressed to nocenter, which is only set when the form is submitted.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + nocenter));
				sendIntent.putExtra("sms_body", isisms);
				startActivity(sendIntent);
			}
		});
	}

    private String secondsToMinute(int seconds) {
        // Example: 1800 gives "30:00" and 65 gives "01:05".
        int minute = seconds / 60;
        int second = seconds % 60;
        return String.format("%02d:%02d", minute, second);
    }

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Request code 1 is the contact picker launched from ivcontact.
		if (reqCode==1) {
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						// Hyphens are stripped ("0812-345" becomes "0812345"); if several rows
						// come back, the last one fills the field.
						String no = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("-","");
						edcenter.setText(no);
					}
				}
				cursor.close();
			}
		}
	}
}
