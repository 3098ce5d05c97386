package tj.takom.salom.widgets.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One emoji: its unicode text, its base form and its variants. It is drawn as the platform draws
 * its text.
 */
public class Emoji implements Serializable {

    public final String unicode;
    public final List<Emoji> variants;
    public Emoji base;

    public Emoji(@NonNull String unicode, Emoji... variants) {
        this.unicode = unicode;
        this.variants = Arrays.asList(variants);
        for (Emoji variant : variants) {
            variant.base = this;
        }
    }

    @NonNull
    public String getUnicode() {
        return unicode;
    }

    /**
     * The emoji this one is a variant of, or this emoji itself.
     */
    @NonNull
    public Emoji getBase() {
        return base != null ? base.getBase() : this;
    }

    /**
     * A fresh copy of the variants list, so callers may change it.
     */
    @NonNull
    public List<Emoji> getVariants() {
        return new ArrayList<>(variants);
    }

    /**
     * A drawable that draws the unicode text with the platform font, filling its bounds.
     */
    @NonNull
    public Drawable getDrawable(Context context) {
        final int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(TextPaint.Align.CENTER);
        return new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                Rect b = getBounds();
                paint.setTextSize(b.height() * 0.8F);
                canvas.drawText(unicode, b.exactCenterX(), b.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
            }

            @Override
            public int getIntrinsicWidth() {
                return size;
            }

            @Override
            public int getIntrinsicHeight() {
                return size;
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emoji && ((Emoji) o).unicode.equals(unicode);
    }

    @Override
    public int hashCode() {
        return unicode.hashCode();
    }
}
