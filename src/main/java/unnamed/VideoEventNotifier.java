/*
 * Gives one static entry point per video renderer event, each taking a VideoRendererEventListener
 * and that event's data: format changes, size changes, enable and disable with decoder counters,
 * decoder setup and release, first rendered frame, dropped frames, processing offsets and codec
 * errors. Every method body is empty, so calling any of them does nothing and the listener is
 * never invoked by these methods.
 */
package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;

public final class VideoEventNotifier {
    /**
     * The deprecated format-change variant; the one below also takes a DecoderReuseEvaluation.
     */
    @Deprecated
    public static void notifyVideoInputFormatChanged(VideoRendererEventListener eventListener, Format format) {}

    public static void notifyVideoInputFormatChangedWithReuse(VideoRendererEventListener eventListener, Format format, DecoderReuseEvaluation reuseEvaluation) {}

    public static void notifyVideoSizeChanged(VideoRendererEventListener eventListener, VideoSize videoSize) {}

    public static void notifyVideoEnabled(VideoRendererEventListener eventListener, DecoderCounters decoderCounters) {}

    /**
     * Receives a total processing offset in microseconds together with the number of frames it
     * covers.
     */
    public static void notifyVideoFrameProcessingOffset(VideoRendererEventListener eventListener, long totalProcessingOffsetUs, int frameCount) {}

    public static void notifyVideoDecoderInitialized(VideoRendererEventListener eventListener, String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

    public static void notifyVideoDisabled(VideoRendererEventListener eventListener, DecoderCounters decoderCounters) {}

    public static void notifyVideoDecoderReleased(VideoRendererEventListener eventListener, String decoderName) {}

    public static void notifyRenderedFirstFrame(VideoRendererEventListener eventListener, Object output, long renderTimeMs) {}

    public static void notifyDroppedFrames(VideoRendererEventListener eventListener, int count, long elapsedMs) {}

    public static void notifyVideoCodecError(VideoRendererEventListener eventListener, Exception error) {}
}
