// Stand-in for smart-location-lib (io.nlopez.smartlocation, not served), on the platform LocationManager.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.Map;
import java.util.WeakHashMap;

/** Entry point: SmartLocation.with(context).location()... */
public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    /**
     * Location updates from the platform LocationManager on the main looper. One listener runs
     * per context, so stop() ends what start() began even from another control of that context.
     */
    public static class LocationControl {
        private static final Map<Context, LocationListener> RUNNING = new WeakHashMap<>();
        private final Context context;
        private LocationParams params = new LocationParams.Builder().build();
        private boolean oneFix;

        LocationControl(Context context) {
            this.context = context;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        /** Stops after the first fix. */
        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        /**
         * Uses the provider the accuracy asks for, or the best enabled one when that is off.
         * Throws SecurityException without location permission.
         */
        public void start(OnLocationUpdatedListener listener) {
            stop();
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String provider = params.accuracy == LocationAccuracy.HIGH ? LocationManager.GPS_PROVIDER
                    : params.accuracy == LocationAccuracy.LOWEST ? LocationManager.PASSIVE_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!manager.isProviderEnabled(provider)) {
                String best = manager.getBestProvider(new Criteria(), true);
                if (best != null) provider = best;
            }
            LocationListener locationListener = location -> {
                if (oneFix) stop();
                listener.onLocationUpdated(location);
            };
            synchronized (RUNNING) {
                RUNNING.put(context, locationListener);
            }
            manager.requestLocationUpdates(provider, params.interval, params.distance, locationListener, Looper.getMainLooper());
        }

        public void stop() {
            LocationListener running;
            synchronized (RUNNING) {
                running = RUNNING.remove(context);
            }
            if (running != null) {
                ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(running);
            }
        }
    }
}
