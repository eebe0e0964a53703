/*
 * Main is the home screen. It loads a theme index, picks one of two layouts and binds the same set
 * of buttons from either layout. Each button either opens Daftar when trx.password is empty or
 * opens a product menu or screen. State is shared through static fields of trx and setting and
 * through this class's own statics con, act and aktif. Creation reads the stored server,
 * credentials, currency and cached ad images from DatabaseHandler, then requests a fresh ad list
 * that is cached and reloaded while the activity is active. An idle timer made from
 * setting.tmLogout and setting.bataswaktu gates starts, menu picks and deposits, and the exit
 * paths prune old rows from the local tables.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.zaltefen.HttpSend;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

public class Main extends AppCompatActivity {

    /**
     * Set to the newest instance in onCreate. Listeners, the menu dialogs and the static keluar
     * use it as their Context.
     */
    static Context con;
    /**
     * True from the end of onCreate and each onStart until onStop. The ad download callback checks
     * it before reloading the slider views.
     */
    public static Boolean aktif = false;

    /**
     * Lets the static keluar finish the most recently created instance.
     */
    private static Activity act = null;

    /**
     * These statics are reassigned on every onCreate to the views of whichever layout was chosen,
     * so they always point at the newest instance's buttons.
     */
    static Button btasuransi, btinternet, btkredit, btKeluar, bthistory, btgas;
    static Button btpdam, btgame, bttv, btmultifinace, btpulsapasca, btgopay, btpln, btdeposit;
    static Button bttopup, btdata, btplntag, btvcrfisik,bttransferbank;
    static Button btmkios, btCoba;

    /**
     * Both come from the custom action bar view and stay null when there is no action bar, which
     * is why tvmember is null-checked before use.
     */
    public static TextView tvmember = null, tvsaldo = null;
    static ActionBar actionBar;
    /**
     * Whatever non-blank text this view holds is appended to the scheduled-transaction entry of
     * the history menu.
     */
    public static TextView tvnotif = null;
    public TextView tvberita = null, tvberitakeluar = null;
    public LinearLayout lnberita = null;

    /**
     * iimage tracks the slider page. onStop stores both values minus one; iteks is only read there
     * in this class.
     */
    static Integer iteks = 0, iimage = 0;
    AdapterIklan adpiklan;
    LinearLayout lniklan;
    ConstraintLayout lnslider;
    /**
     * Rebuilt from scratch on every page change, one TextView per adapter page.
     */
    private TextView[] mDots;
    List<Spanned> iklans = new ArrayList<Spanned>();
    AlphaAnimation tanim = new AlphaAnimation(1.0f, 0.0f);
    ViewPager vp = null;
    /**
     * Created with the activity on the main thread, so slideRunnable runs on the UI thread where
     * it may touch the ViewPager.
     */
    Handler handler = new Handler();
    /**
     * Only page selection matters here: each new page redraws the dot row with that page
     * highlighted.
     */
    ViewPager.OnPageChangeListener opcIklan = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            addDotsIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    // Advances the ad slider every 5 seconds, wrapping back to the first image
    final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            // The next page index is computed from the pager's current position, so the value
            // restored from the database is replaced on the first tick. For example, with three
            // images on index 2, the next value 3 is not below the count, so it wraps to 0.
            iimage = vp.getCurrentItem() + 1;
            if (iimage >= adpiklan.getCount() || iimage < 0) iimage = 0;
            // The jump is made without a scroll animation. It still fires onPageSelected, which
            // moves the highlighted dot.
            vp.setCurrentItem(iimage, false);
            // The runnable reposts itself. The loop stops only through removeCallbacks in
            // loadIklanGambar or onDestroy.
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con = this;
        act = this;
        // Stays true until onDestroy clears it.
        setting.mainAktif = true;
        DatabaseHandler db = new DatabaseHandler(con);
        // The layout branch below reads setting.defaultTheme right after this call, so the theme
        // must be loaded before setContentView.
        db.getThemeIndex();
        db.close();
        // Theme 1 uses lmain and any other value uses lmainb. Every field bound in either branch
        // is dereferenced further down, so a view ID missing from one layout fails there.
        if (setting.defaultTheme == 1) {
            setContentView(R.layout.lmain);
            btasuransi = (Button) findViewById(R.id.btMainAsuransi);
            btinternet = (Button) findViewById(R.id.btMainInternet);
            btkredit = (Button) findViewById(R.id.btMainKredit);
            btKeluar = (Button) findViewById(R.id.btMainKeluar);
            bthistory = (Button) findViewById(R.id.btMainHistory);
            btgas = (Button) findViewById(R.id.btMainBpjs);
            btpdam = (Button) findViewById(R.id.btMainPdam);
            btgame = (Button) findViewById(R.id.btMainGame);
            bttv = (Button) findViewById(R.id.btMainTV);
            btmultifinace = (Button) findViewById(R.id.btMainMultifinance);
            btpulsapasca = (Button) findViewById(R.id.btMainTelkom);
            btgopay = (Button) findViewById(R.id.btMainGopay);
            btpln = (Button) findViewById(R.id.btMainPLN);
            btdeposit = (Button) findViewById(R.id.btMainDeposit);
            bttopup = (Button) findViewById(R.id.btMainTopup);
            btdata = (Button) findViewById(R.id.btMainData);
            btplntag=(Button) findViewById(R.id.btMainPLNTagihan);
            btvcrfisik=(Button) findViewById(R.id.btMainFisik);
            bttransferbank=(Button) findViewById(R.id.btMaintransferbank);
            btmkios = (Button) findViewById(R.id.btMainMkios);

            tvnotif = (TextView) findViewById(R.id.tvMainHistorynotif);
            lnberita = (LinearLayout) findViewById(R.id.lnmainberita);
            tvberita = (TextView) findViewById(R.id.tvmainberita);
            tvberitakeluar = (TextView) findViewById(R.id.tvmainberitakeluar);
            vp = (ViewPager) findViewById(R.id.vpmainimage);
            lniklan = (LinearLayout) findViewById(R.id.lnmainiklan);
            lnslider = (ConstraintLayout) findViewById(R.id.lnmainslider);
        } else {
            setContentView(R.layout.lmainb);
            btasuransi = (Button) findViewById(R.id.btMainbAsuransi);
            btinternet = (Button) findViewById(R.id.btMainbInternet);
            btkredit = (Button) findViewById(R.id.btMainbKredit);
            btKeluar = (Button) findViewById(R.id.btMainbKeluar);
            bthistory = (Button) findViewById(R.id.btMainbHistory);
            btgas = (Button) findViewById(R.id.btMainbBpjs);
            btpdam = (Button) findViewById(R.id.btMainbPdam);
            btgame = (Button) findViewById(R.id.btMainbGame);
            bttv = (Button) findViewById(R.id.btMainbTV);
            btmultifinace = (Button) findViewById(R.id.btMainbMultifinance);
            btpulsapasca = (Button) findViewById(R.id.btMainbTelkom);
            btgopay = (Button) findViewById(R.id.btMainbGopay);
            btpln = (Button) findViewById(R.id.btMainbPLN);
            btdeposit = (Button) findViewById(R.id.btMainbDeposit);
            bttopup = (Button) findViewById(R.id.btMainbTopup);
            btdata = (Button) findViewById(R.id.btMainbData);
            btplntag=(Button) findViewById(R.id.btMainbPLNTagihan);
            btvcrfisik=(Button) findViewById(R.id.btMainbFisik);
            bttransferbank=(Button) findViewById(R.id.btMainbtransferbank);
            btmkios = (Button) findViewById(R.id.btMainbMkios);

            tvnotif = (TextView) findViewById(R.id.tvMainbHistorynotif);
            lnberita = (LinearLayout) findViewById(R.id.lnmainbberita);
            tvberita = (TextView) findViewById(R.id.tvmainbberita);
            tvberitakeluar = (TextView) findViewById(R.id.tvmainbberitakeluar);
            vp = (ViewPager) findViewById(R.id.vpmainbimage);
            lniklan = (LinearLayout) findViewById(R.id.lnmainbiklan);
            lnslider = (ConstraintLayout) findViewById(R.id.lnmainbslider);
        }
        // The listener is attached before any adapter exists, because loadIklanGambar sets the
        // adapter later.
        vp.setOnPageChangeListener(opcIklan);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The custom bar shows member name and saldo. Tapping it shows a toast and calls
        // trx.getSaldo.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(con);
            View v = inflater.inflate(R.layout.lactionbar, null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(con, "Cek Saldo", Toast.LENGTH_LONG).show();
                    trx.getSaldo();
                }
            });
            tvmember = (TextView) v.findViewById(R.id.tvactionbarmember);
            tvsaldo = (TextView) v.findViewById(R.id.tvactionbarsaldo);

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.user);
        }

        // This is a one-second linear fade to transparent that repeats once in reverse, so it ends
        // opaque again, after a 5000 ms start delay.
        tanim.setDuration(1000);
        tanim.setInterpolator(new LinearInterpolator());
        tanim.setRepeatCount(1);
        tanim.setRepeatMode(Animation.REVERSE);
        tanim.setStartOffset(5000);
        // The close label only hides the news strip for this instance; nothing here brings it
        // back.
        tvberitakeluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnberita.setVisibility(View.GONE);
            }
        });
        // Starts the idle timer at creation. onUserInteraction keeps refreshing it until it
        // expires.
        setting.tmLogout = System.currentTimeMillis();
        btasuransi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Most product buttons follow this pattern: with no stored password the user is
                // sent to Daftar instead of the product menu. menudialogjenis passes the category
                // string through as the menudlg "jenis".
                if (trx.password.equals("")) {
                    startActivity(new Intent(con, Daftar.class));
                } else {
                    menudialogjenis("asuransi");
                }
            }
        });
        btinternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trx.password.equals("")) {
                    startActivity(new Intent(con, Daftar.class));
                } else {
                    menudialogjenis("internet");
                }
            }
        });
        btkredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trx.password.equals("")) {
                    startActivity(new Intent(con, Daftar.class));
                } else {
                    menudialogjenis("kredit");
                }
            }
        });
        // Builds the coordinator menu only from the setting flags that are enabled. If none is set
        // the list stays empty and the tap does nothing. The same array is passed as both
        // "perintah" and "produk".
        btKeluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> lmenu = new ArrayList<String>();
                CharSequence[] menu;

                if (setting.transfermember)
                    lmenu.add("Transfer Saldo");
                if (setting.poinReward >0)
                    lmenu.add("POIN REWARD");
                if (setting.petugasReward)
                    lmenu.add("Petugas Reward");
                if (setting.daftarmember) {
                    lmenu.add("Daftar Member");
                    lmenu.add("Tambah Nomor");
                    lmenu.add("Hapus Nomor");
                    lmenu.add("Ganti Nomor");
                }
                if (setting.groupowner) {
                    lmenu.add("BLOK Member");
                    lmenu.add("UNBLOK Member");
                }
                if (lmenu.size() > 0) {
                    menu = lmenu.toArray(new CharSequence[lmenu.size()]);
                    Intent i = new Intent();
                    i.setClass(con, menudlg.class);
                    i.putExtra("perintah", menu);
                    i.putExtra("produk", menu);
                    i.putExtra("jenis", "koordinator");
                    startActivity(i);
                }
            }
        });
        // lmenu holds the command labels and ldata the display texts for menudlg. They are paired
        // by index, so every conditional entry must be added to both lists in the same order.
        bthistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> lmenu = new ArrayList<String>();
                List<String> ldata = new ArrayList<String>();
                CharSequence[] menu, data;
                lmenu.add("Histori Transaksi");
                lmenu.add("Histori Voucher");
                if (!setting.hidetrxterjadwal) {
                    lmenu.add("Jadwal");
                    lmenu.add("Histori Terjadwal");
                }
                lmenu.add("Favorit");
                lmenu.add("Komplain");
                ldata.add("Histori Transaksi");
                ldata.add("Histori Voucher FISIK");
                if (!setting.hidetrxterjadwal) {
                    // For example, a notification text of "3" makes the entry "List Transaksi
                    // Terjadwal | ada 3". A blank notification keeps the plain label with its
                    // trailing space.
                    if (tvnotif.getText().toString().trim().equals("")) {
                        ldata.add("List Transaksi Terjadwal ");
                    } else {
                        ldata.add("List Transaksi Terjadwal | ada " + tvnotif.getText().toString());
                    }
                    ldata.add("Histori Transaksi Terjadwal");
                }
                ldata.add("Favorit");
                ldata.add("Komplain");
                DatabaseHandler dbh = new DatabaseHandler(con);
                SQLiteDatabase dbL = dbh.getReadableDatabase();
                // A customer-service contact is shown only when the stored 'cs' value is longer
                // than one character. It adds a heading pair and then a Komplain pair whose
                // display text is that stored value.
                Cursor c = dbL.rawQuery("select isi from setting where nama='cs'", null);
                if (c.moveToFirst()) {
                    String cs = c.getString(0);
                    if (cs.length() > 1) {
                        lmenu.add("JUDUL:");
                        ldata.add("Contact CS");
                        lmenu.add("Komplain");
                        ldata.add(cs);
                    }
                }
                c.close();
                dbL.close();
                dbh.close();

                menu = lmenu.toArray(new CharSequence[lmenu.size()]);
                data = ldata.toArray(new CharSequence[ldata.size()]);

                // lmenu always receives at least four fixed entries above, so this check passes on
                // every tap.
                if (menu.length > 0) {
                    Intent i = new Intent();
                    i.setClass(con, menudlg.class);
                    i.putExtra("perintah", menu);
                    i.putExtra("produk", data);
                    i.putExtra("jenis", "histori");
                    startActivity(i);
                }
            }
        });
        // Uses menudialog, which sends "ppob" as the menu type no matter which category was
        // queried.
        btgas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trx.password.equals("")) {
                    startActivity(new Intent(con, Daftar.class));
                } else {
                    menudialog("bpjsgas");
                }
            }
        });
        btpdam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trx.password.equals("")) {
                    startActivity(new Intent(con, Daftar.class));
                } else {
                    trx.getListPDAM();
                }
            }
        });
        btgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trx.password.equals("")) {
                    startActivity(new Intent(con, Daftar.class));
                } else {
                    trx.getListGame();
                }
            }
        });
        btvcrfisik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trx.password.equals("")) {
                    startActivity(new Intent(con, Daftar.class));
                } else {
                    trx.getListFisik();
                }
            }
        });
        // Unlike the neighbouring product buttons, this one calls trx.getListBANK without checking
        // trx.password.
        bttransferbank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trx.getListBANK();
            }
        });
        bttv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trx.password.equals("")) {
                    startActivity(new Intent(con, Daftar.class));
                } else {
                    menudialogjenis("tv kabel");
                }
            }
        });
        btmultifinace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trx.password.equals("")) {
                    startActivity(new Intent(con, Daftar.class));
                } else {
                    menudialogjenis("multifinance");
                }
            }
        });
        btpulsapasca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trx.password.equals("")) {
                    startActivity(new Intent(con, Daftar.class));
                } else {
                    menudialogjenis("pulsa pascabayar");
                }
            }
        });
        btgopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The e-wallet menu opens only when setting.kurs is 1; any other value makes the
                // tap do nothing.
                if (setting.kurs == 1) {
                    if (trx.password.equals("")) {
                        startActivity(new Intent(con, Daftar.class));
                    } else {
                        // ew holds the display names and eew the matching command codes, paired by
                        // index. Adding a wallet needs an entry in both arrays at the same
                        // position.
                        CharSequence[] ew = {"GO-PAY Customer", "GO-PAY Driver", "GRAB", "OVO", "DANA", "SHOPEE PAY", "LinkAja", "M-TIX","MANDIRI E-MONEY/E-TOLL","BNI TAPCASH"};
                        CharSequence[] eew = {"GOPAY", "GODRIVER", "GRAB", "OVO", "DANA", "SHOPEE", "LINK", "MTIX","EMONEY","TAPCASH"};
                        Intent i = new Intent();
                        i.setClass(con, menudlg.class);
                        i.putExtra("perintah", eew);
                        i.putExtra("produk", ew);
                        i.putExtra("jenis", "ewallet");
                        startActivity(i);
                    }
                }
            }
        });
        btpln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trx.password.equals("")) {
                    startActivity(new Intent(con, Daftar.class));
                } else {
                    // Opens the ppob screen with numeric input and the same text for both the
                    // product label and the command.
                    Intent i = new Intent();
                    i.setClass(con, ppob.class);
                    i.putExtra("produk", "PLN TOKEN");
                    i.putExtra("perintah", "PLN TOKEN");
                    i.putExtra("numerik", true);
                    startActivity(i);
                }
            }
        });

        btplntag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trx.password.equals("")) {
                    startActivity(new Intent(con, Daftar.class));
                } else {
                    Intent i = new Intent();
                    i.setClass(con, ppob.class);
                    i.putExtra("produk", "PLN TAGIHAN");
                    // The label shown is "PLN TAGIHAN", while the command sent is just "PLN".
                    i.putExtra("perintah", "PLN");
                    i.putExtra("numerik", true);
                    startActivity(i);
                }
            }
        });

        btdeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setting.kurs == 1) {
                    // Runs only for kurs 1. An expired idle timer while setting.masuk is set takes
                    // priority and opens the password screen; otherwise a missing password leads
                    // to Daftar.
                    if (System.currentTimeMillis() - setting.tmLogout > setting.bataswaktu && setting.masuk) {
                        startActivity(new Intent(trx.con, password.class));
                    } else if (trx.password.equals("")) {
                        startActivity(new Intent(con, Daftar.class));
                    } else {
                        startActivity(new Intent(con, Deposit.class));
                    }
                }

            }
        });
        bttopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Top-up and data packages both need trx.chalkey. An empty key only shows a toast.
                if (trx.chalkey.equals("")) {
                    Toast.makeText(con, "Anda belum mendapat key", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(con, Topup.class));
                }
            }
        });
        // Visibility is fixed from setting.tampilMkiosHybrid at creation. A later change of that
        // flag shows up after the next recreation.
        if (setting.tampilMkiosHybrid)
            btmkios.setVisibility(View.VISIBLE);
        else
            btmkios.setVisibility(View.GONE);
        btmkios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(con, ppob.class);
                i.putExtra("produk", "MKIOS HYBRID");
                i.putExtra("perintah", "MKIOS HYBRID");
                i.putExtra("numerik", true);
                startActivity(i);
            }
        });
        // Opens the same Topup screen as bttopup, but pre-selects the "PAKET DATA" category.
        btdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trx.chalkey.equals("")) {
                    Toast.makeText(con, "Anda belum mendapat key", Toast.LENGTH_LONG).show();
                } else {
                    Intent i = new Intent(con, Topup.class);
                    i.putExtra("kategori", "PAKET DATA");
                    startActivity(i);
                }
            }
        });


        DatabaseHandler dbh = new DatabaseHandler(con);


        // When menuVisible contains "urlserver", the stored server is not loaded, so trx.urlServer
        // keeps its current value for this creation. Clearing the string also drops any other flag
        // it held, such as "dbeditor", which onPrepareOptionsMenu checks.
        if (setting.menuVisible.contains("urlserver")) {
            setting.menuVisible = "";
        } else {
            trx.urlServer = dbh.getServer();
        }
        trx.user = dbh.getUser();
        trx.password = dbh.getPassword();
        setting.simbolkurs = dbh.getSimbolkurs();
        setting.kurs = dbh.getkurs();
        setprint.namaPrinter = dbh.getPrinter();
        if (tvmember != null) tvmember.setText(trx.user);
        // A missing user or password sends the user to Daftar. finish() does not return, so the
        // rest of onCreate still runs, and trx.chalkey is not reloaded on this path.
        if (trx.user.equals("") || trx.password.equals("")) {
            startActivity(new Intent(con, Daftar.class));
            finish();
        } else {
            trx.chalkey = dbh.getChalkey();
            if (!trx.chalkey.equals("")) {
                // The derived key is recomputed only when a key exists; with an empty key rchalkey
                // keeps its previous value.
                trx.rchalkey = Enkrip.StringReserve(trx.chalkey);
            }
        }
        // Restores the stored slider index, but slideRunnable recomputes it from the pager on its
        // first tick and loadIklanGambar highlights dot 0.
        iimage = dbh.getValueintSetting("iimage");
        // Catching Throwable keeps a bad cached ad entry from aborting the rest of creation.
        try {
            loadIklanGambar();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Closed only after loadIklanGambar, which opens and closes its own handler.
        dbh.close();
        // Server checks run only with a key present. Any exception they throw is swallowed so the
        // screen still opens.
        if (!trx.chalkey.equals("")) {
            try {
                // The exchange-rate check is skipped only for the exact symbol "Rp " including its
                // trailing space.
                if (!setting.simbolkurs.equals("Rp ")) trx.cekNilaiTukar();
                if (setting.tampilListServer && setting.bkodepos) Profile.cekProfil();
                trx.cekSemuaPending();
                trx.getCountJadwal();
            } catch (Exception e) {
            }
        }
        // aktif is set before the download starts so its callback may reload the slider.
        aktif = true;
        getIklanGambar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Points trx.con back at this activity on each start. loadIklanGambar, onStop and the menu
        // use it as their context.
        trx.con = this;
        aktif = true;
        // After the idle limit, and only while setting.masuk is set, the password screen comes
        // first. Otherwise saldo is refreshed when trx.bsaldo was set, for example by a theme
        // switch.
        if (System.currentTimeMillis() - setting.tmLogout > setting.bataswaktu && setting.masuk) {
            startActivity(new Intent(trx.con, password.class));
        } else if (trx.bsaldo) {
            trx.getSaldo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        aktif = false;
        DatabaseHandler dbh = new DatabaseHandler(trx.con);
        // Stores each counter minus one; for example, iimage 2 is saved as 1.
        dbh.insertSetting("iteks", String.valueOf(iteks - 1));
        dbh.insertSetting("iimage", String.valueOf(iimage - 1));
        dbh.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setting.mainAktif = false;
        // Without this, the self-posting slider keeps running against views of a destroyed
        // activity.
        handler.removeCallbacks(slideRunnable);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then old local data is pruned. Any database error
        // is swallowed, which also skips the finish() inside the try.
        super.onBackPressed();
        try {
            DatabaseHandler dbh = new DatabaseHandler(con);
            SQLiteDatabase dbL = dbh.getWritableDatabase();
            // Keeps transactions for one year and the other tables for four months, then marks
            // pending transactions older than 70 hours as 'hub. CS'.
            dbL.execSQL("delete from transaksi where waktu<=datetime('now','localtime','-1 years')");
            dbL.execSQL("delete from komplain where waktu<=datetime('now','localtime','-4 month')");
            dbL.execSQL("delete from pelanggan where waktu<=datetime('now','localtime','-4 month')");
            dbL.execSQL("delete from status where waktu<=datetime('now','localtime','-4 month')");
            dbL.execSQL("delete from hppel where waktu<=datetime('now','localtime','-4 month')");
            dbL.execSQL("update transaksi set status='hub. CS' where status='pending' and waktu<datetime('now','localtime','-70 hours')");
            dbL.close();
            dbh.close();
            finish();
        } catch (Exception e) {
        }
    }

    @Override
    public void onUserInteraction() {
        // Once the limit has passed the timestamp is no longer refreshed. The expiry therefore
        // sticks until something else resets setting.tmLogout, and later checks keep opening the
        // password screen.
        if (System.currentTimeMillis() - setting.tmLogout > setting.bataswaktu) {
        } else {
            setting.tmLogout = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnutama, menu);
        // A loader item is added in code and kept in trx.loaderMain. It starts hidden with an
        // image view as its action view.
        trx.loaderMain = menu.add("loader");
        trx.loaderMain.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ImageView iv = new ImageView(trx.con);
        iv.setImageResource(R.drawable.loader);
        iv.setClickable(true);
        trx.loaderMain.setActionView(iv);
        trx.loaderMain.setVisible(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The MKIOS menu item follows the same flag as the button. The database editor item is
        // only ever made visible here, never hidden again.
        menu.findItem(R.id.mnSetMkiosHybrid).setVisible(setting.tampilMkiosHybrid);
        if (setting.menuVisible.contains("dbeditor")) {
            menu.findItem(R.id.mneditDB).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every menu pick first checks the idle limit. On expiry the password screen opens, this
        // activity finishes, and the pick falls through to super.
        if (System.currentTimeMillis() - setting.tmLogout > setting.bataswaktu && setting.masuk) {
            startActivity(new Intent(trx.con, password.class));
            finish();
        } else {
            if (id == android.R.id.home) {
                trx.getSaldo();
                return true;
            } else if (id == R.id.mnTemaa) {
                DatabaseHandler dbh = new DatabaseHandler(con);
                dbh.insertSetting("theme", "1");
                dbh.close();
                trx.bsaldo = true;
                startActivity(new Intent(con, Main.class));
                finish();
                return true;
            } else if (id == R.id.mnTemab) {
                DatabaseHandler dbh = new DatabaseHandler(con);
                dbh.insertSetting("theme", "2");
                dbh.close();
                trx.bsaldo = true;
                startActivity(new Intent(con, Main.class));
                finish();
                return true;
            } else if (id == R.id.mnPassword) {
                setting.gantiPassword = true;
                startActivity(new Intent(con, password.class));
                return true;
            } else if (id == R.id.mnMataUang) {
                kurs.getListKurs();
                return true;
            } else if (id == R.id.mnShare) {
                // Shares a plain-text store link built from the package name. This branch and the
                // MKIOS branch do not return true, so they fall through to super.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + getPackageName());
                con.startActivity(Intent.createChooser(shareIntent, "Share via"));
            } else if (id == R.id.mnSetMkiosHybrid) {
                // Opens dialogTopup for the TUJUANHYBRID type, prefilled with the stored MKIOS
                // destination; all other extras are empty strings.
                Intent i = new Intent();
                i.setClass(con, dialogTopup.class);
                i.putExtra("pesan", "");
                DatabaseHandler db = new DatabaseHandler(con);
                String thp = db.getTujuanMkiosHybrid();
                db.close();
                i.putExtra("tujuan", thp);
                i.putExtra("denom", "");
                i.putExtra("idtrx", "");
                i.putExtra("jenis", "TUJUANHYBRID");
                i.putExtra("judul", "");
                i.putExtra("trxid", "");
                con.startActivity(i);
            } else if (id == R.id.mnProfil) {
                Profile.getProfil();
                return true;
            } else if (id == R.id.mnHapusPassword) {
                // On confirmation only the 'passwordmasuk' row of setting is deleted; the other
                // settings stay.
                AlertDialog.Builder ab = new AlertDialog.Builder(con);
                ab.setMessage("Apakah anda ingin mengapus password masuk anda ?")
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DatabaseHandler dbh = new DatabaseHandler(con);
                                SQLiteDatabase dbrO = dbh.getWritableDatabase();
                                dbrO.execSQL("delete from setting where nama='passwordmasuk' ");
                                dbrO.close();
                                dbh.close();
                            }
                        })
                        .setNegativeButton("Tidak", null).show();
                return true;
            } else if (id == R.id.mnReset) {
                // On confirmation every row of setting is deleted and the activity finishes.
                AlertDialog.Builder ab = new AlertDialog.Builder(con);
                ab.setMessage("Apakah anda ingin menghapus akun anda ?")
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DatabaseHandler dbh = new DatabaseHandler(con);
                                SQLiteDatabase dbrO = dbh.getWritableDatabase();
                                dbrO.execSQL("delete from setting");
                                dbrO.close();
                                dbh.close();
                                finish();
                            }
                        })
                        .setNegativeButton("Tidak", null).show();
                return true;
            } else if (id == R.id.mnHapusTrx) {
                // Clears both transaksi and status together on confirmation.
                AlertDialog.Builder ab = new AlertDialog.Builder(con);
                ab.setMessage("Apakah anda ingin menghapus semua data transaksi ?")
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DatabaseHandler dbh = new DatabaseHandler(con);
                                SQLiteDatabase dbrO = dbh.getWritableDatabase();
                                dbrO.execSQL("delete from transaksi");
                                dbrO.execSQL("delete from status");
                                dbrO.close();
                                dbh.close();
                            }
                        })
                        .setNegativeButton("Tidak", null).show();
                return true;
            } else if (id == R.id.mnHapusKomplain) {
                AlertDialog.Builder ab = new AlertDialog.Builder(con);
                ab.setMessage("Apakah anda ingin menghapus semua data Komplain ?")
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DatabaseHandler dbh = new DatabaseHandler(con);
                                SQLiteDatabase dbrO = dbh.getWritableDatabase();
                                dbrO.execSQL("delete from komplain");
                                dbrO.close();
                                dbh.close();
                            }
                        })
                        .setNegativeButton("Tidak", null).show();
                return true;
            } else if (id == R.id.mnKeluar) {
                // On confirmation this runs the same pruning and pending-to-'hub. CS' update as
                // onBackPressed, then finishes.
                AlertDialog.Builder ab = new AlertDialog.Builder(con);
                ab.setMessage("Apakah Anda ingin Keluar ?")
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DatabaseHandler dbh = new DatabaseHandler(con);
                                SQLiteDatabase dbL = dbh.getWritableDatabase();
                                dbL.execSQL("delete from transaksi where waktu<=datetime('now','localtime','-1 years')");
                                dbL.execSQL("delete from komplain where waktu<=datetime('now','localtime','-4 month')");
                                dbL.execSQL("delete from pelanggan where waktu<=datetime('now','localtime','-4 month')");
                                dbL.execSQL("delete from status where waktu<=datetime('now','localtime','-4 month')");
                                dbL.execSQL("delete from hppel where waktu<=datetime('now','localtime','-4 month')");
                                dbL.execSQL("update transaksi set status='hub. CS' where status='pending' and waktu<datetime('now','localtime','-70 hours')");
                                dbL.close();
                                dbh.close();
                                finish();
                            }
                        })
                        .setNegativeButton("Tidak", null).show();
                return true;
            } else if (id == R.id.mneditDB) {
                // Runs the typed text as a single statement when it is not blank. An SQL error is
                // reported in a toast instead of closing the dialog.
                final EditText edquery = new EditText(con);
                AlertDialog.Builder ab = new AlertDialog.Builder(con);
                ab.setTitle("Masukan Query:").setView(edquery)
                        .setPositiveButton("kirim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (!edquery.getText().toString().trim().equals("")) {
                                    DatabaseHandler dbh = new DatabaseHandler(con);
                                    SQLiteDatabase dbL = dbh.getWritableDatabase();
                                    try {
                                        dbL.execSQL(edquery.getText().toString());
                                    } catch (Exception e) {
                                        Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    dbL.close();
                                    dbh.close();
                                }
                            }
                        })
                        .setNegativeButton("batal", null).show();
                return true;
            } else if (id == R.id.mnkirimServer) {

                RequestParams params = new RequestParams();
                params.put("login", "login");
                params.put("Username", "asd");
                params.put("Password", "123");
                AsyncHttpClient httpClient = new HttpSend();
                httpClient.post(con, "http://192.168.254.99:5980/tora/torapost/login.php", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    }
                });
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static exit used from outside an instance: it relies on con and act from the latest
     * onCreate. It prunes the same tables as onBackPressed, but without the pending-status update.
     * Errors are swallowed, so finish is skipped if any statement fails.
     */
    public static void keluar() {
        try {
            DatabaseHandler dbh = new DatabaseHandler(con);
            SQLiteDatabase dbL = dbh.getWritableDatabase();
            dbL.execSQL("delete from transaksi where waktu<=datetime('now','localtime','-1 years')");
            dbL.execSQL("delete from komplain where waktu<=datetime('now','localtime','-4 month')");
            dbL.execSQL("delete from pelanggan where waktu<=datetime('now','localtime','-4 month')");
            dbL.execSQL("delete from status where waktu<=datetime('now','localtime','-4 month')");
            dbL.execSQL("delete from hppel where waktu<=datetime('now','localtime','-4 month')");
            dbL.close();
            dbh.close();
            act.finish();
        } catch (Exception e) {
        }
    }

    /**
     * Lists products of one category, most-used first by jml, and opens menudlg with names and
     * commands paired by index. The category itself is passed on as "jenis". For example,
     * "internet" with three rows yields two three-element arrays; zero rows leaves both arrays
     * null and nothing opens.
     */
    public void menudialogjenis(String jenis) {
        String[] produk = null, perintah = null;
        DatabaseHandler dbh = new DatabaseHandler(con);
        SQLiteDatabase dbL = dbh.getWritableDatabase();
        String query = "select nama,perintah from produk where jenis =? order by jml desc";
        Cursor c = dbL.rawQuery(query, new String[]{jenis});
        int N;
        if (c.moveToFirst()) {
            N = c.getCount();
            produk = new String[N];
            perintah = new String[N];
            // N first sizes the arrays, then is reset and reused as the write index while the
            // cursor advances.
            N = 0;
            do {
                produk[N] = c.getString(0);
                perintah[N] = c.getString(1);
                N++;
            } while (c.moveToNext());
        }
        c.close();
        dbL.close();
        dbh.close();
        if (perintah != null && perintah.length > 0) {
            Intent i = new Intent();
            i.setClass(con, menudlg.class);
            i.putExtra("perintah", (CharSequence[]) perintah);
            i.putExtra("produk", (CharSequence[]) produk);
            i.putExtra("jenis", jenis);
            startActivity(i);
        }
    }

    /**
     * Same query and array building as menudialogjenis, but menudlg always receives "ppob" as the
     * menu type.
     */
    public void menudialog(String jenis) {
        String[] produk = null, perintah = null;
        DatabaseHandler dbh = new DatabaseHandler(con);
        SQLiteDatabase dbL = dbh.getWritableDatabase();
        String query = "select nama,perintah from produk where jenis =? order by jml desc";
        Cursor c = dbL.rawQuery(query, new String[]{jenis});
        int N;
        if (c.moveToFirst()) {
            N = c.getCount();
            produk = new String[N];
            perintah = new String[N];
            N = 0;
            do {
                produk[N] = c.getString(0);
                perintah[N] = c.getString(1);
                N++;
            } while (c.moveToNext());
        }
        c.close();
        dbL.close();
        dbh.close();
        if (perintah != null && perintah.length > 0) {
            Intent i = new Intent();
            i.setClass(con, menudlg.class);
            i.putExtra("perintah", (CharSequence[]) perintah);
            i.putExtra("produk", (CharSequence[]) produk);
            i.putExtra("jenis", "ppob");
            startActivity(i);
        }
    }

    /**
     * Same query again; the only difference is the "ppobnumerik" menu type sent to menudlg.
     */
    public void menudialognumerik(String jenis) {
        String[] produk = null, perintah = null;
        DatabaseHandler dbh = new DatabaseHandler(con);
        SQLiteDatabase dbL = dbh.getWritableDatabase();
        String query = "select nama,perintah from produk where jenis =? order by jml desc";
        Cursor c = dbL.rawQuery(query, new String[]{jenis});
        int N;
        if (c.moveToFirst()) {
            N = c.getCount();
            produk = new String[N];
            perintah = new String[N];
            N = 0;
            do {
                produk[N] = c.getString(0);
                perintah[N] = c.getString(1);
                N++;
            } while (c.moveToNext());
        }
        c.close();
        dbL.close();
        dbh.close();
        if (perintah != null && perintah.length > 0) {
            Intent i = new Intent();
            i.setClass(con, menudlg.class);
            i.putExtra("perintah", (CharSequence[]) perintah);
            i.putExtra("produk", (CharSequence[]) produk);
            i.putExtra("jenis", "ppobnumerik");
            startActivity(i);
        }
    }

    /**
     * Rebuilds the whole dot row with one bullet per adapter page and the given page in orange.
     * Tapping a dot scrolls to its page with animation. It needs adpiklan, which is only created
     * in loadIklanGambar.
     */
    public void addDotsIndicator(final int position) {
        mDots = new TextView[adpiklan.getCount()];
        lniklan.removeAllViews();
        for (int i = 0; i < mDots.length; i++) {
            // Copies the loop index into a final local so each click listener keeps its own page
            // number.
            final int idot = i;
            mDots[i] = new TextView(con);
            mDots[i].setText(Html.fromHtml("&#8226;"));
            mDots[i].setTextSize(35);
            if (position == i) {
                mDots[i].setTextColor(getResources().getColor(R.color.oranye));
            } else {
                mDots[i].setTextColor(Color.WHITE);
            }
            mDots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vp.setCurrentItem(idot, true);
                }
            });
            lniklan.addView(mDots[i]);
        }
    }

    /**
     * Reads the cached 'iklangambar' setting as a JSON array of strings. It refills the static
     * AdapterIklan.listgambar, installs a new adapter, draws dots and restarts the slider. A
     * missing row or an empty array hides the slider. A parse error is caught and leaves the
     * slider as it was.
     */
    public void loadIklanGambar() {
        DatabaseHandler dbh = new DatabaseHandler(trx.con);
        SQLiteDatabase dbL = dbh.getReadableDatabase();
        Cursor c = dbL.rawQuery("select isi from setting where nama=\"iklangambar\" ", null);
        if (c.moveToFirst()) {
            try {
                JSONArray jrr = new JSONArray(c.getString(0));
                if (jrr.length() > 0) {
                    // The list is cleared only once the array is known to be non-empty, so an
                    // empty download leaves the old images in the static list.
                    AdapterIklan.listgambar.clear();
                    for (int i = 0; i < jrr.length(); i++) {
                        AdapterIklan.listgambar.add(jrr.getString(i));
                    }
                    lnslider.setVisibility(View.VISIBLE);
                    adpiklan = new AdapterIklan(con);
                    vp.setAdapter(adpiklan);
                    addDotsIndicator(0);
                    // Removing any pending tick first keeps a single slide loop when the cached
                    // load and the download reload both run.
                    handler.removeCallbacks(slideRunnable);
                    handler.postDelayed(slideRunnable, 5000);
                } else {
                    lnslider.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        } else {
            lnslider.setVisibility(View.GONE);
        }
        c.close();
        dbL.close();
        dbh.close();
    }

    /**
     * Posts the JSON command to trx.urlServer with a 90-second timeout. A failure is ignored, so
     * the cached list stays in use.
     */
    public void getIklanGambar() {
        try {
            final String pdata = "{\"command\":\"XIKLANGAMBARX\"}";
            HttpSend httpClient = new HttpSend();
            httpClient.setTimeout(90000);
            httpClient.post(con, trx.urlServer, pdata, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    try {
                        // Parsing here only checks that the response is a JSON array. Anything
                        // else throws before the cache is overwritten, so only valid arrays
                        // replace the stored list.
                        JSONArray jrr = new JSONArray(response);
                        DatabaseHandler dbh = new DatabaseHandler(trx.con);
                        dbh.insertSetting("iklangambar", response);
                        dbh.close();
                        // The slider views are reloaded only while this activity is between start
                        // and stop; otherwise the new list waits in the cache for the next
                        // creation.
                        if (Main.aktif) loadIklanGambar();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                }
            });
        } catch (Exception e) {

        }
    }

}
