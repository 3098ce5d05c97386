/*
 * Returns an immutable empty list, ignoring both arguments.
 */
package unnamed;

import com.google.android.exoplayer2.source.MediaPeriod;

import java.util.Collections;
import java.util.List;

public final class MediaPeriodHelper {

    public static List getEmptyTracks(MediaPeriod obj, List list) {
        return Collections.emptyList();
    }

}
