/*
 * Static hooks that take an ExoPlayer track selection: enable, disable and setEnabledFlag do
 * nothing with it, and shouldCancelChunkLoad always returns false, so no chunk load is cancelled.
 */
package unnamed;

import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import java.util.List;

public final class TrackSelectionHelper {
    public static void enable(ExoTrackSelection exoTrackSelection) {
    }

    public static void setEnabledFlag(ExoTrackSelection exoTrackSelection, boolean flag) {

    }

    public static void disable(ExoTrackSelection value) {

    }

    public static boolean shouldCancelChunkLoad(ExoTrackSelection exoTrackSelection, long playbackPositionUs, Chunk loadingChunk, List queue) {
        return false;
    }
}
