// Stand-in for play-services-maps (not served): a plain local map without tiles or network.
package com.google.android.gms.maps.model;

/** A marker image, named by its drawable resource. */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
