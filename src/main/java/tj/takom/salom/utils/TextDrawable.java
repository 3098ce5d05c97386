package tj.takom.salom.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import java.util.Arrays;
import java.util.List;

/**
 * Round letter avatar: the text in white bold over a circle of the given color.
 */
public class TextDrawable extends ShapeDrawable {

    public static final int SIZE = 120;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final String text;

    public TextDrawable(String text, int color) {
        super(new OvalShape());
        this.text = text.toUpperCase();
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setIntrinsicWidth(SIZE);
        setIntrinsicHeight(SIZE);
    }

    public static TextDrawable create(String text, int color) {
        return new TextDrawable(text, color);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2F);
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    /**
     * Draws this drawable into a new bitmap of its intrinsic size.
     */
    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        setBounds(0, 0, SIZE, SIZE);
        draw(canvas);
        return bitmap;
    }

    /**
     * Picks a palette color for a key; the same key always gets the same color.
     */
    public static final class ColorGenerator {

        public static final ColorGenerator DEFAULT = new ColorGenerator(Arrays.asList(
                0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6, 0xff4fc3f7,
                0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65, 0xffd4e157, 0xffffd54f,
                0xffffb74d, 0xffa1887f, 0xff90a4ae));

        public final List<Integer> colors;

        public ColorGenerator(List<Integer> colors) {
            this.colors = colors;
        }

        public int getColor(Object key) {
            return colors.get(Math.abs(String.valueOf(key).hashCode() % colors.size()));
        }

        /**
         * The palette's first color, for items without a key.
         */
        public int getDefaultColor() {
            return colors.get(0);
        }
    }
}
