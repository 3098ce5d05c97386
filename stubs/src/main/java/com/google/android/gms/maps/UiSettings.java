// Stand-in for play-services-maps (not served): a plain local map without tiles or network.
package com.google.android.gms.maps;

/** Which map controls are shown; the local map draws none, but keeps the choices. */
public final class UiSettings {
    public boolean myLocationButtonEnabled = true, zoomControlsEnabled, compassEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
