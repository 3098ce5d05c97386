// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** A change of the selected ICE candidate pair. */
public class CandidatePairChangeEvent {
    CandidatePairChangeEvent() {
    }
}
