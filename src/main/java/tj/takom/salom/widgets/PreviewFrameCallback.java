/*
 * Camera preview callback that marks the owning CameraView as having received a frame, which lets
 * takePicture proceed; the frame bytes are not used.
 */
package tj.takom.salom.widgets;

import android.hardware.Camera;

public class PreviewFrameCallback implements Camera.PreviewCallback {
	public final CameraStartTask task;

	public PreviewFrameCallback(CameraStartTask task) {
		this.task = task;
	}

	@Override
	public void onPreviewFrame(byte[] b, Camera camera) {
		task.cameraView.frameReceived = true;
	}
}
