package com.zaltefen.pulsamm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Handles the SMS Retriever broadcast and pulls a numeric code out of the message.
 */
public class MySMSBroadcastReceiver  extends BroadcastReceiver{
    @Override
    public void onReceive(Context con, Intent intent)
    {

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                // Get SMS message content
                String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                // Extract one-time code from the message and complete verification
                Daftar.lbpesan.setText("SMS: "+message);
                // Takes a run of five or more digits preceded by colon or space and followed by a
                // period, comma or space, e.g. "kode: 123456." gives "123456". The dots also match
                // line breaks, as before the app hash on its own last line.
                if(message.matches("(?s).*(?i)[\\: ]+([\\d][\\d][\\d][\\d][\\d]+)[\\.\\, ]+.*")){
                    String spin=message.replaceAll("(?s).*(?i)[\\: ]+([\\d][\\d][\\d][\\d][\\d]+)[\\.\\, ]+.*", "$1");
                    // If the registration screen is showing, the code is entered and submitted
                    // right away; otherwise it is saved under zkey for later use.
                    if(Daftar.aktif){
                        Daftar.edpin.setText(spin);
                        Daftar.btdaftar.performClick();
                    }else{
                        DatabaseHandler db = new DatabaseHandler(con);
                        db.insertSetting("zkey", spin);
                        db.close();
                    }
                }
            }
        }
    }
}
