// Stand-in for Play Core in-app updates (not served): no store, so no update is ever offered.
package com.google.android.play.core.install.model;

/** Install states of an update. */
public @interface InstallStatus {
    int UNKNOWN = 0, PENDING = 1, DOWNLOADING = 2, INSTALLING = 3, INSTALLED = 4, FAILED = 5, CANCELED = 6, DOWNLOADED = 11;
}
