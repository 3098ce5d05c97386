/*
 * A callback that receives each new Android Location passed to it.
 */
package unnamed;

import android.location.Location;

public interface LocationCallback2 {

    void onLocationChanged(Location location);

}
