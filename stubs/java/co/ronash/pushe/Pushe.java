// Plain stand-in for the Pushe push-notification service, written for this project (the service is
// not rebuilt): an id made once per install; notifications to other users are only logged.
package co.ronash.pushe;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class Pushe {
    private static final String TAG = "Pushe";

    public static void initialize(Context context, boolean showDialog) {
        Log.i(TAG, "initialized (stand-in, no push service), id " + getPusheId(context));
    }

    /** This install's id, made on first use and kept in the app's own "pushe" preferences. */
    public static synchronized String getPusheId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pushe", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = "pid_" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }

    public static void sendSimpleNotifToUser(Context context, String pusheId, String title, String content) {
        Log.i(TAG, "notification to " + pusheId + " not sent (stand-in): " + title + " / " + content);
    }
}
