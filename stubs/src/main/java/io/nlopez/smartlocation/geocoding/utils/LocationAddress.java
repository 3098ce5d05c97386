// Stand-in for smart-location-lib (io.nlopez.smartlocation, not served), on the platform LocationManager.
package io.nlopez.smartlocation.geocoding.utils;

import android.location.Address;
import android.location.Location;

/** A geocoded address with the location it stands for. */
public class LocationAddress {
    public final Location location;
    public final Address address;

    public LocationAddress(Location location, Address address) {
        this.location = location;
        this.address = address;
    }
}
