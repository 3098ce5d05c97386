/*
 * Stores the intent's long extra "lasttime" in pref_notification_last. A missing extra stores 0,
 * and a null intent changes nothing.
 */
package tj.takom.salom.app;

public class AppNotificationReceiver extends android.content.BroadcastReceiver {
    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        if (intent != null) {
            long lastTimeStamp = intent.getLongExtra("lasttime", 0);
            android.util.Log.d("AppNotificationReceiver", "lastTimeStamp = " + lastTimeStamp);
            AppController.getInstance().putLongPref("pref_notification_last", lastTimeStamp);
        }
    }
}
