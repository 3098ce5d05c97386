/*
 * Runs off the main thread to open and configure the camera for one CameraView. Under a lock on
 * the class it claims the camera only when the static cameraOpened flag is clear and the view
 * holds no camera. After a claim it sets the preview size, picture size and focus mode, starts the
 * preview with a PreviewFrameCallback, and posts StartCompletionTask to the main thread. When the
 * claim fails it asks the view to stop its camera unless a stop is already running, and posts
 * StartRetryTask 500 ms later, so starting repeats until the earlier camera is released.
 */
package tj.takom.salom.widgets;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

import tj.takom.salom.app.AppController;

public class CameraStartTask implements Runnable {
	public final CameraView cameraView;
	public final int cameraId;

	public CameraStartTask(CameraView cameraView, int cameraId) {
		this.cameraView = cameraView;
		this.cameraId = cameraId;
	}

	@Override
	public void run() {
		boolean claimed;
		// The check and the open share one lock, so two start tasks cannot both see the camera as
		// free and both open it.
		synchronized (CameraStartTask.class) {
			claimed = !CameraView.cameraOpened && CameraView.getCamera(cameraView) == null;
			if (claimed) {
				CameraView.setCamera(cameraView, cameraView.openCamera(cameraId));
			}
		}
		if (claimed) {
			try {
				// When openCamera returned null, configuration is skipped, but finally still posts
				// the completion task.
				if (CameraView.getCamera(cameraView) != null && CameraView.getCamera(cameraView).getParameters() != null) {
					CameraView.setSupportedPreviewSizes(cameraView, CameraView.getCamera(cameraView).getParameters().getSupportedPreviewSizes());
					CameraView.setPreviewSize(cameraView, CameraView.selectPreviewSize(cameraView, CameraView.getSupportedPreviewSizes(cameraView), CameraView.getStoredWidth(cameraView), CameraView.getStoredHeight(cameraView)));
					Camera.Parameters params = CameraView.getCamera(cameraView).getParameters();
					// Cleared before the preview restarts, so takePicture waits for a frame from
					// the new preview.
					cameraView.frameReceived = false;
					CameraView.getCamera(cameraView).stopPreview();
					params.setPreviewSize(CameraView.getPreviewSize(cameraView).width, CameraView.getPreviewSize(cameraView).height);
					List<Camera.Size> list = params.getSupportedPictureSizes();
					CameraView.PictureSize pictureSize = CameraView.selectPictureSize(cameraView, list);
					params.setPictureSize(CameraView.PictureSize.getWidth(pictureSize), CameraView.PictureSize.getHeight(pictureSize));
					List<String> focusModes = params.getSupportedFocusModes();
					// Continuous picture focus is preferred, then auto; if neither is supported
					// the focus mode stays as it was.
					if (focusModes.contains("continuous-picture")) {
						params.setFocusMode("continuous-picture");
					} else if (focusModes.contains("auto")) {
						params.setFocusMode("auto");
					}
					// A rejected parameter set is only logged, and the preview still starts with
					// the camera's current parameters.
					try {
						CameraView.getCamera(cameraView).setParameters(params);
					} catch (Exception ex) {
						Log.e("ContentValues", "setParameters: " + ex.getMessage());
					}
					CameraView.getCamera(cameraView).setPreviewCallback(new PreviewFrameCallback(this));
					CameraView.getCamera(cameraView).startPreview();
					CameraView.getCamera(cameraView).setPreviewDisplay(CameraView.getSurfaceHolder(cameraView));
					cameraView.surfaceReady = true;
					Log.d("ContentValues", "surfaceChanged: mCamera.width: " + CameraView.getPreviewSize(cameraView).width + " mCamera.height: " + CameraView.getPreviewSize(cameraView).height);
					Log.d("ContentValues", "surfaceChanged: Picture.width: " + CameraView.PictureSize.getWidth(pictureSize) + " Picture.height: " + CameraView.PictureSize.getHeight(pictureSize));
				}
			} catch (Exception e) {
				Log.e("ContentValues", "startCamera: " + e);
			} finally {
				// Posted in finally, so the listener hears that the start finished even after a
				// configuration error.
				AppController.postToMain(new StartCompletionTask(this));
			}
		} else {
			if (!CameraView.stopping) {
				cameraView.stopCamera();
			}
			AppController.postToMainDelayed(new StartRetryTask(this), 500L);
		}
	}
}
