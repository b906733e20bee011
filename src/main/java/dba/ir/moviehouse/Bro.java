/*
 * Listens for incoming SMS broadcasts and rebuilds each message from the "pdus" extra. It writes
 * the stripNonDigits result of any message body containing a colon into Main.codeField, but only
 * while that field exists and is visible, so no other screen is touched.
 */
package dba.ir.moviehouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;

public class Bro extends BroadcastReceiver {
    public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Each entry in the pdus array is a raw byte array that becomes one SmsMessage.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                }
                for (SmsMessage msg : msgs) {

                    msg.getDisplayOriginatingAddress();
                    String body = msg.getDisplayMessageBody();

                    // fill the verification code field with the digits of the received message
                    if (body.toLowerCase().contains(":") && Main.codeField != null && Main.codeField.getVisibility() == View.VISIBLE) {
                        // An exception while setting the text is printed and the loop goes on to
                        // the next message.
                        try {
                            Main.codeField.setText(MTC.stripNonDigits(body));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }
}
