package unnamed;

import android.content.Context;

/**
 * Cell size of the emoji grids, in pixels.
 */
public final class EmojiStyle {

    public final int cellSize;

    public EmojiStyle(Context context) {
        cellSize = (int) (40 * context.getResources().getDisplayMetrics().density);
    }
}
