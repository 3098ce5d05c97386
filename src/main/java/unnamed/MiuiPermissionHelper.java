/*
 * Static helpers that detect a MIUI system, check an app-op permission by reflection, prompt the
 * user to open the MIUI permission editor (falling back to standard app settings), and open the
 * app's notification settings.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

public class MiuiPermissionHelper {

    public static void showMiuiPermissionDialog(Activity activity) {
        // The dialog appears only on MIUI when the op is not granted; since a failed check counts
        // as granted, a failing check shows no dialog.
        if (isMiuiRom() && !isCustomPermissionGranted(10020)) {
            new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.mi_permisiion).
                    setPositiveButton(R.string.settings, (dialog, which) -> {
                Intent intent = createMiuiPermissionIntent();
                if (intent != null) {
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // If the MIUI editor can't be started, the standard app-details screen for
                        // this package is opened instead; a second failure is only logged.
                        try {
                            Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent2.setData(Uri.parse("package:" + AppController.getInstance().getPackageName()));
                            activity.startActivity(intent2);
                        } catch (Exception e2) {
                            Log.e("TAG", "checkMi: ", e2);
                        }
                    }
                }
            }).setNegativeButton(R.string.cancel, (dialog, which) -> {}).create().show();
        }
    }

    public static Intent createMiuiPermissionIntent() {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_package_uid", Process.myUid());
        intent.putExtra("extra_pkgname", AppController.getInstance().getPackageName());
        return intent;
    }

    /**
     * Calls AppOpsManager.checkOpNoThrow by reflection with the given op code, this process's uid
     * and the package name; a result of 0, MODE_ALLOWED, means granted. Any exception, including a
     * missing method, is logged and treated as granted.
     */
    @TargetApi(19)
    public static boolean isCustomPermissionGranted(int opCode) {
        try {
            AppOpsManager appOpsManager = (AppOpsManager) AppController.getInstance().getSystemService("appops");
            Object obj = AppOpsManager.class.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class).invoke(appOpsManager, Integer.valueOf(opCode), Integer.valueOf(Process.myUid()), AppController.getInstance().getPackageName());
            return ((Integer) obj).intValue() == 0;
        } catch (Exception e) {
            Log.e("TAG", "isCustomPermissionGranted: ", e);
            return true;
        }
    }

    public static boolean isMiuiRom() {
        // MIUI is recognised by a non-empty value for this system property.
        return !TextUtils.isEmpty(ViewUtils.getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Extras depend on API level: 26 and up uses the package extra alone, 21 to 25 sends package
     * and uid under other keys, and older versions send neither; a failure to start is logged.
     */
    public static void openNotificationSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.setFlags(268435456);
            if (Build.VERSION.SDK_INT >= 26) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            } else if (Build.VERSION.SDK_INT >= 21) {
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            AppController.logError("openNotifySettings", e.getMessage());
        }
    }

}
