// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/** A capturer observer that adapts frames (crop, scale, drop) before passing them on. */
public interface VideoProcessor extends CapturerObserver {
    /** How one frame is to be adapted. */
    class FrameAdaptationParameters {
        public final int cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight;
        public final long timestampNs;
        public final boolean drop;

        public FrameAdaptationParameters(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth,
                                         int scaleHeight, long timestampNs, boolean drop) {
            this.cropX = cropX;
            this.cropY = cropY;
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            this.scaleWidth = scaleWidth;
            this.scaleHeight = scaleHeight;
            this.timestampNs = timestampNs;
            this.drop = drop;
        }
    }
}
