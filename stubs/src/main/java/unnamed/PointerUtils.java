// Stands in for PhotoView's pointer helper (not served on Maven Central), used by TouchGestureDetector.
package unnamed;

import android.view.MotionEvent;

public final class PointerUtils {
    /** The pointer index packed into a MotionEvent action. */
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
