// Stand-in for play-services-maps (not served): a plain local map without tiles or network.
package com.google.android.gms.maps.model;

/** A marker on the map; its info window shows the title above it. */
public final class Marker {
    public final MarkerOptions options;
    public boolean infoWindowShown;
    private final Runnable onChange;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.run();
    }
}
