// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** The microphone source of a local audio track. */
public class AudioSource {
    public boolean disposed;

    public void dispose() {
        disposed = true;
    }
}
