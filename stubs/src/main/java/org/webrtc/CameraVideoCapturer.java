// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** A camera capturer that can switch to the next camera. */
public interface CameraVideoCapturer extends VideoCapturer {
    /** Told about camera events; the app passes none. */
    interface CameraEventsHandler {
    }

    /** Told when a switch is done; the app passes none. */
    interface CameraSwitchHandler {
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
