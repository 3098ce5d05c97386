// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** Consumes video frames. */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
