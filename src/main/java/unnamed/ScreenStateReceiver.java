package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tj.takom.salom.app.AppController;

/**
 * Keeps AppController.interactive in step with the screen turning on and off.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    public static final String TAG = "ScreenStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            AppController.interactive = false;
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            AppController.interactive = true;
        }
        Log.d(TAG, "interactive = " + AppController.interactive);
    }
}
