package tj.takom.salom.widgets.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import java.util.Collections;

/** The open camera of a CameraView: the Camera1 device behind its preview. */
public class CameraSession {
    public static final String TAG = "CameraSession";
    public final tj.takom.salom.widgets.CameraView preview;
    public final boolean front;

    public CameraSession(tj.takom.salom.widgets.CameraView preview, boolean front) {
        this.preview = preview;
        this.front = front;
    }

    /** The open camera, or null once it is closed. */
    public Camera getCamera() {
        return preview.camera;
    }

    /** Id of the first front (or back) camera, or -1 when the device has none. */
    public static int findCamera(boolean front) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                return i;
            }
        }
        return -1;
    }

    /** Focuses on (x, y) of a width x height portrait preview (the sensor is turned 90 degrees). */
    public void focus(int x, int y, int width, int height) {
        Camera camera = getCamera();
        if (camera == null || width == 0 || height == 0) {
            return;
        }
        try {
            int cx = Math.max(-900, Math.min(900, y * 2000 / height - 1000));
            int cy = Math.max(-900, Math.min(900, 1000 - x * 2000 / width));
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(Collections.singletonList(new Camera.Area(new Rect(cx - 100, cy - 100, cx + 100, cy + 100), 1000)));
            }
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(params);
            camera.cancelAutoFocus();
            camera.autoFocus(null);
        } catch (Exception e) {
            Log.e(TAG, "focus: " + e.getMessage());
        }
    }
}
