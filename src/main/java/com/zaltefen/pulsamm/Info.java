/*
 * Shows an information screen built from Intent extras: a title from judul, the destination
 * account from bank, and one styled TextView for each entry of the pesan CharSequence array.
 * Messages containing [expired] or [succeed] are struck through on a red or green background;
 * other messages are bold on the plain background. OK calls trx.getDeposit and Cancel closes the
 * screen. Views, the activity and the aktif flag sit in public static fields so other code can
 * reach this instance.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class Info extends AppCompatActivity{
	public static Button btok,btcancel;
	private CharSequence[] pesan;
	public static TextView edhead,tvbank;
	public static LinearLayout lnifo;
	/**
	 * Set true in onStart and false in onStop.
	 */
	public static Boolean aktif=false;
	public static Activity act;
	public  ActionBar  actionBar;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.linfo);
		// trx.con points at this activity, and the message TextViews below are created with it.
		trx.con=this;
		act=this;
		edhead=(TextView)findViewById(R.id.edInfoHead);
		tvbank=(TextView)findViewById(R.id.tvInfoBank);
		lnifo=(LinearLayout)findViewById(R.id.lnInfo);
		btok=(Button)findViewById(R.id.btInfoOK);
		btcancel=(Button)findViewById(R.id.btInfoCancel);

        // Expects the extras judul, bank and pesan from the starting Intent.
        Bundle bundle=getIntent().getExtras();
        edhead.setText(bundle.getString("judul"));
        tvbank.setText("Rekening Tujuan : \n"+bundle.getString("bank"));
        //--- info --
        pesan= bundle.getCharSequenceArray("pesan");
        for (int i = 0; i < pesan.length; i++) {
            String text=pesan[i].toString();
            TextView rp=new TextView(trx.con);
            rp.setText(text);
            rp.setTextSize(16);
            // [expired] is checked first, so a text that has both markers is styled as expired.
            if(text.contains("[expired]"))
            {
                rp.setBackgroundResource(R.drawable.stabelmerah);
                rp.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else if(text.contains("[succeed]"))
            {
                rp.setBackgroundResource(R.drawable.stabelijo);
                rp.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else{
                rp.setBackgroundResource(R.drawable.stabel);
                rp.setTypeface(null, Typeface.BOLD);
            }

            lnifo.addView(rp);
        }

		btcancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				trx.getDeposit();
			}
		});
	}

    @Override
    public void onStart() {
        super.onStart();
        aktif=true;
    }
    @Override
    public void onStop() {
        super.onStop();
        aktif=false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same hidden loader item as the other screens, stored in trx.loader.
        trx.loader = menu.add("loader");

        trx.loader.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ImageView refresh = new ImageView(trx.con);
        refresh.setImageResource(R.drawable.loader);
        refresh.setClickable(true);
        trx.loader.setActionView(refresh);
        trx.loader.setVisible(false);
        return true;
    }
}
