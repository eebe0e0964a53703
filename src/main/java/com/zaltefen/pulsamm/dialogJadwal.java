/*
 * Confirmation dialog for a scheduled order. It shows judul and pesan from the intent. On OK it
 * passes the intent's extras to trx.tambahJadwal and closes; Batal just closes.
 */
package com.zaltefen.pulsamm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

// The confirmation of a schedule, from ppob (extra produk) or a denomination row (extra denom):
// OK adds it with JADWALSET (an empty id).
public class dialogJadwal extends AppCompatActivity {
    static Button btok, btbatal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ldialog);
        final Bundle b = getIntent().getExtras();
        ((TextView) findViewById(R.id.edDialogJudul)).setText(b.getString("judul"));
        ((TextView) findViewById(R.id.tvDialogPesan)).setText(b.getString("pesan"));
        btok = (Button) findViewById(R.id.btDialogOK);
        btbatal = (Button) findViewById(R.id.btDialogBatal);
        btok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is produk when present, otherwise denom. hppel defaults to "", and a
                // missing periode or date arrives as null.
                trx.tambahJadwal("", b.getString("jenis"), b.getString("tujuan"), b.getString("produk", b.getString("denom")), b.getString("hppel", ""),
                        b.getString("periode"), b.getString("tglproses"), b.getString("tglakhir"));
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
}
