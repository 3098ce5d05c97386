// Stand-in for Play Core in-app updates (not served): no store, so no update is ever offered.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.InstallStateUpdatedListener;

/** Starts and watches in-app updates. */
public interface AppUpdateManager {
    void unregisterListener(InstallStateUpdatedListener listener);
}
