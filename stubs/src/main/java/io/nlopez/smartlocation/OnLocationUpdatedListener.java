// Stand-in for smart-location-lib (io.nlopez.smartlocation, not served), on the platform LocationManager.
package io.nlopez.smartlocation;

import android.location.Location;

/** Receives each location fix. */
public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
