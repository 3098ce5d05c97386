// Stand-in for smart-location-lib (io.nlopez.smartlocation, not served), on the platform LocationManager.
package io.nlopez.smartlocation.location.config;

/** Accuracy, minimum distance in metres and minimum interval in milliseconds between fixes. */
public class LocationParams {
    public final LocationAccuracy accuracy;
    public final float distance;
    public final long interval;

    LocationParams(LocationAccuracy accuracy, float distance, long interval) {
        this.accuracy = accuracy;
        this.distance = distance;
        this.interval = interval;
    }

    /** Starts from MEDIUM accuracy, 150 m and 2.5 s. */
    public static class Builder {
        private LocationAccuracy accuracy = LocationAccuracy.MEDIUM;
        private float distance = 150;
        private long interval = 2500;

        public Builder setAccuracy(LocationAccuracy accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setDistance(float distance) {
            this.distance = distance;
            return this;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public LocationParams build() {
            return new LocationParams(accuracy, distance, interval);
        }
    }
}
