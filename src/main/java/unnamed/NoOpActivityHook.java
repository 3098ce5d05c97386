/*
 * ActivityHook for API 26 and up whose onActivityCreated does nothing.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.O)
public final class NoOpActivityHook implements ActivityHook {
    @Override public void onActivityCreated(Activity activity) {}
}
