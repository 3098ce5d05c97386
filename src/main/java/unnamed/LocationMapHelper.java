/*
 * Ties location and map work to one activity. It takes one-off location fixes, streams periodic
 * fixes to the server as set-location requests over the shared WebSocket client, and produces
 * cached map snapshots. A snapshot runs through loadMapSnapshot, setupMap, takeSnapshot,
 * handleSnapshot and saveBitmap: a cached JPEG is returned at once, or a small MapView is
 * rendered, captured, saved and removed. The static instance is shared across callers and is
 * replaced once its activity is finishing or destroyed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SessionsMethods;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;

public class LocationMapHelper {

    /**
     * Tag for the debug log lines written when updates start and stop.
     */
    public static final String TAG = "lt1";

    public interface SnapshotCallback {
        void onSnapshotSaved(File file);
    }

    public interface LocationCallback2 {
        void onLocationReceived(Location location);
    }

    /**
     * Shared by every getInstance caller; it keeps its activity until a later call finds that
     * activity finishing or destroyed.
     */
    public static LocationMapHelper instance;
    /**
     * Supplies the context for location requests, the cache directory and the MapView.
     */
    public final Activity activity;

    public LocationMapHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Later calls return the stored instance while its activity is alive; once that activity is
     * finishing or destroyed, a new instance is bound to the given activity.
     */
    public static LocationMapHelper getInstance(Activity activity) {
        if (instance == null || instance.activity.isFinishing() || instance.activity.isDestroyed()) {
            // Updates started through the old activity are kept under its context, so they are
            // ended before the helper is bound to the new one.
            if (instance != null) {
                instance.stopLocationUpdates();
            }
            instance = new LocationMapHelper(activity);
        }
        return instance;
    }

    /**
     * Unlike startLocationUpdates, this makes no permission check before requesting the single
     * fix.
     */
    @SuppressLint("MissingPermission")
    public void getCurrentLocation(LocationCallback2 callback) {

        SmartLocation.with(activity).location()
                .oneFix()
                .start(location -> {
                    // A null callback is allowed, and the fix is then dropped.
                    if (callback != null)
                        callback.onLocationReceived(location);
                });

    }

    public final void sendLocation(Location location) {
        // Reads latitude and longitude directly, so the location must not be null.
        WebSocketClient.getInstance().sendRequest(
                ProtocolMethods.requestSetLocation,
                new SessionsMethods.Request.SetLocation(location.getLatitude(), location.getLongitude())
        );
    }

    public void startLocationUpdates() {

        // Without fine location permission, nothing starts and no error is reported.
        if (ViewUtils.hasFineLocationPermission(activity)) {
            try {
                Log.d(TAG, "startLocationUpdate: ");
                // Each fix the library delivers, configured for high accuracy with a 5000 ms
                // interval and a 500 distance setting, is passed straight to sendLocation.
                SmartLocation.with(activity).location()
                        .config(new LocationParams.Builder()
                                .setAccuracy(LocationAccuracy.HIGH)
                                .setDistance(500.0F)
                                .setInterval(5000L)
                                .build())
                        .start(this::sendLocation);
            } catch (Exception e) {
                // Only the exception message is logged, and updates stay off.
                AppController.logError("LocationUtils", e.getMessage());
            }
        }
    }

    public void stopLocationUpdates() {
        try {
            Log.d(TAG, "stopLocationUpdates: ");
            // Stops updates under the same activity context that started them; any failure is
            // printed and ignored.
            SmartLocation.with(activity).location().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupMap(double lat, double lng, String address, SnapshotCallback callback, MapView mapView, GoogleMap map) {
        // The zoom is six levels below the map's maximum, so a maximum of 21 gives zoom 15.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), map.getMaxZoomLevel() - 6));

        // The info window is shown at once so the address title appears in the snapshot.
        map.addMarker(new MarkerOptions()
                .title(address)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                .position(new LatLng(lat, lng))).showInfoWindow();

        // The snapshot waits for the map-loaded callback, so it is taken after the map has loaded
        // rather than as an empty frame.
        map.setOnMapLoadedCallback(() ->
                takeSnapshot(map, callback, lat, lng, mapView));

        // This MapView gets its lifecycle calls by hand, so resuming it here lets it draw.
        mapView.onResume();
    }

    private void takeSnapshot(GoogleMap map, SnapshotCallback callback, double lat, double lng, MapView mapView) {
        // The bitmap arrives asynchronously and is handed on with the coordinates that name the
        // cache file.
        map.snapshot(bitmap ->
                handleSnapshot(callback, lat, lng, map, mapView, bitmap));
    }

    private void handleSnapshot(SnapshotCallback callback, double lat, double lng, GoogleMap map, MapView mapView, Bitmap bitmap) {
        // If either the callback or the bitmap is null, nothing is saved and the map view stays in
        // its container.
        if (callback != null && bitmap != null) {
            try {
                callback.onSnapshotSaved(saveBitmap(bitmap, lat, lng));
                // Once the file is handed over, the off-screen map is detached from its parent
                // and released.
                map.setOnCameraIdleListener(null);
                ((ViewGroup) mapView.getParent()).removeView(mapView);
                mapView.onPause();
                mapView.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes JPEG at quality 100 to the cache path; an IOException is printed and the file is
     * still returned.
     */
    public final File saveBitmap(Bitmap bitmap, double lat, double lng) {
        File snapshotFile = getSnapshotFile(lat, lng);
        try (FileOutputStream fos = new FileOutputStream(snapshotFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return snapshotFile;
    }

    public final File getSnapshotFile(double lat, double lng) {
        // Files are stored as cacheDir/Salom/maps/<lat>_<lng>.jpg, so lat 38.5 and lng 68.78 give
        // 38.5_68.78.jpg, and equal coordinates reuse the same file.
        File base = new File(activity.getCacheDir(), "Salom");
        File folder = new File(base, "maps");
        folder.mkdirs();

        // mkdirs returns false when the folder already exists, so the result is judged by
        // isDirectory instead; null means no usable folder.
        if (folder.isDirectory()) {
            return new File(folder, lat + "_" + lng + ".jpg");
        }
        return null;
    }

    public void loadMapSnapshot(FrameLayout container, double lat, double lng, String address, SnapshotCallback callback) {
        File snapshot = getSnapshotFile(lat, lng);

        try {
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
                return;

            if (container == null)
                return;

            // A cache miss is a null path, a missing file or a zero-length file; each case renders
            // a new map.
            if (snapshot == null || !snapshot.exists() || snapshot.length() == 0) {
                // render an off-screen map once and cache its snapshot
                MapView mapView = new MapView(activity);
                // The map is laid out at 80 scaled units square inside the caller's container,
                // which handleSnapshot later detaches it from.
                container.addView(mapView,
                        ViewUtils. createFrameParamsScaled(
                                AppController.scaleCeil(80.0F),
                                AppController.scaleCeil(80.0F)
                        ));

                // The maps SDK is initialized before the view is created, and the view is created
                // before the map is requested.
                MapsInitializer.initialize(activity);
                mapView.onCreate(null);

                mapView.getMapAsync(map ->
                        setupMap(lat, lng, address, callback, mapView, map));
            } else {
                // On a cache hit the callback runs synchronously on the calling thread.
                if (callback != null) {
                    callback.onSnapshotSaved(snapshot);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
