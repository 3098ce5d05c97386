/*
 * Turns a stream of MotionEvents into drag, fling and pinch-scale callbacks on a TouchListener.
 * onTouchEvent feeds each event to a ScaleGestureDetector first, then to processTouchEvent. That
 * method tracks one active pointer, starts a drag once movement reaches the touch slop and
 * measures velocity on release. The pointer id and index, the last position and the
 * VelocityTracker persist between events, so events must arrive in gesture order, starting with
 * ACTION_DOWN.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class TouchGestureDetector {

	private static final int INVALID_POINTER_ID = -1;

	public final ScaleGestureDetector scaleDetector;
	public TouchListener listener;
	public int activePointerId = INVALID_POINTER_ID;
	public int activePointerIndex = 0;
	public float lastX, lastY;
	public boolean dragging;
	public VelocityTracker velocityTracker;
	public final float touchSlop;
	public final float minFlingVelocity;
	public TouchGestureDetector(Context context, TouchListener listener) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Both thresholds come from ViewConfiguration already scaled to the device density.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();

		this.listener = listener;
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {

			@Override
			public boolean onScaleBegin(ScaleGestureDetector arg0) {
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();

				// Non-finite factors are skipped without calling the listener. Returning false
				// tells the ScaleGestureDetector this step was not handled.
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
					return false;

				TouchGestureDetector.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector arg0) {
			}

		});
	}

	/**
	 * Falls back to the first pointer's X when the stored index is not valid for this event, for
	 * example -1 after findPointerIndex finds no match.
	 */
	public final float getActiveX(MotionEvent ev) {
		try {
			return ev.getX(activePointerIndex);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	public final float getActiveY(MotionEvent ev) {
		try {
			return ev.getY(activePointerIndex);
		} catch (Exception e) {
			return ev.getY();
		}
	}

	public boolean isDragging() {
		return dragging;
	}

	public boolean isScaling() {
		return scaleDetector.isInProgress();
	}

	public boolean onTouchEvent(MotionEvent event) {
		// An IllegalArgumentException while handling the event is swallowed
		try {
			scaleDetector.onTouchEvent(event);
			return processTouchEvent(event);
		} catch (IllegalArgumentException iae) {
			// Reports the event as handled even though processing was cut short.
			return true;
		}
	}

	public final boolean processTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// A new gesture begins: pointer 0 becomes active and a fresh tracker starts with
				// this event.
				activePointerId = event.getPointerId(0);

				velocityTracker = VelocityTracker.obtain();
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}

				lastX = getActiveX(event);
				lastY = getActiveY(event);
				dragging = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				float x = getActiveX(event);
				float y = getActiveY(event);
				// Deltas are measured from the last position that produced a drag, so small moves
				// add up until they cross the slop. Steps of 3 pixels with a slop of 8 start a
				// drag on the third move, at 9 pixels.
				float dx = x - lastX, dy = y - lastY;

				if (!dragging) {
					// Use Pythagoras to see if drag length is larger than
					// touch slop
					dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
				}

				// Once dragging, every move reports its delta and resets the reference point, so
				// later deltas are incremental.
				if (dragging) {
					listener.onDrag(dx, dy);

					lastX = x;
					lastY = y;

					if (velocityTracker != null) {
						velocityTracker.addMovement(event);
					}
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				activePointerId = INVALID_POINTER_ID;
				// Recycle velocity tracker
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				activePointerId = INVALID_POINTER_ID;
				if (dragging) {
					if (velocityTracker != null) {

						lastX = getActiveX(event);
						lastY = getActiveY(event);

						// Compute velocity in pixels per second
						velocityTracker.addMovement(event);
						velocityTracker.computeCurrentVelocity(1000);

						final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

						// If the velocity is greater than minVelocity, perform
						// a fling
						if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
							// The listener gets the release point and negated velocities, so a
							// rightward flick reports a negative x velocity.
							listener.onFling(lastX, lastY, -vX, -vY);
						}
					}
				}

				// Recycle Velocity Tracker
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				// PointerUtils receives the raw action and extracts the index of the pointer that
				// lifted.
				final int pointerIndex = PointerUtils.getPointerIndex(event.getAction());
				final int pointerId = event.getPointerId(pointerIndex);

				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					activePointerId = event.getPointerId(newPointerIndex);
					lastX = event.getX(newPointerIndex);
					lastY = event.getY(newPointerIndex);
				}
				// Later events no longer hold the lifted pointer, so indices above it shift down.
				activePointerIndex = event.findPointerIndex(activePointerId);
				// For example, with pointers at indices 0, 1 and 2 and index 1 lifting, an active
				// pointer at 2 moves to 1.
				if (activePointerIndex > pointerIndex) {
					activePointerIndex--;
				}
				// Returns early so the index refresh at the end does not undo this adjustment.
				return true;
			}
		}

		// Recomputed after every other action. With no active pointer it looks up id 0, and a -1
		// result makes getActiveX and getActiveY fall back to the first pointer.
		activePointerIndex = event.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
		return true;
	}
}
