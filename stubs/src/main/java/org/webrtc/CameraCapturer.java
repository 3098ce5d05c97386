// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

import android.content.Context;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Emits blank texture frames of the asked size at the asked rate on the helper's thread, for one
 * of the named cameras. Also feeds the remote video of the stand-in peer connection.
 */
class CameraCapturer implements CameraVideoCapturer {
    private final String[] deviceNames;
    private int device;
    private SurfaceTextureHelper helper;
    private CapturerObserver observer;
    private ScheduledFuture<?> task;

    CameraCapturer(String[] deviceNames, int device) {
        this.deviceNames = deviceNames;
        this.device = device;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        helper = surfaceTextureHelper;
        observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (task != null) return;
        observer.onCapturerStarted(true);
        task = helper.executor.scheduleAtFixedRate(() -> observer.onFrameCaptured(new VideoFrame(
                        new TextureBufferImpl(width, height, width, height), 0, System.nanoTime())),
                0, 1000 / Math.max(1, framerate), TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void stopCapture() {
        if (task == null) return;
        task.cancel(false);
        task = null;
        observer.onCapturerStopped();
    }

    /** Moves to the next camera in the device list. */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        device = (device + 1) % deviceNames.length;
    }

    /** The name of the camera frames come from. */
    public String getDeviceName() {
        return deviceNames[device];
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
