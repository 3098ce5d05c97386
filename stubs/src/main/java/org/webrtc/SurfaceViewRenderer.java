// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

/**
 * A SurfaceView that takes frames once initialised and keeps count of them and of their size;
 * there is no GPU to draw them with.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    public volatile boolean initialized, mirror, hardwareScaler;
    public volatile int framesRendered, frameWidth, frameHeight;
    public volatile RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private RendererCommon.RendererEvents events;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
        framesRendered = 0;
        initialized = true;
    }

    /** Frames after release are dropped until the next init. */
    public void release() {
        initialized = false;
        events = null;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        hardwareScaler = enabled;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized) return;
        boolean rotated = frame.getRotation() % 180 != 0;
        int width = rotated ? frame.getBuffer().getHeight() : frame.getBuffer().getWidth();
        int height = rotated ? frame.getBuffer().getWidth() : frame.getBuffer().getHeight();
        RendererCommon.RendererEvents listener = events;
        if (width != frameWidth || height != frameHeight) {
            frameWidth = width;
            frameHeight = height;
            if (listener != null) listener.onFrameResolutionChanged(width, height, frame.getRotation());
        }
        if (framesRendered++ == 0 && listener != null) listener.onFirstFrameRendered();
    }
}
