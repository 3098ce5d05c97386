/*
 * Posted after a failed claim; it starts a new CameraStartTask for the same view and camera id.
 */
package tj.takom.salom.widgets;

public class StartRetryTask implements Runnable {
	public final CameraStartTask task;

	public StartRetryTask(CameraStartTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.cameraView.startCamera(task.cameraId);
	}
}
