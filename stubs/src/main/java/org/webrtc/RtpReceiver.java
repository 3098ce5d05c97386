// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** The receiving side of a track. */
public class RtpReceiver {
    RtpReceiver() {
    }
}
