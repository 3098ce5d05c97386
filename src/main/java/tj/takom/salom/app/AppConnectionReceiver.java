/*
 * Turns connectivity-change broadcasts into networkStateChanged notifications with a code from 1
 * to 4. When a network is connected and the user is logged in, it also calls
 * WebSocketService.getInstance with the application object. Broadcasts with any other action are
 * ignored.
 */
package tj.takom.salom.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tj.takom.salom.protocol.WebSocketService;

import unnamed.NotificationCenter;

public class AppConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action falls through with no notification posted.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = null;
            // A missing ConnectivityManager leaves ni null, which is handled the same as no
            // network: code 1 is posted.
            if (manager != null)
                ni = manager.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                android.util.Log.d("AppConnectionReceiver", ni.getTypeName());

                // network state: 1 none, 2 wifi, 3 mobile, 4 other
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    NotificationCenter.getInstance().postNotification(NotificationCenter.networkStateChanged, 2);
                } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    NotificationCenter.getInstance().postNotification(NotificationCenter.networkStateChanged, 3);
                } else {
                    NotificationCenter.getInstance().postNotification(NotificationCenter.networkStateChanged, 4);
                }

                // Only a logged-in session calls WebSocketService.getInstance here. Logged-out
                // users get only the notification.
                if (AppController.getInstance().isLoggedIn()) {
                    WebSocketService.getInstance(AppController.getInstance());
                }

            } else {
                NotificationCenter.getInstance().postNotification(NotificationCenter.networkStateChanged, 1);
            }
        }
    }
}
