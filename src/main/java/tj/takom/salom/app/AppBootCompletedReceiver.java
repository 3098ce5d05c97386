/*
 * Only logs that a broadcast arrived; the intent is not examined.
 */
package tj.takom.salom.app;

public class AppBootCompletedReceiver extends android.content.BroadcastReceiver {
    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        android.util.Log.d("AppBootCompleted", "onReceive");
    }
}
