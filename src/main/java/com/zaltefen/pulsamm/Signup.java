/*
 * Sign-up screen. After checking that name and number are filled, it builds a SIGNUP command with
 * trx.perintah and drops its user and sign fields. It then sets trx.urlServer to the sign-up
 * address for setting.partner and sends the command. The server's message is shown in a toast and
 * the screen closes.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

// Daftar's "Belum punya member?": name, number and referral -> SIGNUP; the member's PIN comes by
// SMS, then the app registers in Daftar.
public class Signup extends AppCompatActivity {
    static Context con;
    static Activity act;
    public static Boolean aktif = false;
    static EditText ednama, edmsisdn, edreferensi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lsignup);
        con = this;
        act = this;
        ednama = (EditText) findViewById(R.id.edsignupnama);
        edmsisdn = (EditText) findViewById(R.id.edsignupmsisdn);
        edreferensi = (EditText) findViewById(R.id.edsignupreferensi);
        // Prefilled from setting.defaultReferensi. The user may change or clear it, and it is sent
        // trimmed.
        edreferensi.setText(setting.defaultReferensi);
        findViewById(R.id.btsignupdaftar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only name and number are required; an empty referral is sent as an empty string.
                if (ednama.getText().toString().trim().equals("") || edmsisdn.getText().toString().trim().equals("")) {
                    Toast.makeText(con, "Nama dan No. HP masih kosong, harap diisi !", Toast.LENGTH_LONG).show();
                    return;
                }
                // SIGNUP has no user or sign
                JSONObject jo = trx.perintah("SIGNUP", "nama", ednama.getText().toString().trim(), "msisdn",
                        edmsisdn.getText().toString().trim(), "referensi", edreferensi.getText().toString().trim());
                jo.remove("user");
                jo.remove("sign");
                // trx.urlServer is static, so this address stays set after the screen closes.
                trx.urlServer = "http://203.0.113.10:99/h2h/?partner=" + setting.partner;
                trx.startDialogProses("Tunggu Respon Server");
                trx.kirim(jo, new trx.Jawaban() {
                    public void ok(JSONObject jo) throws Exception {
                        Toast.makeText(con, jo.getString("message"), Toast.LENGTH_LONG).show();
                        // getString throws JSONException when the reply has no message; ok
                        // declares throws Exception, so that exception leaves ok and finish is not
                        // reached.
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        aktif = true;
        // aktif is true only between onStart and onStop, and while the screen is visible trx.con
        // points at it.
        trx.con = this;
    }

    @Override
    public void onStop() {
        super.onStop();
        aktif = false;
    }
}
