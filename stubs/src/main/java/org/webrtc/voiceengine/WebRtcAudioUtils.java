// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc.voiceengine;

/** Legacy audio settings: software echo cancelling and noise suppression. */
public class WebRtcAudioUtils {
    public static volatile boolean webRtcBasedAec, webRtcBasedNs;

    public static void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        webRtcBasedAec = enable;
    }

    public static void setWebRtcBasedNoiseSuppressor(boolean enable) {
        webRtcBasedNs = enable;
    }
}
