/*
 * Lets the user choose a currency symbol and exchange rate from a list fetched from the server,
 * then saves the choice to setting and the database. The static getListKurs posts a KURS command,
 * fills four parallel static lists from the response, and starts this activity only if it is not
 * already visible. Once open, tapping the symbol field shows a popup built from spinnerArray;
 * picking a row copies that row's symbol and rate into the field and nilaiTukar, and the OK button
 * parses and stores them. The lists are shared between the network callback and the activity, so
 * they must be filled before the popup has anything to show.
 */
package com.zaltefen.pulsamm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zaltefen.HttpSend;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class kurs extends AppCompatActivity {
    public static Button btcancel,btok;
    static Context con;
    public static EditText edSimbol;
    /**
     * True only between onStart and onStop; getListKurs reads it so that a reply arriving while
     * this screen is visible refreshes the lists without launching a second copy.
     */
    public static Boolean aktif=false;
    private CharSequence[] pesan;
    public static TextView edhead,tvinfo;
    /**
     * Rate kept as text. onCreate seeds it from setting.kurs, an item click replaces it with the
     * server string, and the OK handler parses it.
     */
    private static String nilaiTukar;
    /**
     * listkurs, listsimbol, listket and spinnerArray are appended in step for each server entry,
     * so one index refers to the same currency in all four, which lets a popup position be used to
     * read the other three lists.
     */
    static ArrayList<String> listkurs = new ArrayList<>();
    static ArrayList<String> listsimbol = new ArrayList<>();
    static ArrayList<String> listket = new ArrayList<>();
    static ArrayList<Map<String, String>> spinnerArray = new ArrayList<>();
    private PopupWindow popUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lkurs);
        // Pointing trx.con at this activity makes the later toasts, the DatabaseHandler and the
        // startActivity calls in getListKurs use this screen as their context.
        trx.con=this;
        con=this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvinfo=(TextView)findViewById(R.id.tvkursinfo);
        edSimbol = (EditText)findViewById(R.id.edkurssimbol);
        btok = (Button) findViewById(R.id.btkursSimpan);
        btcancel= (Button)findViewById(R.id.btkursCancel);
        // The trim removes the single trailing space that the OK handler appends when saving.
        edSimbol.setText(setting.simbolkurs.trim());
        nilaiTukar = String.valueOf(setting.kurs);
        tvinfo.setText("Mata Uang  : "+setting.simbolkurs);
        // Each click builds a new popup, so it always reflects the current contents of
        // spinnerArray.
        edSimbol.setOnClickListener(showPopupWindow());

        btcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // The symbol is stored with one trailing space, so "USD" is saved as "USD ",
                    // and onCreate trims it off again.
                    setting.simbolkurs = edSimbol.getText().toString() + " ";
                    // nilaiTukar starts as the current rate and changes when a list item is picked.
                    // A non-numeric value from the server throws here and ends in the toast below.
                    setting.kurs=Double.parseDouble(nilaiTukar);
                    // Both values are written only after the parse above succeeds, so a bad rate
                    // leaves the database unchanged.
                    DatabaseHandler d = new DatabaseHandler(trx.con);
                    d.insertSetting("simbolkurs", edSimbol.getText().toString() + " ");
                    d.insertSetting("kurs", nilaiTukar);
                    d.close();
                    // trx.bsaldo is set only on a successful save; the catch path skips it and
                    // keeps this screen open.
                    trx.bsaldo=true;
                    finish();

                }
                catch (Exception e){
                    // Any failure is reported by its message, and the activity stays open so the
                    // user can pick again.
                    Toast.makeText(trx.con,e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        aktif = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        aktif = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The loader item is created hidden with an image as its action view and stored in the
        // shared trx.loader field, so other code can later show it while this menu exists.
        trx.loader= menu.add("loader"); //TAMPILKAN LOADER
        trx.loader.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ImageView iview = new ImageView(trx.con);
        iview.setImageResource(R.drawable.loader);
        iview.setClickable(true);
        trx.loader.setActionView(iview);
        trx.loader.setVisible(false);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            // Handles the up arrow that onCreate enables with setDisplayHomeAsUpEnabled.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private View.OnClickListener showPopupWindow() {

        return new View.OnClickListener() {


            public void onClick(View v) {
                //Open popup window
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden first so it does not cover the dropdown.
                imm.hideSoftInputFromWindow(kurs.this.getCurrentFocus().getWindowToken(), 0);
                // The popup is kept in a field because the item listener in popupWindowsort has to
                // dismiss it.
                popUp = popupWindowsort();
                popUp.showAsDropDown(v, 0, 0);
            }
        };
    }
    /**
     * Builds the dropdown: a ListView over spinnerArray that uses the platform two-line item, with
     * mata_uang on the first line and keterangan on the second.
     */
    private PopupWindow popupWindowsort() {
        PopupWindow popupWindow = new PopupWindow(this);

        SimpleAdapter adapter = new SimpleAdapter(this, spinnerArray, android.R.layout.two_line_list_item,
                new String[] {"mata_uang","keterangan" }, new int[]{ android.R.id.text1, android.R.id.text2 });

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For the third row, position is 2, so listsimbol.get(2), listkurs.get(2) and
                // listket.get(2) are read, which relies on the lists being filled in step.
                String simbol=listsimbol.get(position);
                nilaiTukar=listkurs.get(position);
                edSimbol.setText(simbol);
                tvinfo.setText("Mata Uang  : "+simbol + "\n" + listket.get(position));

                popUp.dismiss();
            }
        });


        // some other visual settings for popup window
        popupWindow.setFocusable(true);
        // Matching the field's width lines the dropdown up directly under it.
        popupWindow.setWidth(edSimbol.getWidth());
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.sedittextnoborder));

        popupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);


        return popupWindow;
    }
    /**
     * Without a chalkey, only trx.getChalkey is called and no list is requested on this call.
     */
    public static void getListKurs(){

        if (trx.chalkey.equals("")){
            trx.getChalkey();
        }
        else {

            trx.startDialogProses("Tunggu Respon Server");
            // The old entries are cleared before sending so the reply does not append to them;
            // until it arrives, the lists are empty.
            listkurs.clear();
            listsimbol.clear();
            listket.clear();
            spinnerArray.clear();

            try{
                // Sign is the Enkrip.MD5 result of chalkey, user, password and rchalkey joined by
                // single spaces.
                String cmd="{\"command\":\"KURS\",\"user\":\""+trx.user+"\",\"sign\":\""+Enkrip.MD5(trx.chalkey+" "+trx.user+" "+trx.password+" "+trx.rchalkey)+"\"}";

                HttpSend co = new HttpSend();
                // 90000 ms, so the request waits up to 90 seconds before onFailure.
                co.setTimeout(90000);
                co.post(trx.con, trx.urlServer, cmd, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String rpon=new String(response);
                        try {
                            JSONObject jo = new JSONObject(rpon);
                            // When ok is false, the server's message field is shown and the lists
                            // stay empty.
                            if (jo.getBoolean("ok")) {

                                JSONArray ja=jo.getJSONArray("list");
                                int a=0;
                                // Every entry must have the string fields mata_uang, keterangan
                                // and nilai_tukar; a missing field throws to the catch below,
                                // leaving the lists filled only up to that entry.
                                for (a=0;a<ja.length();a++){
                                    JSONObject obj=ja.getJSONObject(a);
                                    listsimbol.add(obj.getString("mata_uang"));
                                    listket.add(obj.getString("keterangan"));
                                    listkurs.add(obj.getString("nilai_tukar"));
                                    Map<String, String> datum = new HashMap<String, String>(2);
                                    datum.put("mata_uang",obj.getString("mata_uang"));
                                    datum.put("keterangan", obj.getString("keterangan"));
                                    spinnerArray.add(datum);
                                }

                                // If the screen is already visible, the refreshed lists are picked
                                // up the next time the popup opens, because popupWindowsort
                                // creates a new adapter each time.
                                if (!aktif) {
                                    if (listkurs.size() > 0) {
                                        trx.con.startActivity(new Intent(trx.con, kurs.class));
                                    }
                                    else {

                                        Toast.makeText(trx.con,"Set Mata Uang Tidak tersedia",Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            else {
                                Toast.makeText(trx.con,jo.getString("message"),Toast.LENGTH_LONG).show();
                            }

                        }
                        catch (Exception e){
                            Toast.makeText(trx.con,e.getMessage(),Toast.LENGTH_LONG).show();

                        }

                        // Reached after the ok branch, the error branch and a parse exception
                        // alike, so the progress dialog always closes on a reply.
                        trx.stopDialogProses();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable th) {
                        Toast.makeText(trx.con,"Koneksi ke server gagal ",Toast.LENGTH_LONG).show();

                        trx.stopDialogProses();
                    }
                });
            }
            catch (Exception e) {
                // Closes the dialog if building or sending the request throws before any callback
                // can run.
                e.printStackTrace();
                trx.stopDialogProses();
            }

        }
    }
}
