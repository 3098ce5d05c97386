/*
 * Tells ExoPlayer's spherical-view touch handling to never ignore an event.
 */
package unnamed;

import android.view.MotionEvent;

import com.google.android.exoplayer2.video.spherical.TouchTracker;

public final class TouchTrackerHelper {

  public static boolean shouldIgnoreEvent(TouchTracker.Listener listener, MotionEvent motionEvent) {
    return false;
  }
}
