// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** The sending side of a track added with addTrack. */
public class RtpSender {
    RtpSender() {
    }
}
