/*
 * The static fields hold the shop profile that db.getprofil fills. cekProfil opens the edit dialog
 * only when getprofil returns false. getProfil shows seven text fields prefilled with the current
 * values. On Simpan, each value is stored under its setting key and the fields are reloaded.
 */
package com.zaltefen.pulsamm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

// The shop's profile, kept in the settings that DatabaseHandler.getprofil reads; its name and address head every receipt
public class Profile {
    public static String nama = "", alamat = "", kel = "", kec = "", kota = "", provinsi = "", kodepos = "";

    public static void cekProfil() {
        DatabaseHandler db = new DatabaseHandler(Main.con);
        if (!db.getprofil()) getProfil();
        db.close();
    }

    public static void getProfil() {
        DatabaseHandler db = new DatabaseHandler(Main.con);
        db.getprofil();
        db.close();
        // The three arrays are index-aligned with ed: the setting key, the hint and the current
        // value of each field, all seven in the same order.
        final String[] nmsetting = {"namaprof", "alamatprof", "kelurahanprof", "kecamatanprof", "kotaprof", "provinsiprof", "kodeposprof"};
        String[] judul = {"Nama Toko", "Alamat", "Kelurahan", "Kecamatan", "Kota", "Provinsi", "Kode Pos"};
        // isi is read after getprofil has reloaded the statics, so the fields show the stored
        // values.
        String[] isi = {nama, alamat, kel, kec, kota, provinsi, kodepos};
        final EditText[] ed = new EditText[7];
        LinearLayout ln = new LinearLayout(Main.con);
        ln.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 7; i++) {
            ed[i] = new EditText(Main.con);
            ed[i].setHint(judul[i]);
            ed[i].setText(isi[i]);
            ln.addView(ed[i]);
        }
        new AlertDialog.Builder(Main.con).setTitle("Profil Toko").setView(ln)
                .setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DatabaseHandler db = new DatabaseHandler(Main.con);
                        for (int i = 0; i < 7; i++) db.insertSetting(nmsetting[i], ed[i].getText().toString().trim());
                        // Reloads the static fields so that the new name and address are used at
                        // once.
                        db.getprofil();
                        db.close();
                    }
                })
                .setNegativeButton("Batal", null).show();
    }
}
