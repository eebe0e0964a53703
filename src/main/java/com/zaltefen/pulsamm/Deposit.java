/*
 * Handles the deposit screen. The typed amount, dotted while typing, is stripped of separators
 * into the static nominal. bukaInfo then opens Info with a title showing that amount, the bank
 * account from the database, and one line per past deposit ticket. onStart points trx.con at this
 * screen, and bukaInfo uses that context to open the database and start Info.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

// Main's Deposit: the amount, then Info with the account and the deposit tickets; Info's OK asks
// for a ticket (trx.getDeposit).
public class Deposit extends AppCompatActivity {
    static Context con;
    static Activity act;
    public static Boolean aktif = false;
    static EditText ednominal;
    static String nominal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ldeposit);
        con = this;
        act = this;
        ednominal = (EditText) findViewById(R.id.eddepositnominal);
        ednominal.addTextChangedListener(new SparateThousands(ednominal));
        findViewById(R.id.btdepositlanjut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ednominal.getText().toString().trim().equals("")) {
                    Toast.makeText(con, "Nominal masih kosong", Toast.LENGTH_LONG).show();
                } else {
                    // Removes the dots that SparateThousands inserted, so "50.000" is kept as
                    // "50000".
                    nominal = ednominal.getText().toString().replace(SparateThousands.thousandSeparator, "");
                    bukaInfo();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        aktif = true;
        trx.con = this;
    }

    @Override
    public void onStop() {
        super.onStop();
        aktif = false;
    }

    // Info for the amount: the account, and every ticket tagged [expired] or [succeed]
    static void bukaInfo() {
        List<CharSequence> pesan = new ArrayList<CharSequence>();
        DatabaseHandler db = new DatabaseHandler(trx.con);
        // The fourth column is a tag. It is " [succeed]" when info is succeed, otherwise "
        // [expired]" when the expiry string sorts before local now as SQLite compares them,
        // otherwise empty. The newest tickets come first.
        Cursor c = db.getReadableDatabase().rawQuery("select trx_id,nominal,expired,case when info='succeed' then ' [succeed]' "
                + "when expired<datetime('now','localtime') then ' [expired]' else '' end from deposit order by waktu desc", null);
        while (c.moveToNext()) {
            pesan.add("Tiket " + c.getString(0) + ": transfer Rp " + SparateThousands.getDecimalFormattedString(c.getString(1))
                    + " sebelum " + c.getString(2) + c.getString(3));
        }
        c.close();
        Intent i = new Intent(trx.con, Info.class);
        // nominal is dotted again for the title, e.g. 50000 becomes "Deposit Rp 50.000".
        i.putExtra("judul", "Deposit Rp " + SparateThousands.getDecimalFormattedString(nominal));
        i.putExtra("bank", db.getBankRek());
        i.putExtra("pesan", pesan.toArray(new CharSequence[pesan.size()]));
        db.close();
        trx.con.startActivity(i);
    }
}
