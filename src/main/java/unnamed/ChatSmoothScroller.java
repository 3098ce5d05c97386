package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroll of the message list: brings the target row to the top of the list, at a steady
 * pace that does not depend on the screen density.
 */
public class ChatSmoothScroller extends LinearSmoothScroller {

    public ChatSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 50f / displayMetrics.densityDpi;
    }
}
