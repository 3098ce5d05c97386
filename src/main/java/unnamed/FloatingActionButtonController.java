package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

/** Shows and hides the dialpad's call button container with a scale animation. */
public class FloatingActionButtonController {
    public final View container;
    public final ImageButton button;

    public FloatingActionButtonController(Activity activity, View container, ImageButton button) {
        this.container = container;
        this.button = button;
    }

    /** Shows or hides the container at once, with no animation. */
    public void setVisible(boolean visible) {
        container.animate().cancel();
        container.setScaleX(visible ? 1f : 0f);
        container.setScaleY(visible ? 1f : 0f);
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Scales the container in from nothing over the given milliseconds. */
    public void animateIn(int duration) {
        container.setVisibility(View.VISIBLE);
        container.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
    }

    /** Scales the container down and hides it. */
    public void animateOut() {
        container.animate().scaleX(0f).scaleY(0f).setDuration(200).withEndAction(() -> container.setVisibility(View.GONE)).start();
    }
}
