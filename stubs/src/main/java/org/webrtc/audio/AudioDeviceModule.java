// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc.audio;

/** The audio input and output a peer connection factory uses. */
public interface AudioDeviceModule {
    void release();
}
