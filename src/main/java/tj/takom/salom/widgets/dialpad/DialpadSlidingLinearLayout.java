/*
 * Exposes vertical translation as a fraction of the layout's own height, so callers can slide it
 * in units of its height.
 */
package tj.takom.salom.widgets.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DialpadSlidingLinearLayout extends LinearLayout {
    public DialpadSlidingLinearLayout(Context context) {
        super(context);
    }

    public DialpadSlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialpadSlidingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getYFraction() {
        final int height = getHeight();
        // Before layout the height is 0; returning 0 avoids a NaN or infinite fraction.
        if (height == 0) return 0;
        return getTranslationY() / height;
    }

    /**
     * Example: fraction 0.5 at height 200 translates by 100; called before layout it translates by
     * 0.
     */
    public void setYFraction(float yFraction) {
        setTranslationY(yFraction * getHeight());
    }
}
