/*
 * Returns ExoPlayer's C.TIME_UNSET, ignoring the bandwidth meter passed in.
 */
package unnamed;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class PlaybackConstants {

    public static long getUnsetTimeValue(BandwidthMeter obj) {
        return C.TIME_UNSET;
    }
}
