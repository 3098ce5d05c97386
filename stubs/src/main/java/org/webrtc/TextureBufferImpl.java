// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

/**
 * A texture frame as camera capturers produce it. The unscaled size is the size of the sampled
 * texture region, which a crop shrinks and a scale leaves alone.
 */
public class TextureBufferImpl implements VideoFrame.Buffer {
    private final int unscaledWidth, unscaledHeight, width, height;

    TextureBufferImpl(int unscaledWidth, int unscaledHeight, int width, int height) {
        this.unscaledWidth = unscaledWidth;
        this.unscaledHeight = unscaledHeight;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public int getUnscaledWidth() {
        return unscaledWidth;
    }

    public int getUnscaledHeight() {
        return unscaledHeight;
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        if (cropX < 0 || cropY < 0 || cropX + cropWidth > width || cropY + cropHeight > height) {
            throw new IllegalArgumentException("Crop outside the frame");
        }
        return new TextureBufferImpl(Math.round(unscaledWidth * cropWidth / (float) width),
                Math.round(unscaledHeight * cropHeight / (float) height), scaleWidth, scaleHeight);
    }

    @Override
    public void release() {
    }
}
