// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** A data channel; the app opens none. */
public class DataChannel {
    DataChannel() {
    }
}
