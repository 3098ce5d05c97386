/*
 * Draws a camera-style overlay that darkens everything outside a central rounded shape, either a
 * wide rectangle or a tall rounded box. onDraw rebuilds the shape each frame from the current size
 * and turns it into an inverse path that covers only the outside. It then clips to that path and
 * fills it with the camera_black_trans colour.
 */
package tj.takom.salom.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tj.takom.salom.R;

/**
 * Focus rectangle overlay
 */

public class FocusView extends View {
    public Paint strokePaint;
    public Paint pathPaint;
    public Path focusPath = new Path();
    public int radius = 0;
    /**
     * Views built from XML keep CIRCLE, since only the constructor taking a type changes it.
     */
    public FocusType type = FocusType.CIRCLE;

    public enum FocusType {
        CIRCLE,
        RECTANGLE
    }

    public FocusView(Context context, FocusType type) {
        super(context);
        this.type = type;
        initPaints();
    }

    /**
     * Both paints are transparent, so drawing with them leaves no visible mark; the visible result
     * comes from the clipped drawColor in onDraw.
     */
    public final void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStrokeWidth(10);
        pathPaint = new Paint();
        pathPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * Corner radius from the last onDraw; 0 before the first draw.
     */
    public int getRadius() {
        return radius;
    }

    public FocusView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaints();
    }

    public FocusView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initPaints();
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        focusPath.reset();
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        // The rectangle spans the width less 20 pixels on each side, from height / 2.8 down to
        // twice that; a height of 1400 gives top 500 and bottom 1000, with corner radius 25.
        if (type.equals(FocusType.RECTANGLE)) {
            radius = 25;
            int topBottomPadding = (int)(getHeight() / 2.8);
            RectF roundRect = new RectF(20, topBottomPadding, getWidth() - 20, topBottomPadding * 2);
            focusPath.addRoundRect(roundRect, radius, radius, Path.Direction.CW);
            // INVERSE_EVEN_ODD makes the path cover everything outside the rounded shape.
            focusPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            canvas.drawRect(roundRect, paint);
        } else {
            // The box is 75% of the width and 1.3 times as tall, centred, with corner radius half
            // its height; a width of 800 gives a 600 by 780 box at x 100 and radius 390.
            int sideWidth = (int)(getWidth() * 0.75);
            int sideX = (getWidth() - sideWidth) / 2;
            int sideHeight = (int)(sideWidth * 1.3);
            radius = sideHeight / 2;
            int sideY = (getHeight() - sideHeight) / 2;
            RectF roundRect = new RectF(sideX, sideY, sideX + sideWidth, sideY + sideHeight);
            focusPath.addRoundRect(roundRect, radius, radius, Path.Direction.CW);
            focusPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            canvas.drawRoundRect(roundRect, radius, radius, paint);
        }

        canvas.drawPath(focusPath, pathPaint);
        // Clipping to the outside region keeps the fill below from covering the shape.
        canvas.clipPath(focusPath);
        canvas.drawColor(getResources().getColor(R.color.camera_black_trans));
    }
}
