// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** Chooses video encoders; the stand-in sends no encoded video, so it has no members. */
public interface VideoEncoderFactory {
}
