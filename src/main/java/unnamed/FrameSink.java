package unnamed;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * A video track's sink that passes each frame on to the renderer set last, so the call screen
 * can swap or drop renderers while the track keeps running. Frames without a renderer are dropped.
 */
public class FrameSink implements VideoSink {
    public VideoSink target;

    public synchronized void setSink(VideoSink target) {
        this.target = target;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (target != null) {
            target.onFrame(frame);
        }
    }
}
