// Stand-in for Play Core in-app updates (not served): no store, so no update is ever offered.
package com.google.android.play.core.install;

/** Told about each change of the install state. */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
