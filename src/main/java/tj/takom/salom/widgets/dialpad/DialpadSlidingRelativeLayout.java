package tj.takom.salom.widgets.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose vertical offset is set as a fraction of its height, for slide animations.
 */
public class DialpadSlidingRelativeLayout extends RelativeLayout {

    public DialpadSlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setYFraction(float yFraction) {
        setTranslationY(yFraction * getHeight());
    }
}
