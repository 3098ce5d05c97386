package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

/**
 * Window and popup helpers of the emoji panels.
 */
public final class WindowUtils {

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) throw new IllegalArgumentException(message);
        return reference;
    }

    /**
     * The activity a view's context wraps.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalArgumentException("The context is not an activity");
    }

    /**
     * The part of the window not covered by the keyboard or system bars.
     */
    public static Rect getVisibleFrame(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * The view's top-left corner on the screen.
     */
    public static Point getAnchorLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    /**
     * Moves the shown popup to the position, clamped to the screen's left and top.
     */
    public static void updatePosition(PopupWindow popupWindow, Point position) {
        popupWindow.update(Math.max(position.x, 0), Math.max(position.y, 0), -1, -1);
    }
}
