/*
 * Top-up screen built on ppob's layout. It hides the parts it does not use and reads kategori,
 * tujuan and denom from the intent. Pressing the button asks trx.getDenom for the typed number's
 * denominations, as TOPUP, or as a scheduled PULSA order through trx.lanjutJadwal when the
 * schedule box is checked. A number passed in is sent once on start with PRODUK, and the
 * denomination passed in decides between PULSA and PAKET DATA. Contacts can be picked into the
 * number field. The history is ppob.loadTabel over TOPUP rows. setting.topupAktif is true from
 * onCreate to onDestroy.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

// The pulsa screen (kategori PULSA or PAKET DATA): a number, its denominations by prefix, and
// the history of TOPUP rows. It reuses ppob's layout and history list.
public class Topup extends AppCompatActivity {
    static Context con;
    static Activity act;
    static boolean aktif;
    static AutoCompleteTextView edtujuan;
    static ScrollView svtopup;
    static String kategori, xtujuan, xdenom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lppob);
        con = this;
        act = this;
        setting.topupAktif = true;
        kategori = getIntent().getStringExtra("kategori");
        if (kategori == null) kategori = "PULSA";
        xtujuan = getIntent().getStringExtra("tujuan");
        // Both extras are kept in static fields. xtujuan is cleared after its first use in
        // onStart; xdenom is not cleared.
        xdenom = getIntent().getStringExtra("denom");
        getSupportActionBar().setTitle(kategori);
        ((TextView) findViewById(R.id.tvPPOBidpel)).setText("Nomor Tujuan : ");
        edtujuan = (AutoCompleteTextView) findViewById(R.id.edPPOBidpel);
        edtujuan.setInputType(InputType.TYPE_CLASS_PHONE);
        svtopup = (ScrollView) findViewById(R.id.svppob);
        ((LinearLayout) findViewById(R.id.lnppob2)).removeAllViews();
        // ppob's lnppob2 section was emptied and the barcode button is hidden, leaving ppob's id
        // field as the destination number.
        findViewById(R.id.btPPOBbarcode).setVisibility(View.GONE);
        // from MenuUtama (setting.trxterjadwal) the schedule fields of ppob, the denominations then opening dialogJadwal
        final LinearLayout lnjadwal = (LinearLayout) findViewById(R.id.lnppobjadwal);
        final CheckBox cekjadwal = (CheckBox) findViewById(R.id.cekppobjadwal);
        // Checking the box adds ppob's schedule fields from ppob.itemJadwal; unchecking removes
        // them.
        cekjadwal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                lnjadwal.removeAllViews();
                if (isChecked) lnjadwal.addView(ppob.itemJadwal(con));
            }
        });
        cekjadwal.setVisibility(setting.trxterjadwal ? View.VISIBLE : View.GONE);
        // setChecked fires the listener above, so the schedule fields appear when trxterjadwal was
        // set. The flag is then cleared, so it affects only this opening.
        cekjadwal.setChecked(setting.trxterjadwal);
        setting.trxterjadwal = false;
        findViewById(R.id.btPPOBinquiry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtujuan.getText().toString().trim().equals("")) {
                    Toast.makeText(con, "Nomor tujuan masih kosong", Toast.LENGTH_LONG).show();
                } else if (cekjadwal.isChecked()) {
                    // The schedule reads ppob's static fields built by itemJadwal. The period is
                    // the typed count followed directly by the selected unit's text.
                    trx.getDenom(kategori, "PULSA", edtujuan.getText().toString().trim(), trx.lanjutJadwal(ppob.edperiode.getText().toString().trim() + ppob.cbperiode.getSelectedItem().toString(),
                            ppob.edtglproses.getText().toString().trim(), ppob.edtglakhir.getText().toString().trim()));
                } else {
                    trx.getDenom(kategori, "TOPUP", edtujuan.getText().toString().trim());
                }
            }
        });
        findViewById(R.id.btPPOBkontak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                in.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // Request code 11 is the one onActivityResult checks.
                startActivityForResult(in, 11);
            }
        });
        findViewById(R.id.btPPOBKeluar).setOnClickListener(new View.OnClickListener() {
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
        trx.con = this;
        // a number passed in (Beli lagi, favorit) is used once: its denominations at once, those of
        // PAKET DATA when the denomination passed in is not among the number's PULSA ones
        if (xtujuan != null) {
            edtujuan.setText(xtujuan);
            xtujuan = null;
            trx.startDialogProses("Tunggu Respon Server");
            trx.kirim(trx.perintah("PRODUK", "jenis", kategori, "tujuan", edtujuan.getText().toString().trim()), new trx.Jawaban() {
                public void ok(JSONObject jo) throws Exception {
                    String tujuan = edtujuan.getText().toString().trim();
                    // The denomination counts as present when the produk array's JSON text
                    // contains it as a quoted string; for example, denom 10 matches "10" anywhere
                    // in the array. With no denom passed, the list is shown as it is.
                    if (xdenom == null || jo.getJSONArray("produk").toString().contains("\"" + xdenom + "\""))
                        trx.tampilDenom(jo, kategori, "TOPUP", tujuan, new Intent(trx.con, dialogTopup.class));
                    else {
                        // Otherwise the category switches to PAKET DATA, the title follows, and
                        // that category's denominations are fetched fresh.
                        kategori = "PAKET DATA";
                        getSupportActionBar().setTitle(kategori);
                        trx.getDenom(kategori, "TOPUP", tujuan);
                    }
                }
            });
        } else {
            loadTabel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        aktif = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setting.topupAktif = false;
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        if (resCode == Activity.RESULT_OK && reqCode == 11) {
            Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
            // Only the first row is read; an empty cursor leaves the field unchanged.
            if (cursor.moveToFirst()) {
                // Spaces and dashes are dropped and a leading +62 or 62 becomes 0: "+62 812-345"
                // gives "0812345".
                edtujuan.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[ \\-]", "").replaceFirst("(^\\+62|^62)", "0"));
            }
            cursor.close();
        }
    }

    public static void loadTabel() {
        // Loads the 30 newest TOPUP rows, with ties on waktu broken by the higher id.
        ppob.loadTabel(con, svtopup, "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis='TOPUP' order by waktu desc,id desc limit 30");
    }
}
