package unnamed;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;

import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.camera.CameraSession;

/**
 * The camera controller of the verification screens: it looks up the device's cameras once, then
 * takes pictures from and closes the sessions of widgets.camera.CameraView.
 */
public final class PermissionManager {
    public static final String TAG = "PermissionManager";
    public static volatile PermissionManager instance;
    public final ArrayList<Runnable> pending = new ArrayList<>();
    public boolean ready;
    public boolean loading;
    public int cameraCount;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /** True once the cameras have been looked up. */
    public boolean arePermissionsGranted() {
        return ready;
    }

    /** Looks the cameras up on a worker thread the first time, then runs onReady (may be null) on the main thread. */
    public void runWhenReady(Runnable onReady) {
        synchronized (pending) {
            if (ready) {
                if (onReady != null) {
                    AppController.postToMain(onReady);
                }
                return;
            }
            if (onReady != null) {
                pending.add(onReady);
            }
            if (loading) {
                return;
            }
            loading = true;
        }
        new Thread(() -> {
            try {
                cameraCount = Camera.getNumberOfCameras();
            } catch (Exception e) {
                Log.e(TAG, "runWhenReady: " + e.getMessage());
            }
            synchronized (pending) {
                ready = true;
                loading = false;
                for (Runnable r : pending) {
                    AppController.postToMain(r);
                }
                pending.clear();
            }
        }).start();
    }

    /** Takes a picture with the session's camera; the JPEG arrives in callback. */
    public void takePicture(CameraSession session, Camera.PictureCallback callback) {
        session.getCamera().takePicture(null, null, callback);
    }

    /** Runs beforeClose, releases the session's camera and runs afterClose (each may be null). */
    public void closeSession(CameraSession session, Runnable beforeClose, Runnable afterClose) {
        if (beforeClose != null) {
            beforeClose.run();
        }
        session.preview.stopCamera();
        if (afterClose != null) {
            afterClose.run();
        }
    }
}
