package unnamed;

import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * The curves of the dialpad's slide: in slows down as it arrives, out speeds up as it leaves.
 */
public class AnimationInterpolators {
    public static final Interpolator slideIn = new LinearOutSlowInInterpolator();
    public static final Interpolator slideOut = new FastOutLinearInInterpolator();
}
