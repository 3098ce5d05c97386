/*
 * Keeps one camera's id and facing, plus picture and preview size lists that start empty. The
 * getters return those same list objects, so callers add to them directly. camera starts null.
 */
package unnamed;

import android.hardware.Camera;

import java.util.ArrayList;

public class  CameraInfoHolder {
    public ArrayList<CameraSize> pictureSizes = new ArrayList<>();
    public ArrayList<CameraSize> previewSizes = new ArrayList<>();
    public int cameraId;
    public final int facing;


    public CameraInfoHolder(int cameraId, Camera.CameraInfo info) {
        this.cameraId = cameraId;
        // facing is copied from the CameraInfo once and never changes.
        facing = info.facing;
    }

    public ArrayList<CameraSize> getPictureSizes() {
        return pictureSizes;
    }

    public ArrayList<CameraSize> getPreviewSizes() {
        return previewSizes;
    }

    public int getCameraId() {
        return cameraId;
    }

    public Camera camera;
}
