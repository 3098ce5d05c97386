// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** A sender and receiver pair. */
public class RtpTransceiver {
    RtpTransceiver() {
    }
}
