/*
 * Shows a filterable list of menu entries passed in through intent extras: a category in jenis,
 * plus parallel arrays of command codes (perintah) and labels (produk). carilist rebuilds the rows
 * on start and each time the search button is pressed. Entries with code "JUDUL:" become section
 * headers, and the others are kept when the code or label contains the filter text. Each row gets
 * an icon chosen by its label, code or category, and a click routes by category and code either to
 * another activity or to a trx method, then closes this screen. The "ewallet" category also shows
 * a blinking warning with balance-update instructions.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class menudlg extends AppCompatActivity {
    private Context con;
    public static Button btbatal;
    public static TextView btcari,edjudul;
    public static EditText edcari;
    private LinearLayout lnlist,lnpesan;
    public ActionBar actionBar;
    /**
     * Because these are static, they hold the extras of the most recently created instance, and
     * the row click listeners read jenis at click time.
     */
    static String jenis;
    static CharSequence[] produk,perintah;
    /**
     * Icon size for rows: 60 pixels wide and as tall as the row.
     */
    static LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(60, LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * Header rows span the full width and are as tall as their text.
     */
    static LinearLayout.LayoutParams lpmaxwidth = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    public static Boolean aktif=false;
    /**
     * Set in onCreate so other code can reach the current instance.
     */
    public static Activity act;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lmenudlg);
        con=this;
        act=this;
        edjudul=(TextView)findViewById(R.id.edmenudlgjudul);


        lnlist=(LinearLayout)findViewById(R.id.lnmenudlglist);
        lnpesan=(LinearLayout)findViewById(R.id.lnmenudlgpesan);
        edcari=(EditText)findViewById(R.id.edmenudlgCari);
        btbatal=(Button)findViewById(R.id.btmenudlgBatal);
        btcari=(TextView)findViewById(R.id.btmenudlgCari);

        // The launching intent must carry extras with jenis and both arrays; carilist indexes
        // produk with every position of perintah, so produk must be at least as long.
        Bundle b=getIntent().getExtras();
        jenis=b.getString("jenis");
        perintah=b.getCharSequenceArray("perintah");
        produk=b.getCharSequenceArray("produk");

        // An empty filter shows every entry, since any string contains "".
        carilist("");
        // The warning needs jenis to equal "ewallet" exactly, while the hints match any jenis
        // containing "bank" or "pdam".
        if (jenis.equals("ewallet")){
            peringatan();
        }
        else if (jenis.contains("bank")){
            edcari.setHint("Filter BANK Tujuan");
        }
        else if (jenis.contains("pdam")){
            edcari.setHint("Filter Area PDAM");
        }

        // Filtering runs only when this button is pressed, not while the user types.
        btcari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carilist(edcari.getText().toString());
            }
        });
        edjudul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        btbatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The keyboard is hidden at start so the list is visible before the user asks to search.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edcari.getWindowToken(), 0);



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
    /**
     * Replaces any earlier message with the warning layout. Its title fades from full to zero
     * opacity over 1000 ms and back, repeating without end, so one blink takes 2 seconds.
     */
    private void peringatan(){
        lnpesan.removeAllViews();

        View item1 = LayoutInflater.from(con).inflate(R.layout.lperingatan, null);
        TextView tv = (TextView)item1.findViewById(R.id.tvperingatanjudul);
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(1000); //You can manage the time of the blink with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        tv.startAnimation(anim);

        TextView tv2 = (TextView)item1.findViewById(R.id.tvperingataninfo);
        // Html.fromHtml renders the bold tag, and the movement method below lets link spans in the
        // text respond to taps.
        tv2.setText(Html.fromHtml("Untuk transaksi E-money/E-Toll dan Tapcash pastikan <b>update saldo</b> setelah transaksi berhasil. " +
                "Link Cara Update Saldo reseller.example/emoney/"));
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
        lnpesan.addView(item1);

    }
    /**
     * Rebuilds every row from perintah and produk, keeping those whose code or label contains
     * cari, ignoring case.
     */
    private void carilist(String cari){
        // All rows are removed first, so each call starts from an empty list instead of adding to
        // the last result.
        lnlist.removeAllViews();
        for (int x=0;x<perintah.length;x++){
            final String sperintah=perintah[x].toString();
            final String sket=produk[x].toString();
            // Headers skip the filter, so a search that matches nothing still leaves every header
            // visible.
            if (sperintah.equals("JUDUL:")){
                TextView tvjudul=new TextView(con);
                tvjudul.setText(sket);
                tvjudul.setLayoutParams(lpmaxwidth);
                tvjudul.setTextColor(Color.WHITE);
                tvjudul.setTypeface(null, Typeface.BOLD);

                tvjudul.setBackgroundResource(R.color.oranye);
                lnlist.addView(tvjudul);
            }
            else {
                // Both sides are upper-cased, so the filter "pln" matches a label such as "PLN
                // TOKEN 20".
                if (sperintah.toUpperCase().contains(cari.toUpperCase()) || sket.toUpperCase().contains(cari.toUpperCase())) {
                    final View item1 = LayoutInflater.from(con).inflate(R.layout.litemlist, null);
                    lnlist.addView(item1);
                    TextView tvket = (TextView) item1.findViewById(R.id.tvitemlistKode);
                    // For these categories only the label is shown, turned red when it contains "|
                    // ada "; otherwise the code is appended, so label "PULSA 5" with code "P5"
                    // shows "PULSA 5 [P5]".
                    if ((jenis.contains("pdam"))||(jenis.equals("bank"))||(jenis.contains("VOUCHER"))
                            ||(jenis.contains("histori"))||(jenis.contains("topup"))||(jenis.contains("koordinator"))){
                        tvket.setText(sket);
                        if (sket.contains("| ada ")){
                            tvket.setTextColor(Color.parseColor("#ff0000"));
                        }
                    }
                    else {
                        tvket.setText(sket + " [" + sperintah + "]");
                    }


                    // The first matching branch decides the icon, so the order matters: a label
                    // containing both "VOUCHER " and "PLN " gets the game icon. If no branch
                    // matches, the layout's own image and size are kept.
                    ImageView imgmenu = (ImageView) item1.findViewById(R.id.imgitemlist);
                    if (sket.contains("VOUCHER ")) {
                        imgmenu.setImageResource(R.drawable.game);
                        imgmenu.setLayoutParams(lp);
                    } else if (sket.contains("PDAM ")) {
                        imgmenu.setImageResource(R.drawable.pdam);
                        imgmenu.setLayoutParams(lp);
                    } else if (sket.contains("PLN ")) {
                        if (sket.contains("TOKEN")) {
                            imgmenu.setImageResource(R.drawable.plntoken);
                        } else {
                            imgmenu.setImageResource(R.drawable.pln2);
                        }
                        imgmenu.setLayoutParams(lp);
                    } else if (jenis.equals("tv kabel")) {
                        imgmenu.setImageResource(R.drawable.tv);
                        imgmenu.setLayoutParams(lp);
                    } else if (sket.contains("GO-PAY")) {
                        imgmenu.setImageResource(R.drawable.gojekl);
                        imgmenu.setLayoutParams(lp);
                    } else if (jenis.equals("pulsa pascabayar")) {
                        imgmenu.setImageResource(R.drawable.telkom);
                        imgmenu.setLayoutParams(lp);
                    } else if (jenis.equals("multifinance")) {
                        imgmenu.setImageResource(R.drawable.multifinance);
                        imgmenu.setLayoutParams(lp);
                    } else if (sket.contains("BPJS")) {
                        imgmenu.setImageResource(R.drawable.bpjs);
                        imgmenu.setLayoutParams(lp);
                    } else if (sket.equals("GAS NEGARA")) {
                        imgmenu.setImageResource(R.drawable.gas);
                        imgmenu.setLayoutParams(lp);
                    } else if (sket.contains(" Terjadwal")) {
                        imgmenu.setImageResource(R.drawable.listjadwal);
                        imgmenu.setLayoutParams(lp);
                    } else if (sket.contains("Histori ")) {
                        imgmenu.setImageResource(R.drawable.vhistori);
                        imgmenu.setLayoutParams(lp);
                    } else if (sket.equals("Favorit")) {
                        imgmenu.setImageResource(R.drawable.vfavorit);
                        imgmenu.setLayoutParams(lp);
                    } else if (sket.equals("Komplain")) {
                        imgmenu.setImageResource(R.drawable.vkomplain);
                        imgmenu.setLayoutParams(lp);
                    } else if (jenis.equals("asuransi")) {
                        imgmenu.setImageResource(R.drawable.asuransi);
                        imgmenu.setLayoutParams(lp);
                    } else if (jenis.equals("internet")) {
                        imgmenu.setImageResource(R.drawable.internet);
                        imgmenu.setLayoutParams(lp);
                    } else if (jenis.equals("kredit")) {
                        imgmenu.setImageResource(R.drawable.kredit);
                        imgmenu.setLayoutParams(lp);
                    } else if (jenis.equals("bank")) {
                        imgmenu.setImageResource(R.drawable.icbanktransferb);
                        imgmenu.setLayoutParams(lp);
                    } else if (sperintah.equals("OVO")){

                        imgmenu.setImageResource(R.drawable.ovo);
                        imgmenu.setLayoutParams(lp);
                    }
                    else if (sperintah.equals("SHOPEE")){

                        imgmenu.setImageResource(R.drawable.icshopee);
                        imgmenu.setLayoutParams(lp);
                    }
                    else if (sperintah.equals("DANA")){

                        imgmenu.setImageResource(R.drawable.dana);
                        imgmenu.setLayoutParams(lp);
                    }
                    else if (sperintah.equals("LINK")){

                        imgmenu.setImageResource(R.drawable.linkaja);
                        imgmenu.setLayoutParams(lp);
                    }
                    else if (sperintah.equals("MTIX")){

                        imgmenu.setImageResource(R.drawable.mtik);
                        imgmenu.setLayoutParams(lp);
                    }
                    else if (sperintah.equals("GRAB")){

                        imgmenu.setImageResource(R.drawable.grab);
                        imgmenu.setLayoutParams(lp);
                    }
                    else if (sperintah.equals("EMONEY")){

                        imgmenu.setImageResource(R.drawable.emoney);
                        imgmenu.setLayoutParams(lp);
                    }
                    else if (sperintah.equals("TAPCASH")){

                        imgmenu.setImageResource(R.drawable.tapcash);
                        imgmenu.setLayoutParams(lp);
                    }




                    item1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In the history category, known codes open their own screens and
                            // "Jadwal" calls trx.loadJadwal; any other code opens History.
                            if (jenis.equals("histori")) {
                                if (sperintah.equals("Komplain")) {
                                    startActivity(new Intent(con, Komplain.class));
                                }
                                else if (sperintah.equals("Favorit")) {
                                    startActivity(new Intent(con, favorit.class));
                                }
                                else if (sperintah.equals("Histori Voucher")) {
                                    startActivity(new Intent(con, HistoriVoucher.class));
                                }
                                else if (sperintah.equals("Jadwal")) {
                                    trx.loadJadwal();

                                }
                                else if (sperintah.equals("Histori Terjadwal")) {
                                    startActivity(new Intent(con, HistoryTerjadwal.class));
                                }
                                else {

                                    startActivity(new Intent(con, History.class));
                                }
                            } else if (jenis.equals("topup")) {
                                if (sperintah.equals("PULSA")) {

                                    startActivity(new Intent(con, Topup.class));
                                } else {
                                    Intent i = new Intent();
                                    i.setClass(con, ppob.class);
                                    i.putExtra("produk", "MKIOS HYBRID");
                                    i.putExtra("perintah", "MKIOS HYBRID");
                                    i.putExtra("numerik", true);
                                    startActivity(i);

                                }

                            } else if (sperintah.equals("VOUCHER GAME")) {
                                trx.getListGame();
                            } else if (sperintah.equals("VOUCHER FISIK")) {
                                trx.getListFisik();
                            } else if (jenis.equals("VOUCHER FISIK")) {
                                trx.getJumlahFisik(sperintah, sket);
                            } else if (sperintah.equals("POIN REWARD")) {
                                trx.getListPoin();
                            } else if (sperintah.equals("Petugas Reward")) {
                                startActivity(new Intent(con, petugasReward.class));
                            } else {
                                // The default path opens ppob with the row's label and code;
                                // numeric input is enabled only for the categories ppobnumerik,
                                // bank, pulsa pascabayar and ewallet.
                                Intent i = new Intent();
                                i.setClass(con, ppob.class);
                                i.putExtra("produk", sket);
                                i.putExtra("perintah", sperintah);

                                if (jenis.equals("ppobnumerik") || (jenis.equals("bank")) || (jenis.equals("pulsa pascabayar")) || (jenis.equals("ewallet"))) {
                                    i.putExtra("numerik", true);

                                } else {
                                    i.putExtra("numerik", false);
                                }

                                startActivity(i);


                            }
                            // Runs after every branch, so the menu closes whether the click opened
                            // a screen or called a trx method.
                            finish();
                        }
                    });
                }
            }
        }
    }
}
