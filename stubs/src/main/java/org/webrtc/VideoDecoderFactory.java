// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** Chooses video decoders; the stand-in receives frames already decoded. */
public interface VideoDecoderFactory {
    /** There are no decoders here, so this gives null for every codec. */
    default VideoDecoder createDecoder(String codecType) {
        return null;
    }
}
