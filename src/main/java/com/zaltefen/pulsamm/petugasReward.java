/*
 * Lists the reward claims waiting to be handed over and lets an officer mark each one as handed
 * over. Each onStart points trx.con at this screen and calls loadKlaim. loadKlaim sends REWARD
 * and, on an ok answer, rebuilds lnlist with one ldenom row per claim showing its id, name, user
 * and product. A row's SERAHKAN button sends REWARDSERAH with that claim's id, shows the server's
 * message and reloads the list. The static fields let these callbacks reach the current screen,
 * and aktif is true only between onStart and onStop.
 */
package com.zaltefen.pulsamm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

// The officer's screen: the reward claims waiting to be handed over (REWARD), each with a button
// that marks it handed over (REWARDSERAH).
public class petugasReward extends AppCompatActivity {
    static Context con;
    static Activity act;
    public static Boolean aktif = false;
    static LinearLayout lnlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The generic menu dialog layout is reused here; its search field and search button are
        // hidden because this list has no search.
        setContentView(R.layout.lmenudlg);
        con = this;
        act = this;
        ((TextView) findViewById(R.id.edmenudlgjudul)).setText("KLAIM REWARD");
        findViewById(R.id.edmenudlgCari).setVisibility(View.GONE);
        findViewById(R.id.btmenudlgCari).setVisibility(View.GONE);
        lnlist = (LinearLayout) findViewById(R.id.lnmenudlglist);
        findViewById(R.id.btmenudlgBatal).setOnClickListener(new View.OnClickListener() {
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
        // This is set again on every start, because another screen may have taken trx.con while
        // this one was in the background.
        trx.con = this;
        // Reloading on every start keeps the list current after the user returns from another
        // screen.
        loadKlaim();
    }

    @Override
    public void onStop() {
        super.onStop();
        aktif = false;
    }

    static void loadKlaim() {
        // trx.kirim closes this progress dialog after any answer or failure, whether or not the
        // answer was ok.
        trx.startDialogProses("Tunggu Respon Server");
        trx.kirim(trx.perintah("REWARD"), new trx.Jawaban() {
            public void ok(JSONObject jo) throws Exception {
                // Rows are cleared only once an ok answer arrives, so a failed request leaves the
                // previous list on screen.
                lnlist.removeAllViews();
                JSONArray ja = jo.getJSONArray("klaim");
                for (int i = 0; i < ja.length(); i++) {
                    // Because id is final and declared inside the loop, each row's button keeps
                    // its own claim's id; with two claims, the second button sends the second id.
                    final String id = ja.getJSONObject(i).getString("id");
                    View v = LayoutInflater.from(con).inflate(R.layout.ldenom, null);
                    lnlist.addView(v);
                    ((TextView) v.findViewById(R.id.tvdenomkode)).setText(id);
                    ((TextView) v.findViewById(R.id.tvdenominfo)).setText(ja.getJSONObject(i).getString("nama") + " ("
                            + ja.getJSONObject(i).getString("user") + ")\n" + ja.getJSONObject(i).getString("produk"));
                    TextView bt = (TextView) v.findViewById(R.id.btdenomharga);
                    bt.setText("SERAHKAN");
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trx.startDialogProses("Tunggu Respon Server");
                            trx.kirim(trx.perintah("REWARDSERAH", "id", id), new trx.Jawaban() {
                                public void ok(JSONObject jo) throws Exception {
                                    Toast.makeText(con, jo.getString("message"), Toast.LENGTH_LONG).show();
                                    // The list is reloaded after a handover, so the rows follow
                                    // whatever the server returns for REWARD next.
                                    loadKlaim();
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
