/*
 * Gates entry to Main behind the stored login password, or records a new one when
 * setting.gantiPassword is set. onCreate reads the password through DatabaseHandler, then either
 * opens Main at once or shows a dialog that cannot be dismissed by tapping outside it. The
 * dialog's OK handler checks or saves the entry; a match or a save goes through masuk, which marks
 * the session as logged in and stamps setting.tmLogout before bukaMain. bukaMain starts Main only
 * when it is not already running, then closes this screen.
 */
package com.zaltefen.pulsamm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

// The login screen: asks for the login password (passwordmasuk) before Main, or a new one.
public class password extends AppCompatActivity {
    static Context con;
    private String passwordMasuk = "";
    private EditText edpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con = this;
        // trx's requests, progress dialogs and Toasts use trx.con, so it must point at this screen
        // while it is in front.
        trx.con = this;
        DatabaseHandler db = new DatabaseHandler(con);
        passwordMasuk = db.getPasswordMasuk();
        db.close();
        // A password change comes first, so a new password is asked for even when none is stored
        // yet.
        if (setting.gantiPassword) {
            tanyaPassword("Masukan Password Masuk Baru");
        } else if (passwordMasuk.equals("")) {
            // An empty stored value means no login password is set, so Main opens without asking.
            bukaMain();
        } else {
            tanyaPassword("Masukan Password Masuk");
        }
    }

    private void tanyaPassword(String judul) {
        edpassword = new EditText(con);
        edpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AlertDialog dlg = new AlertDialog.Builder(con).setTitle(judul).setView(edpassword).setCancelable(false)
                .setPositiveButton("OK", null)
                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling a change keeps the old password and goes on to Main;
                        // cancelling a login also closes Main if it is running, so the app is
                        // left.
                        if (setting.gantiPassword) {
                            setting.gantiPassword = false;
                            bukaMain();
                        } else {
                            if (setting.mainAktif) Main.keluar();
                            finish();
                        }
                    }
                }).create();
        dlg.show();
        // OK checks first, so a wrong password keeps the dialog open
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is trimmed before it is compared or saved, so a password typed with
                // surrounding spaces is stored and matched without them.
                String isi = edpassword.getText().toString().trim();
                if (isi.equals("")) {
                    Toast.makeText(con, "Password masih kosong !", Toast.LENGTH_LONG).show();
                } else if (setting.gantiPassword) {
                    DatabaseHandler db = new DatabaseHandler(con);
                    db.insertSetting("passwordmasuk", isi);
                    db.close();
                    setting.gantiPassword = false;
                    masuk();
                } else if (isi.equals(passwordMasuk)) {
                    masuk();
                } else {
                    Toast.makeText(con, "Password salah !", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void masuk() {
        setting.masuk = true;
        setting.tmLogout = System.currentTimeMillis();
        bukaMain();
    }

    private void bukaMain() {
        // trx.getSaldo clears this flag after a successful SALDO answer.
        trx.bsaldo = true;
        // Main may already be running underneath, for example during a password change, so a
        // second Main is not started.
        if (!setting.mainAktif) startActivity(new Intent(con, Main.class));
        finish();
    }
}
