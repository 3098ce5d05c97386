/*
 * Static WebRTC decoder-factory helpers for native callers. A decoder is made from the codec name
 * alone, the supported list is always empty, and the legacy by-name path always throws.
 */
package unnamed;

import androidx.annotation.Nullable;

import org.webrtc.CalledByNative;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoDecoder;
import org.webrtc.VideoDecoderFactory;

public final class VideoDecoderFactoryHelper {
    @Deprecated
    @Nullable
    public static VideoDecoder createLegacyDecoder(VideoDecoderFactory factory, String name) {
        throw new UnsupportedOperationException("Deprecated and not implemented.");
    }

    @Nullable
    @CalledByNative
    public static VideoDecoder createDecoderFromInfo(VideoDecoderFactory factory, VideoCodecInfo info) {
        // Only the name is passed on, so any parameters held in info are dropped.
        return factory.createDecoder(info.getName());
    }

    @CalledByNative
    public static VideoCodecInfo[] getSupportedCodecs(VideoDecoderFactory factory) {
        return new VideoCodecInfo[0];
    }
}
