package tj.takom.salom.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import tj.takom.salom.R;

/**
 * Incoming-call control: a round knob swiped up answers (state 0), swiped down declines
 * (state 1). Released short of the edge it springs back.
 */
public class VerticalSwipeButton extends FrameLayout {

    public final ImageView knob;
    public boolean swipeEnabled = true;
    public float downY;
    public OnStateChangeListener listener;

    public VerticalSwipeButton(Context context) {
        super(context);
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        knob = new ImageView(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xff4caf50);
        knob.setBackground(circle);
        knob.setImageResource(R.drawable.ic_call_black_24dp);
        knob.setColorFilter(Color.WHITE);
        knob.setScaleType(ImageView.ScaleType.CENTER);
        addView(knob, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /**
     * Puts the knob back in the middle.
     */
    public void reset() {
        knob.animate().cancel();
        knob.setTranslationY(0);
        knob.setAlpha(1);
    }

    /**
     * Slides the knob down to hint at the gesture, then back.
     */
    public void hide() {
        knob.animate().translationY(knob.getHeight() / 2F).setDuration(300).withEndAction(() -> knob.animate().translationY(0).setDuration(300));
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) return false;
        float limit = (getHeight() - knob.getHeight()) / 2F;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return event.getY() >= knob.getTop() + knob.getTranslationY() && event.getY() <= knob.getBottom() + knob.getTranslationY();
            case MotionEvent.ACTION_MOVE:
                knob.setTranslationY(Math.max(-limit, Math.min(limit, event.getY() - downY)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float t = knob.getTranslationY();
                if (limit > 0 && Math.abs(t) >= limit * 0.8F) {
                    knob.setTranslationY(t < 0 ? -limit : limit);
                    swipeEnabled = false;
                    if (listener != null) listener.onStateChange(t < 0 ? 0 : 1);
                } else {
                    knob.animate().translationY(0).setDuration(200);
                }
                return true;
        }
        return false;
    }

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }
}
