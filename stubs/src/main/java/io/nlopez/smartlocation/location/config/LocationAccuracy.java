// Stand-in for smart-location-lib (io.nlopez.smartlocation, not served), on the platform LocationManager.
package io.nlopez.smartlocation.location.config;

/** How exact the fixes must be: HIGH uses GPS, MEDIUM and LOW the network, LOWEST passive fixes. */
public enum LocationAccuracy { HIGH, MEDIUM, LOW, LOWEST }
