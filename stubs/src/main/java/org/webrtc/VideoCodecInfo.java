// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** A codec description by name. */
public class VideoCodecInfo {
    public final String name;

    public VideoCodecInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
