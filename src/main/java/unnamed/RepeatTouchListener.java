/*
 * Turns press-and-hold on a view into repeated clicks. It clicks once on touch down, again after
 * initialInterval, then every repeatInterval until the finger lifts, the gesture is cancelled or
 * the touch goes outside. For example, 400 and 100 give clicks at 0, 400, 500 and 600 ms while
 * held.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class RepeatTouchListener implements View.OnTouchListener {

  public final Handler handler = new Handler();

  public final View.OnClickListener clickListener;
  public final long initialInterval;
  public final long repeatInterval;
  public View pressedView;

  public final Runnable repeatRunnable = new Runnable() {
    @Override
    public void run() {
      // Repeats are posted with pressedView as their token, so one removeCallbacksAndMessages call
      // cancels them. The next repeat is scheduled before the click runs.
      if (pressedView != null) {
        handler.removeCallbacksAndMessages(pressedView);
        handler.postAtTime(this, pressedView, SystemClock.uptimeMillis() + repeatInterval);
        clickListener.onClick(pressedView);
      }
    }
  };

  public RepeatTouchListener(long initialInterval, long repeatInterval, View.OnClickListener clickListener) {
    if (clickListener == null) {
      throw new IllegalArgumentException("null runnable");
    }
    if (initialInterval < 0 || repeatInterval < 0) {
      throw new IllegalArgumentException("negative interval");
    }

    this.initialInterval = initialInterval;
    this.repeatInterval = repeatInterval;
    this.clickListener = clickListener;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override public boolean onTouch(View view, MotionEvent motionEvent) {
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Clears any repeat left from an earlier press before scheduling the first one.
        handler.removeCallbacks(repeatRunnable);
        handler.postAtTime(repeatRunnable, view, SystemClock.uptimeMillis() + initialInterval);
        pressedView = view;
        pressedView.setPressed(true);
        clickListener.onClick(view);
        // Returning true consumes the down event, so the later up or cancel reaches this listener.
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
        handler.removeCallbacksAndMessages(pressedView);
        pressedView.setPressed(false);
        pressedView = null;
        return true;
      default:
        break;
    }
    return false;
  }

}
