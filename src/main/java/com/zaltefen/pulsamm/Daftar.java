/*
 * Drives the registration screen through two server flows and saves their results in the local
 * setting table. With the center box unchecked, a PASSWORD request to the partner server returns
 * an encrypted password and a checksum. The user then types the SMS token, which decrypts the
 * password, and the result is checked against the checksum. With the box checked, a CONNECT
 * request returns an SMS text for the user to send, and rappkonfirm then repeats a CONFIRM request
 * until the server answers ok. Button labels switch between steps, static fields carry data across
 * callbacks, and onStart resumes whichever step the setting table shows is still open.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltefen.HttpSend;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class Daftar extends AppCompatActivity {

    /**
     * Filter for the SmsRetriever broadcast; it is registered with smsBroadcast in onCreate and
     * must stay paired with the unregister in onDestroy.
     */
    private IntentFilter mIntentFilter;
    private MySMSBroadcastReceiver smsBroadcast;
    /**
     * Public static view references are reassigned in each onCreate, so they always point at the
     * most recently created screen.
     */
    public static TextView lbpesan,lbmsisdn,lbpin,lbserver;
    public static EditText edmsisdn,edpin,edcenter;
    public static Button btsignup,btdaftar;
    public static Spinner cbserver;
    private CheckBox cekcenter;
    private ImageView ivkontak;
    /**
     * Static state shared between the two flows, the network callbacks and onStart; msisdn and pin
     * also feed the sign value of CONFIRM requests.
     */
    private static String pin="",msisdn="",token="",idapp="";
    private static String user="",passwd="", nocenter="";
    private static String csum="";
    /**
     * Endpoint used for both CONNECT and CONFIRM requests; the PASSWORD flow posts to
     * trx.urlServer instead.
     */
    private static String urlgenapp="http://203.0.113.10/genapp/";
    static Context con;
    static Activity act;
    /**
     * True between onStart and onStop; konfirmasi only updates the expiry label while this is set.
     */
    static boolean aktif;
    /**
     * Created during instance initialisation, so its callbacks run on the thread that built the
     * activity; it carries the CONFIRM polling loop.
     */
    public Handler happkonfirm = new Handler();
    /**
     * Set while a CONFIRM polling chain is running, so that onStart and a CONNECT success do not
     * start a second chain.
     */
    private Boolean baktifkonfirm=false;
    /**
     * Remaining time read from the setting table before each CONFIRM request, formatted as seconds
     * by secondsToMinute.
     */
    private static int countapp;
    public static TextView tvpesansms,tvexpiredsms;
    /**
     * Counts failed CONNECT or PASSWORD replies across both flows: starting at 4, the fourth
     * non-ok reply brings it to 0 and closes the activity.
     */
    static int count=4;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ldaftar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // con, act and trx.con all point at this activity, so toasts, dialogs and database helpers
        // in the callbacks use it as their context.
        con = this;
        act = this;
        trx.con = this;
        lbpesan = (TextView) findViewById(R.id.lbDaftarPesan);
        lbmsisdn = (TextView) findViewById(R.id.lbdaftarmsisdn);
        lbserver = (TextView) findViewById(R.id.lbdaftarServer);
        lbpin = (TextView) findViewById(R.id.lbdaftarpin);
        edmsisdn = (EditText) findViewById(R.id.eddaftarmsisdn);
        edpin = (EditText) findViewById(R.id.eddaftarpin);
        cbserver = (Spinner) findViewById(R.id.cbdaftarserver);
        btsignup = (Button) findViewById(R.id.btdaftarsignup);
        edcenter = (EditText) findViewById(R.id.eddaftarcenter);
        cekcenter = (CheckBox) findViewById(R.id.cekdaftarcenter);
        ivkontak = (ImageView) findViewById(R.id.ivdaftarkontak);

        String[] ar_server = new String[]{"SEMARANG", "PEKALONGAN", "IMAM BONJOL"};
        ArrayAdapter listpartner = new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, ar_server);
        cbserver.setAdapter(listpartner);

        // Hash aplikasi untuk SMS Retriever
        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(con);
        // Only the first signature is kept; it is sent as the hash field of the PASSWORD request.
        setting.smshash = appSignatureHelper.getAppSignatures().get(0);
        // Starts the retriever before the receiver is registered; it is started again after a
        // successful PASSWORD reply.
        startSMSReceiver();
        smsBroadcast = new MySMSBroadcastReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        registerReceiver(smsBroadcast, mIntentFilter);

        // The center checkbox selects the flow: checked shows the center number field and contact
        // picker and hides the server list, unchecked restores the list when
        // setting.tampilListServer allows it.
        cekcenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton bt, boolean iscek){
                if(iscek){
                    edcenter.setVisibility(View.VISIBLE);
                    ivkontak.setVisibility(View.VISIBLE);
                    if(setting.tampilListServer){
                        cbserver.setVisibility(View.INVISIBLE);
                        lbserver.setVisibility(View.INVISIBLE);
                    }
                }else{
                    edcenter.setVisibility(View.GONE);
                    ivkontak.setVisibility(View.GONE);
                    if(setting.tampilListServer){
                        cbserver.setVisibility(View.VISIBLE);
                        lbserver.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Opens the phone-number picker with request code 11, which onActivityResult matches to
        // fill edcenter.
        ivkontak.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(contactPickerIntent, 11);
            }
        });


        // Behaviour depends on the exact label text, line break included, so changing a label
        // string here also requires changing the labels set in onStart and the PASSWORD callback.
        btsignup.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Resetting from the token step restores the first form, refills msisdn and pin
                // from the static fields, and wipes the whole setting table so onStart will not
                // resume the old step.
                if(btsignup.getText().toString().equals("ULANG REGISTRASI")){
                    lbmsisdn.setText("MSISDN");
                    lbpin.setText("PIN");
                    edpin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edmsisdn.setText(msisdn);
                    edpin.setText(pin);
                    if(setting.tampilListServer){
                        lbserver.setVisibility(View.VISIBLE);
                        cbserver.setVisibility(View.VISIBLE);
                    }else{
                        lbserver.setVisibility(View.INVISIBLE);
                        cbserver.setVisibility(View.INVISIBLE);
                    }
                    btdaftar.setText("REGISTRASI APLIKASI");
                    if(setting.tampilsignup) btsignup.setText("Belum punya member? \nsilahkan Daftar member");
                    else btsignup.setText("");
                    lbpesan.setText("");
                    DatabaseHandler db = new DatabaseHandler(con);
                    db.execQuery("delete from setting");
                    db.close();
                }else if(btsignup.getText().toString().equals("Belum punya member? \nsilahkan Daftar member")){
                    startActivity(new Intent(con, Signup.class));
                }
            }
        });

        // The label of btdaftar is the step switch: "REGISTRASI APLIKASI" sends a request, and any
        // other label, such as "LANJUT", checks the typed token.
        btdaftar = (Button) findViewById(R.id.btdaftarapp);
        btdaftar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                try {

                    if(btdaftar.getText().toString().equals("REGISTRASI APLIKASI")){
                        if(edmsisdn.getText().toString().equals("")){
                            lbpesan.setText("No. HP masih kosong, harap diisi !");
                            Toast.makeText(con, "msisdn masih kosong !", Toast.LENGTH_LONG).show();
                        }else if(edpin.getText().toString().equals("")){
                            lbpesan.setText("PIN masih kosong, harap diisi !");
                            Toast.makeText(con, "pin masih kosong !", Toast.LENGTH_LONG).show();
                        }else if(cekcenter.isChecked()){
                            if(edcenter.getText().toString().equals("")){
                                lbpesan.setText("Nomor Center masih kosong, harap diisi !");
                                Toast.makeText(con, "Nomor Center masih kosong !", Toast.LENGTH_LONG).show();
                            }else{
                                trx.startDialogProses("Tunggu Koneksi Server");
                                // Input is trimmed and upper-cased, and a number made only of
                                // digits with a leading 0 gets 62 in its place, so "08123" becomes
                                // "628123"; other input keeps its form.
                                msisdn = edmsisdn.getText().toString().trim().toUpperCase();
                                msisdn = msisdn.replaceAll("^0([\\d]+)$", "62$1");
                                pin = edpin.getText().toString().trim().toUpperCase();
                                nocenter = edcenter.getText().toString().trim();
                                // The sign value is the lower-cased Enkrip.MD5 of msisdn, a space
                                // and pin; the PIN itself is not in the CONNECT body.
                                String parameter = "{\"command\":\"CONNECT\",\"msisdn\":\"" + msisdn + "\",\"nama_hp\":\""+getDeviceName()+"\",\"sign\":\"" + Enkrip.MD5(msisdn+" "+pin).toLowerCase() + "\"}";
                                HttpSend H2H = new HttpSend();
                                H2H.setTimeout(90000);
                                H2H.post(con, urlgenapp, parameter, "application/json", new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        String teks = new String(responseBody);
                                        try {
                                            JSONObject jobj = new JSONObject(teks);
                                            Boolean ok = jobj.getBoolean("ok");
                                            if(ok){
                                                edpin.setText("");
                                                idapp = jobj.getString("id");
                                                token = jobj.getString("token");
                                                // 1800 is displayed by secondsToMinute as "30:00".
                                                viewKirimSms(jobj.getString("sms"),1800);
                                                DatabaseHandler db = new DatabaseHandler(con);
                                                // The raw reply, msisdn and pin are saved together
                                                // with the registration time so that onStart can
                                                // rebuild the SMS screen and resume polling after a
                                                // restart.
                                                db.insertSetting("konek",teks);
                                                db.insertSetting("msisdnk",msisdn);
                                                db.insertSetting("pink",pin);
                                                db.insertWktreg();
                                                db.close();
                                                // Polling starts 100 ms later, and only when no
                                                // chain is already running.
                                                if(!baktifkonfirm) happkonfirm.postDelayed(rappkonfirm, 100);
                                            }else{
                                                // On a non-ok reply the counter is decremented
                                                // before the message dialog is built, so the dialog
                                                // is still shown on the failure that calls finish.
                                                count--;
                                                if(count<=0){
                                                    Toast.makeText(con, "Anda sudah salah lebih dari 3X", Toast.LENGTH_LONG).show();
                                                    finish();
                                                }
                                                String pesan = jobj.getString("message");
                                                // Two specific server messages are replaced by one
                                                // generic text; any other message is shown as
                                                // received.
                                                if(pesan.equals("invalid sign") || pesan.equals("unknown user")) pesan = "Nomor HP atau Pin atau Server yang Anda masukan salah";
                                                new AlertDialog.Builder(con).setMessage(pesan).setPositiveButton("TUTUP", null).show();
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
                                            e.printStackTrace();
                                        }
                                        // Placed after the try block so the progress dialog closes
                                        // whether the reply parsed or threw.
                                        trx.stopDialogProses();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                        Toast.makeText(con, "Koneksi ke server gagal ", Toast.LENGTH_LONG).show();
                                        trx.stopDialogProses();
                                    }
                                });
                            }
                        }else{
                            trx.startDialogProses("Tunggu Koneksi Server");
                            msisdn = edmsisdn.getText().toString().trim().toUpperCase();
                            msisdn = msisdn.replaceAll("^0([\\d]+)$", "62$1");
                            if(setting.tampilListServer){
                                // The selected server name loses its spaces, so "IMAM BONJOL"
                                // becomes partner=IMAMBONJOL; without the list, setting.partner is
                                // used.
                                trx.urlServer = "http://203.0.113.10:99/h2h/?partner="+cbserver.getSelectedItem().toString().replace(" ","");
                            }else{
                                trx.urlServer = "http://203.0.113.10:99/h2h/?partner="+setting.partner;
                            }
                            pin = edpin.getText().toString().trim().toUpperCase();
                            // Unlike CONNECT, this body carries the pin and the SMS retriever hash
                            // along with the same sign value.
                            String parameter = "{\"command\":\"PASSWORD\",\"msisdn\":\"" + msisdn + "\",\"pin\":\"" + pin +"\",\"hash\":\"" + setting.smshash + "\",\"sign\":\"" + Enkrip.MD5(msisdn+" "+pin).toLowerCase() + "\"}";
                            HttpSend H2H = new HttpSend();
                            H2H.setTimeout(90000);
                            H2H.post(con, trx.urlServer, parameter, "application/json", new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String teks = new String(responseBody);
                                    try {
                                        JSONObject jobj = new JSONObject(teks);
                                        Boolean ok = jobj.getBoolean("ok");
                                        if(ok) {
                                            // Restarts the SMS retriever so the token SMS
                                            // triggered by this request can be caught.
                                            startSMSReceiver();
                                            edpin.setText("");
                                            passwd = jobj.getString("passwd");
                                            csum = jobj.getString("csum");
                                            user = jobj.getString("user");
                                            // The form switches to token entry: the number field
                                            // now shows the returned user, the PIN field takes
                                            // digits only, and the labels become the values the
                                            // click handlers test for.
                                            edmsisdn.setText(user);
                                            lbmsisdn.setText("USER");
                                            lbpin.setText("MASUKAN TOKEN");
                                            edpin.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            edpin.requestFocus();
                                            btdaftar.setText("LANJUT");
                                            btsignup.setText("ULANG REGISTRASI");
                                            lbpesan.setText("Tunggu... Token akan dikirim melalui SMS ");
                                            lbserver.setVisibility(View.INVISIBLE);
                                            cbserver.setVisibility(View.INVISIBLE);
                                            cekcenter.setVisibility(View.INVISIBLE);
                                            // Storing the encrypted password, user, checksum and
                                            // server here lets onStart restore the token step
                                            // after a restart.
                                            DatabaseHandler db= new DatabaseHandler(con);
                                            db.insertSetting("password",passwd);
                                            db.insertSetting("user",user);
                                            db.insertSetting("csum",csum);
                                            db.insertSetting("server",trx.urlServer);
                                            // Starting value of the wrong-token counter, read back
                                            // by getdcount in the token step.
                                            db.insertSetting("dcount","5");
                                            // tanda kutip dari server di-escape agar tidak merusak query
                                            db.execQuery("insert or replace into setting(nama,isi) select 'idapp',cast(julianday('now') as int) || substr('" + passwd.replace("'", "''") + "',1,5)");
                                            db.close();
                                            trx.user = user;
                                        }else{
                                            count--;
                                            if(count<=0){
                                                Toast.makeText(con, "Anda sudah salah lebih dari 3X", Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                            String pesan = jobj.getString("message");
                                            if(pesan.equals("invalid sign") || pesan.equals("unknown user")) pesan = "Nomor HP atau Pin atau Server yang Anda masukan salah";
                                            new AlertDialog.Builder(con).setMessage(pesan).setPositiveButton("TUTUP", null).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    trx.stopDialogProses();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    Toast.makeText(con, "Koneksi ke server gagal ", Toast.LENGTH_LONG).show();
                                    trx.stopDialogProses();
                                }
                            });
                        }
                    }else{
                        // Token step: passwd, user and csum must already be set, either by the
                        // PASSWORD reply or by onStart.
                        if(edpin.getText().toString().equals("")){
                            Toast.makeText(con, "Token masih kosong !", Toast.LENGTH_LONG).show();
                        }else{
                            try{
                                // The token is used twice: once after the user to form the first
                                // value, and once doubled to form the second value passed to
                                // decryptAES128.
                                String PasswdAsli = Enkrip.decryptAES128(passwd,user+edpin.getText().toString().trim(),edpin.getText().toString().trim()+edpin.getText().toString().trim());
                                // A token is accepted only when the MD5 of the decrypted text
                                // equals the csum returned by the server; a decryption exception
                                // is treated as a wrong token in the catch below.
                                if(csum.equals(Enkrip.MD5(PasswdAsli))){
                                    DatabaseHandler db= new DatabaseHandler(con);
                                    db.insertSetting("password",passwd);
                                    db.insertSetting("zkey",edpin.getText().toString().trim());
                                    db.insertSetting("user",user);
                                    // Stores the MD5 of the device ID followed by the plain
                                    // password under the key cek.
                                    db.insertSetting("cek", Enkrip.MD5(Enkrip.getAndroidID() + PasswdAsli));
                                    db.insertSetting("server",trx.urlServer);
                                    db.close();
                                    trx.user = user;
                                    trx.password = PasswdAsli;
                                    setting.gantiPassword = true;
                                    // The return skips the wrong-token counter below, which is
                                    // reached only after a mismatch or an exception.
                                    startActivity(new Intent(con, password.class));
                                    finish();
                                    return;
                                }else{
                                    Toast.makeText(con, "GAGAL: TOKEN yang anda masukan salah", Toast.LENGTH_LONG).show();
                                }
                            }catch(Exception e){
                                Toast.makeText(con, "GAGAL: TOKEN yang anda masukan salah", Toast.LENGTH_LONG).show();
                            }
                            DatabaseHandler db= new DatabaseHandler(con);
                            // Each wrong token writes back the stored value minus one, so a read
                            // of 5 is saved as 4; a read of 0 or less wipes the whole table and
                            // closes the screen.
                            Integer dcount = db.getdcount();
                            if(dcount<=0) {
                                db.execQuery("delete from setting");
                                finish();
                            }else{
                                db.insertSetting("dcount",String.valueOf(dcount-1));
                            }
                            db.close();
                        }
                    }

                }catch (Exception e){
                    // Any exception from validation or request setup is shown with its message
                    // instead of crashing the click.
                    Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        aktif = true;
        DatabaseHandler db = new DatabaseHandler(con);
        // trx.password is reloaded on every start and compared with a marker string to tell
        // whether the token step is still pending.
        trx.password = db.getPassword();
        int wktReg = db.getwktReg();
        // Branch order: a stored registration time resumes the CONNECT flow first, the marker
        // resumes token entry, and otherwise the first form is shown.
        if(wktReg>0){
            msisdn = db.getMsisdn();
            pin = db.getPin();
            String respon = db.getKonek();
            // An empty saved reply skips the resume, and a parse failure is swallowed, so the
            // current layout stays on screen.
            if(!respon.equals("")) {
                try {
                    JSONObject jobj = new JSONObject(respon);
                    idapp = jobj.getString("id");
                    token = jobj.getString("token");
                    // countapp is set before polling starts so the first konfirmasi call and the
                    // SMS screen show the same remaining time.
                    countapp = wktReg;
                    if(!baktifkonfirm) happkonfirm.post(rappkonfirm);
                    viewKirimSms(jobj.getString("sms"),countapp);
                } catch (Exception e) { }
            }
        }else if(trx.password.equals("XTOKEN BELUM MASUKX")){
            // Rebuilds the token-entry form from stored values, mirroring what the PASSWORD
            // success callback sets.
            user = db.getUser();
            passwd = db.getPasswordEnkrip();
            csum = db.getCsum();
            trx.user = user;
            edmsisdn.setText(user);
            lbmsisdn.setText("USER");
            lbpin.setText("MASUKAN TOKEN");
            edpin.setText("");
            edpin.setInputType(InputType.TYPE_CLASS_NUMBER);
            edpin.requestFocus();
            btdaftar.setText("LANJUT");
            btsignup.setText("ULANG REGISTRASI");
            lbpesan.setText("Tunggu... Token akan dikirim melalui SMS ");
            lbserver.setVisibility(View.INVISIBLE);
            cbserver.setVisibility(View.INVISIBLE);
            cekcenter.setVisibility(View.INVISIBLE);
        }else{
            lbmsisdn.setText("NO. HP");
            lbpin.setText("PIN");
            edpin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Refills the number from the static msisdn, which is empty unless an earlier step in
            // the same process set it.
            edmsisdn.setText(msisdn);
            edpin.setText("");
            if(setting.tampilListServer){
                lbserver.setVisibility(View.VISIBLE);
                cbserver.setVisibility(View.VISIBLE);
            }else{
                lbserver.setVisibility(View.INVISIBLE);
                cbserver.setVisibility(View.INVISIBLE);
            }
            btdaftar.setText("REGISTRASI APLIKASI");
            if(setting.tampilsignup) btsignup.setText("Belum punya member? \nsilahkan Daftar member");
            else btsignup.setText("");
            lbpesan.setText("No. HP diisi nomor HP Member \n PIN diisi pin transaksi");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing this stops konfirmasi from writing to the expiry label while the screen is
        // hidden; polling itself continues.
        aktif = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver and the pending poll are both released here, so no queued konfirmasi call
        // survives the activity.
        this.unregisterReceiver(smsBroadcast);
        happkonfirm.removeCallbacks(rappkonfirm);
    }

    @Override
    public void onUserInteraction() {
        // The logout timestamp is refreshed only while still within setting.bataswaktu; once that
        // limit has passed, interaction no longer extends it.
        if(System.currentTimeMillis()-setting.tmLogout<=setting.bataswaktu){
            setting.tmLogout=System.currentTimeMillis();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Adds an always-visible action item whose view is a loader image, then hides it; it is
        // left in trx.loader for other code to show.
        trx.loader = menu.add("loader");
        trx.loader.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ImageView iv=new ImageView(trx.con);
        iv.setImageResource(R.drawable.loader);
        iv.setClickable(true);
        trx.loader.setActionView(iv);
        trx.loader.setVisible(false);
        return true;
    }

    /**
     * Each call asks the SmsRetriever client to start listening; both result listeners are empty,
     * so success and failure are ignored.
     */
    public void startSMSReceiver() {
        SmsRetrieverClient client = SmsRetriever.getClient(con);
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Upper-cases only the first character and returns null or empty input as "", so "abc x1"
     * becomes "Abc x1".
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

    /**
     * Avoids repeating the maker: with manufacturer "abc" and model "abc x1" it returns "Abc x1",
     * and otherwise it returns the capitalised manufacturer, a space and the model.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * The check keeps a delayed callback from running konfirmasi after the activity has started
     * finishing or was destroyed.
     */
    private Runnable rappkonfirm = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && !isDestroyed()) konfirmasi();
        }
    };

    /**
     * Each call checks the remaining time, then posts one CONFIRM request; non-ok, unparsable or
     * failed replies reschedule the runnable, so the chain continues until success, expiry or
     * finish.
     */
    public void konfirmasi() {
        try{
            baktifkonfirm=true;
            DatabaseHandler db = new DatabaseHandler(con);
            countapp = db.getwktReg();
            // When the time has run out, only the wktreg and konek rows are removed before moving
            // on to the password screen, so the resume branch in onStart is not entered again.
            if(countapp<1){
                db.execQuery("delete from setting where nama in ('wktreg','konek')");
            }
            db.close();

            if(countapp<1){
                startActivity(new Intent(con, password.class));
                finish();
                return;
            }

            if(aktif && tvexpiredsms!=null) tvexpiredsms.setText("Expired " + secondsToMinute(countapp));
            // The id is inserted without quotes, while msisdn and the sign value are quoted, using
            // the same sign value as CONNECT.
            String parameter="{\"command\":\"CONFIRM\",\"id\":" + idapp + ",\"msisdn\":\"" + msisdn + "\",\"sign\":\"" + Enkrip.MD5(msisdn + " " + pin).toLowerCase() + "\"}";
            HttpSend H2H = new HttpSend();
            H2H.setTimeout(90000);
            H2H.post(con, urlgenapp, parameter, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String teks = new String(responseBody);
                    try {
                        JSONObject jobj = new JSONObject(teks);
                        Boolean ok = jobj.getBoolean("ok");
                        if (ok) {
                            // The flag is cleared only on an ok reply or in the outer catch; on
                            // retries it stays set, so onStart will not start a parallel chain.
                            baktifkonfirm=false;
                            DatabaseHandler db = new DatabaseHandler(con);
                            // The whole table is wiped before the new credentials are written,
                            // which also removes the wktreg and konek rows that drive the resume
                            // in onStart.
                            db.execQuery("delete from setting");
                            db.close();
                            passwd = jobj.getString("passwd");
                            csum = jobj.getString("csum");
                            user = jobj.getString("user");
                            // The partner server URL comes from the reply here, not from the
                            // spinner.
                            trx.urlServer = "http://203.0.113.10:99/h2h/?partner=" + jobj.getString("partner");
                            try {
                                // The token saved from the CONNECT reply plays the role of the
                                // typed token in the PASSWORD flow: user plus token, and token
                                // doubled.
                                String PasswdAsli = Enkrip.decryptAES128(passwd, user + token, token + token);
                                if (csum.equals(Enkrip.MD5(PasswdAsli))) {
                                    DatabaseHandler dbh = new DatabaseHandler(con);
                                    dbh.insertSetting("password", passwd);
                                    dbh.insertSetting("zkey", token);
                                    dbh.insertSetting("user", user);
                                    dbh.insertSetting("server", trx.urlServer);
                                    dbh.close();
                                    trx.user = user;
                                    trx.password = PasswdAsli;
                                    setting.gantiPassword = true;
                                    startActivity(new Intent(con, password.class));
                                    finish();
                                } else {
                                    Toast.makeText(con, "GAGAL: TOKEN INVALID", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            } catch (Exception e) {
                                Toast.makeText(con, "GAGAL: TOKEN INVALID", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } else {
                            // A non-ok reply means confirmation is still pending, so the runnable
                            // is posted again 5000 ms later.
                            happkonfirm.postDelayed(rappkonfirm, 5000);
                        }
                    } catch (Exception e) {
                        // An unparsable reply is treated like a pending one and retried after 5000
                        // ms.
                        happkonfirm.postDelayed(rappkonfirm, 5000);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // Network failures are also retried after 5000 ms with no limit other than the
                    // remaining time.
                    happkonfirm.postDelayed(rappkonfirm, 5000);
                }
            });

        }catch (Exception e) {
            e.printStackTrace();
            baktifkonfirm=false;
        }
    }

    /**
     * Replaces the whole layout, so the views found in onCreate are no longer shown; the static
     * SMS text views now point at this layout for konfirmasi to update.
     */
    private void viewKirimSms(String sms,int wktreg){
        setContentView(R.layout.lkirimsms);
        tvpesansms = (TextView) findViewById(R.id.tvkirimsmspesan);
        tvexpiredsms = (TextView) findViewById(R.id.tvkirimsmsexpired);
        Button btbatal = (Button) findViewById(R.id.btkirimsmsbatal);
        Button btcopy = (Button) findViewById(R.id.btkirimsmscopy);
        tvexpiredsms.setText("Expired " + secondsToMinute(wktreg));
        tvpesansms.setText(sms);

        btbatal.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Cancelling wipes all settings, so neither flow resumes, and hands over to
                // DaftarbySMS.
                DatabaseHandler db = new DatabaseHandler(con);
                db.execQuery("delete from setting");
                db.close();
                startActivity(new Intent(con, DaftarbySMS.class));
                finish();
            }
        });

        btcopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the text and also opens an SMS composer addressed to nocenter with the
                // text prefilled, so the user can either paste or send directly.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("kirim teks ini ke center", sms);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(con, "kirimkan dengan nomor yg didaftarkan", Toast.LENGTH_LONG).show();
                Uri uri = Uri.parse("sms:"+nocenter);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.putExtra("sms_body", sms);
                startActivity(it);
            }
        });
    }

    private String secondsToMinute(int tikdetik) {
        // Splits seconds into zero-padded minutes and seconds: 75 becomes "01:15" and 1800 becomes
        // "30:00".
        return String.format("%02d:%02d", tikdetik / 60, tikdetik % 60);
    }

    @Override
    protected void onActivityResult(int reqCode, int intResultCode, Intent intent) {
        // Only request code 11, from the contact picker, is handled; cancelled picks leave
        // edcenter unchanged.
        if (intResultCode == RESULT_OK) {
            switch (reqCode) {
                case (11) :{
                    Uri contactURI = intent.getData();
                    Cursor c = getContentResolver().query(contactURI, null, null, null, null);
                    if (c.moveToFirst()) {
                        String num = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Spaces and dashes are removed and a leading +62 or 62 becomes 0, so "+62
                        // 812-3" becomes "08123".
                        num = num.replaceAll("[ \\-]","").replaceFirst("(^\\+62|^62)","0");
                        edcenter.setText(num);
                    }
                    // The cursor is closed whether or not a row was found.
                    c.close();
                }
                break;
            }
        }
    }

    public abstract class MyCurrentLoctionListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location){
            double lat=location.getLatitude();
            double lng=location.getLongitude();
            String message = "Latitude = " + location.getLatitude() + " Longitude = " + location.getLongitude();
        }
        @Override
        public void onProviderDisabled(String provider){ }
        @Override
        public void onProviderEnabled(String provider){ }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){ }
    }

}
