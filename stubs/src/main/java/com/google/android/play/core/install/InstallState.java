// Stand-in for Play Core in-app updates (not served): no store, so no update is ever offered.
package com.google.android.play.core.install;

/** The progress of an update install. */
public abstract class InstallState {
    /** One of the InstallStatus values. */
    public abstract int installStatus();
}
