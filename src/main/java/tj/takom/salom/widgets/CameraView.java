/*
 * A SurfaceView that shows a camera preview, takes pictures and records video through the
 * android.hardware.Camera API. startCamera hands the opening to a CameraStartTask on a new thread,
 * and stopCamera releases the camera on another thread; both report back on the main thread
 * through CameraListener. The static cameraOpened and stopping flags are shared by every instance,
 * which makes a start wait and retry while another camera is open or being stopped. frameReceived
 * gates takePicture until a preview frame has arrived, and recording unlocks the camera for
 * MediaRecorder and locks it again when the recorder is released.
 */
package tj.takom.salom.widgets;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

import tj.takom.salom.app.AppController;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    public Camera camera;
    public CameraListener listener;
    public boolean surfaceReady;
    public boolean focusing;
    public Camera.Size previewSize;
    public List<Camera.Size> supportedPreviewSizes;
    public int measuredWidth;
    public int measuredHeight;
    public SurfaceHolder holder;
    /**
     * Static, so it is shared by all views; openCamera sets it and stopCamera clears it.
     */
    public static boolean cameraOpened;
    /**
     * Set by PreviewFrameCallback on each preview frame, and cleared when a picture is taken or
     * the preview restarts.
     */
    public boolean frameReceived;
    /**
     * Static; true while the release thread runs, so a failing CameraStartTask does not ask for a
     * second stop.
     */
    public static boolean stopping;
    public MediaRecorder mediaRecorder;

    public CameraView(Context context) {
        super(context);

        camera = null;
        surfaceReady = true;
        focusing = false;
        frameReceived = false;
        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * These static accessors let CameraStartTask and the posted tasks read and write this view's
     * fields.
     */
    public static Camera getCamera(CameraView view) {
        return view.camera;
    }

    public static Camera setCamera(CameraView view, Camera camera) {
        view.camera = camera;
        return camera;
    }

    public static List getSupportedPreviewSizes(CameraView view) {
        return view.supportedPreviewSizes;
    }

    public static CameraListener getListener(CameraView view) {
        return view.listener;
    }

    public static List setSupportedPreviewSizes(CameraView view, List sizes) {
        view.supportedPreviewSizes = sizes;
        return sizes;
    }

    public static boolean setFocusing(CameraView view, boolean focusing) {
        view.focusing = focusing;
        return focusing;
    }

    public static Camera.Size getPreviewSize(CameraView view) {
        return view.previewSize;
    }

    public static Camera.Size setPreviewSize(CameraView view, Camera.Size size) {
        view.previewSize = size;
        return size;
    }

    public static int getStoredWidth(CameraView view) {
        return view.measuredWidth;
    }

    public static int getStoredHeight(CameraView view) {
        return view.measuredHeight;
    }

    public static Camera.Size selectPreviewSize(CameraView view, List sizes, int width, int height) {
        return view.chooseOptimalSize(sizes, width, height);
    }

    public static PictureSize selectPictureSize(CameraView view, List sizes) {
        return view.choosePictureSize(sizes);
    }

    public static SurfaceHolder getSurfaceHolder(CameraView view) {
        return view.holder;
    }

    /**
     * If setParameters rejects the mode, the error is logged and the camera keeps its previous
     * flash setting.
     */
    public void setFlashMode(String flashMode) {
        if (camera != null) {
            try {
                Camera.Parameters param = camera.getParameters();
                param.setFlashMode(flashMode);
                camera.setParameters(param);
            } catch (Exception e) {
                Log.e("ContentValues", "setFlashMode: ", e);
            }
        }
    }

    public void startRecording(String outputFilePath) {
        // Recording starts only when the recorder prepared; on failure prepareRecorder has already
        // released it.
        if (prepareRecorder(outputFilePath)) {
            mediaRecorder.start();
        }
    }

    /**
     * Does nothing when no recorder exists. If stop throws, the failure is logged and the
     * recorder is still released.
     */
    public void stopRecording() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                releaseRecorder();
                camera.lock();
            }
        } catch (Exception e) {
            Log.e("ContentValues", "stopCapture: ", e);
            releaseRecorder();
        }
    }

    public final boolean prepareRecorder(String outputFilePath) {
        // Needs an open camera. The camera is unlocked so MediaRecorder can use it, and each
        // failure path releases the recorder, which locks the camera again.
        mediaRecorder = new MediaRecorder();

        try {
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // The 480p camcorder profile supplies the output format, codecs and frame size.
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            mediaRecorder.setOutputFile(outputFilePath);
            // Recording draws its preview on this view's own surface.
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());

            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d("ContentValues", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            Log.d("ContentValues", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (RuntimeException e) {
            Log.d("ContentValues", "RuntimeException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }

        return true;
    }

    public final void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset and then release free the recorder; setting the field to null makes a second
            // call do nothing.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }  // ensure the Camera is locked

    public void setListener(CameraListener cameraListener) {
        listener = cameraListener;
    }

    /**
     * type is the camera id passed to Camera.open and later reported to onCameraStarted.
     */
    public void startCamera(int type) {
        CameraStartTask task = new CameraStartTask(this, type);
        new Thread(task).start();
    }

    public Camera openCamera(int i) {
        Camera camera = null;
        try {
            camera = Camera.open(i);
            // Turns the preview by 90 degrees for portrait display.
            camera.setDisplayOrientation(90);
            // Set only after Camera.open succeeds; on failure null is returned and the flag is
            // left unchanged.
            cameraOpened = true;
        } catch (Exception e) {
            Log.e("ContentValues", "getCameraInstance: " + e.getMessage());
        }
        return camera;
    }

    @Override
    public void onMeasure(int i, int i2) {
        // The stored sizes are the targets CameraStartTask passes to chooseOptimalSize.
        measuredWidth = resolveSize(getSuggestedMinimumWidth(), i);
        measuredHeight = resolveSize(getSuggestedMinimumHeight(), i2);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The touch falls through to default handling when there is no camera, the surface is not
        // ready, or a focus is already running.
        if (camera == null || !surfaceReady || focusing) {
            return super.onTouchEvent(motionEvent);
        }
        try {
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean z, Camera camera) {
                    // Cleared in the camera's focus callback, so the next tap can focus again.
                    focusing = false;
                }
            });
            focusing = true;
        } catch (Exception e) {
            Log.e("ContentValues", "onTouchEvent: " + e.getMessage());
        }
        return true;
    }

    public void stopCamera() {
        // With no camera there is nothing to release, but the shared flag is cleared so a waiting
        // start can claim the camera.
        if (camera == null) {
            cameraOpened = false;
            return;
        }
        stopping = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The preview callback is removed before release, so no more frames reach this
                    // view from the released camera.
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.release();
                    cameraOpened = false;
                    camera = null;
                    surfaceReady = false;
                    stopping = false;
                    AppController.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCameraStopped();
                            }
                            CameraView.this.requestLayout();
                        }
                    });
                } catch (Exception e) {
                    Log.e("ContentValues", "stopCamera: " + e.getMessage());
                    // On error both shared flags are still cleared, so later starts are not
                    // blocked.
                    cameraOpened = false;
                    stopping = false;
                }
            }
        }).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Keeps the holder from this callback; CameraStartTask sets it as the preview display.
        holder = surfaceHolder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Turns off tap-to-focus once the surface is gone.
        surfaceReady = false;
    }

    /**
     * Picks a preview size for the stored view size. The target ratio is the view's height over
     * its width, and each candidate is compared by its own width over height. Among sizes within
     * 0.1 of the target, the one whose height is closest to the view height wins; if no size fits
     * the ratio, the closest height among all sizes is used. For a 1080 by 1920 view the target is
     * about 1.78, so 1280x720 passes while 640x480 (1.33) is skipped. A null list gives null.
     */
    public final Camera.Size chooseOptimalSize(List<Camera.Size> choices, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) height / width;
        if (choices == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : choices) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - height) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : choices) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Returns the first size, in list order, whose width is at least 1280 and below 2048, and
     * otherwise 1280 by 768. From 4000x3000, 1920x1080 and 1280x720 the pick is 1920x1080. A null
     * list gives null.
     */
    public final PictureSize choosePictureSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        PictureSize mainPick = new PictureSize(1280, 768);

        for (Camera.Size size : sizes) {
            if (size.width >= 1280 && size.width < 2048) {
                mainPick = new PictureSize(size.width, size.height);
                break;
            }
        }
        return mainPick;
    }

    public class PictureSize {
        public int width;
        public int height;

        public PictureSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public static int getWidth(PictureSize size) {
            return size.width;
        }

        public static int getHeight(PictureSize size) {
            return size.height;
        }
    }

    /**
     * onCameraStarted receives the camera id of the start task and is called on the main thread
     * even when setup failed.
     */
    public interface CameraListener {
        void onCameraStarted(int type);

        void onCameraStopped();
    }

    public void takePicture(Camera.PictureCallback pictureCallback) {
        // Does nothing unless a camera is open and a preview frame has arrived since the last
        // picture or preview restart.
        if (!cameraOpened) return;
        if (!frameReceived) return;
        if (camera != null) {
            try {
                camera.takePicture(null, null, pictureCallback);
                // Cleared so that a second tap waits for a new frame.
                frameReceived = false;
            } catch (Exception e) {
                // A failed capture adds one to a stored error counter and is logged.
                AppController.getInstance().putIntPref("pref_new_reg_ngn_error_count", AppController.getInstance().getIntPref("pref_new_reg_ngn_error_count", 0) + 1);
                AppController.logError("CameraView", e.getMessage());
            }
        }
    }
}
