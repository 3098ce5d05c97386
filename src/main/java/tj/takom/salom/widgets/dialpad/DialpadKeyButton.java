package tj.takom.salom.widgets.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One dialpad key; tells its listener when its pressed state changes.
 */
public class DialpadKeyButton extends FrameLayout {

    public OnPressedListener onPressedListener;

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnPressedListener(OnPressedListener listener) {
        onPressedListener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (onPressedListener != null) onPressedListener.onKeyPressedChanged(this, pressed);
    }

    public interface OnPressedListener {
        void onKeyPressedChanged(android.view.View view, boolean pressed);
    }
}
