// Stand-in for play-services-maps (not served): a plain local map without tiles or network.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/** Prepares the maps library; the local map needs no preparation, so it always succeeds. */
public final class MapsInitializer {
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
