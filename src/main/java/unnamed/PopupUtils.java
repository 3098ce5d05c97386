package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Helpers for placing the emoji variants popup.
 */
public final class PopupUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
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
     * Moves the popup to the position once it is laid out, clamped to the screen's left and top.
     */
    public static void positionPopup(final PopupWindow popupWindow, final Point position) {
        popupWindow.update(Math.max(position.x, 0), Math.max(position.y, 0), -1, -1);
    }
}
