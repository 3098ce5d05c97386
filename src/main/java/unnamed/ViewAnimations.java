/*
 * Starts slide animations on a view: each named method loads its animation resource through
 * AnimationUtils and starts it at once via startAnimation.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import tj.takom.salom.R;

public class ViewAnimations {

    public static void slideToLeft(Context context, View view) {
        startAnimation(context, view, R.anim.slide_to_left);
    }

    public static void startAnimation(Context context, View view, int anim_id) {
        view.startAnimation(AnimationUtils.loadAnimation(context, anim_id));
    }

    public static void slideInFromRight(Context context, View view) {
        startAnimation(context, view, R.anim.slide_from_right);
    }
}
