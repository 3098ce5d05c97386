/*
 * Holds two static audio offload hooks that take a listener and a gapless flag and do nothing with
 * either.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;

public final class AudioOffloadNoOps {

    public static void onOffloadEnabled(ExoPlayer.AudioOffloadListener listener, boolean isGaplessSupported) {
    }

    public static void onOffloadDisabled(ExoPlayer.AudioOffloadListener listener, boolean isGaplessSupported) {
    }
}
