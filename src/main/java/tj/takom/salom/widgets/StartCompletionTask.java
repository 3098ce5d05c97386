/*
 * Runs on the main thread after a start attempt: it tells the view's listener which camera id was
 * started and requests a new layout.
 */
package tj.takom.salom.widgets;

public class StartCompletionTask implements Runnable {
	public final CameraStartTask task;

	public StartCompletionTask(CameraStartTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (CameraView.getListener(task.cameraView) != null) {
			CameraView.getListener(task.cameraView).onCameraStarted(task.cameraId);
		}
		task.cameraView.requestLayout();
	}
}
