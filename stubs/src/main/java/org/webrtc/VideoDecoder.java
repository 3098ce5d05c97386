// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** A video decoder; none exists in the stand-in. */
public interface VideoDecoder {
}
