/*
 * Single-method callback that hands a DetectedActivity to its implementer.
 */
package unnamed;

import com.google.android.gms.location.DetectedActivity;

public interface DetectedActivityListener {
    void onActivityDetected(DetectedActivity activity);
}
