package com.zaltefen.pulsamm;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

// Main's Histori Voucher: favorit's filtered list, of the physical vouchers bought (the voucher table)
public class HistoriVoucher extends favorit {
    /**
     * Uses favorit's layout, search and Batal buttons; only the title and muat differ.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.edmenudlgjudul)).setText("HISTORI VOUCHER");
    }

    // the vouchers whose name or code contains the filter text, newest first
    @Override
    void muat() {
        lnlist.removeAllViews();
        // An empty filter gives "%%", which lists every voucher. A % or _ the user types acts as a
        // LIKE wildcard.
        String cari = "%" + edcari.getText().toString().trim() + "%";
        DatabaseHandler db = new DatabaseHandler(con);
        // Rows get no click listener; this list is for display only.
        Cursor c = db.getReadableDatabase().rawQuery("select waktu,jenis,vcr,sn from voucher where jenis like ? or vcr like ? order by waktu desc", new String[]{cari, cari});
        while (c.moveToNext()) {
            View item = LayoutInflater.from(con).inflate(R.layout.litemlist, null);
            lnlist.addView(item);
            ((TextView) item.findViewById(R.id.tvitemlistKode)).setText(c.getString(0) + "\n" + c.getString(1) + "\n" + c.getString(2) + "  SN: " + c.getString(3));
        }
        c.close();
        db.close();
    }
}
