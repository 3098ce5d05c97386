package unnamed;

import android.content.Intent;

import tj.takom.salom.app.AppController;

/** Puts the unread count on the launcher icon through the launchers' badge broadcast. */
public final class BadgeCounter {
    private static final String TAG = "BadgeCounter";

    /** Sends the count (0 clears the badge) for the app's launch activity. */
    public static void setBadgeCount(int count) {
        try {
            AppController app = AppController.getInstance();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null || launch.getComponent() == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", Math.max(count, 0));
            intent.putExtra("badge_count_package_name", app.getPackageName());
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
            app.sendBroadcast(intent);
        } catch (Exception e) {
            android.util.Log.e(TAG, "setBadgeCount", e);
        }
    }
}
