package tj.takom.salom.widgets.camera;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Camera preview for the verification and registration screens, over the Camera1 preview of
 * tj.takom.salom.widgets.CameraView. getCameraSession() is null until a camera is open, so on a
 * device without a camera the screens show no preview and take no picture.
 */
public class CameraView extends FrameLayout {
    public final tj.takom.salom.widgets.CameraView preview;
    public CameraSession session;

    public CameraView(Context context, boolean front) {
        super(context);
        preview = new tj.takom.salom.widgets.CameraView(context);
        addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        session = new CameraSession(preview, front);
    }

    /** Opens the front or back camera into the preview off the main thread. */
    public void initCamera(boolean front) {
        session = new CameraSession(preview, front);
        int cameraId = CameraSession.findCamera(front);
        if (cameraId >= 0) {
            preview.startCamera(cameraId);
        }
    }

    /** The session of the open camera, or null while none is open. */
    public CameraSession getCameraSession() {
        return preview.camera != null ? session : null;
    }

    /** Focuses the camera on the touched point of this view. */
    public void focusToPoint(int x, int y) {
        session.focus(x, y, getWidth(), getHeight());
    }
}
