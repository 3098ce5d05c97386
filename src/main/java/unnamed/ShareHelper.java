package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens links outside the app.
 */
public class ShareHelper {

    private static final String TAG = "ShareHelper";

    /**
     * Opens the link in the app the system picks for it; does nothing when none can.
     */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openUrl: " + url, e);
        }
    }
}
