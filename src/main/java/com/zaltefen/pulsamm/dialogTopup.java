/*
 * Purchase confirmation dialog. It shows judul and pesan from the intent. On OK it records the
 * order in transaksi as pending and calls trx.beli with the same id, number, denomination and
 * trxid. For TUJUANHYBRID it instead adds an editable number field and saves its value as the
 * MKIOSHYBRID setting.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

// The confirmation of a purchase: OK writes the transaksi row pending and sends TRX; for jenis
// TUJUANHYBRID it stores the MKIOS hybrid destination instead.
public class dialogTopup extends AppCompatActivity {
    static Context con;
    static Activity act;
    public static Boolean aktif = false;
    static TextView tvjudul, tvpesan;
    static Button btok, btbatal;
    static EditText edtujuan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ldialog);
        con = this;
        act = this;
        tvjudul = (TextView) findViewById(R.id.edDialogJudul);
        tvpesan = (TextView) findViewById(R.id.tvDialogPesan);
        btok = (Button) findViewById(R.id.btDialogOK);
        btbatal = (Button) findViewById(R.id.btDialogBatal);
        final Bundle b = getIntent().getExtras();
        // FISIX (a physical voucher: tujuan its kode, denom how many) is bought as FISIK
        final String jenis = b.getString("jenis").equals("FISIX") ? "FISIK" : b.getString("jenis");
        tvjudul.setText(b.getString("judul"));
        tvpesan.setText(b.getString("pesan"));
        if (jenis.equals("TUJUANHYBRID")) {
            tvjudul.setText("Tujuan MKIOS Hybrid");
            // The field is prefilled with the passed tujuan and inserted at index 2 in the message
            // view's parent, after that parent's first two children.
            edtujuan = new EditText(con);
            edtujuan.setInputType(InputType.TYPE_CLASS_PHONE);
            edtujuan.setText(b.getString("tujuan"));
            ((LinearLayout) tvpesan.getParent()).addView(edtujuan, 2);
        }
        btok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHandler db = new DatabaseHandler(con);
                if (jenis.equals("TUJUANHYBRID")) {
                    db.insertSetting("MKIOSHYBRID", edtujuan.getText().toString().trim());
                    Toast.makeText(con, "Tujuan MKIOS Hybrid disimpan", Toast.LENGTH_LONG).show();
                } else {
                    SQLiteDatabase sdb = db.getWritableDatabase();
                    // insert or replace keeps one row per id, so confirming the same idtrx again
                    // overwrites the earlier row and sets it back to pending.
                    sdb.execSQL("insert or replace into transaksi(id,jenis,nomor,denom,status,info1,info2,hppel) values(?,?,?,?,'pending',?,?,'081')",
                            new Object[]{b.getString("idtrx"), jenis, b.getString("tujuan"), b.getString("denom"), b.getString("info1", ""), b.getString("info2", "")});
                    sdb.close();
                    // The pending row exists before this call. The fixed "081" given here matches
                    // the hppel stored in the row.
                    trx.beli(b.getString("idtrx"), jenis, b.getString("tujuan"), b.getString("denom"), "081", b.getString("trxid"));
                }
                // Both branches close the database and the dialog.
                db.close();
                finish();
            }
        });
        btbatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
}
