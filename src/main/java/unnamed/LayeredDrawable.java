package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/** Layers drawn over each other, first at the bottom, with a fixed intrinsic size. */
public class LayeredDrawable extends LayerDrawable {
    public int width = -1;
    public int height = -1;

    public LayeredDrawable(Drawable... layers) {
        super(layers);
    }

    /** Sets the intrinsic size reported to views. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
