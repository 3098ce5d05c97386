package app.utils.widgets.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView fitted to its bounds that zooms by pinch or double tap (1x to 4x) and pans while
 * zoomed. A single tap counts as a click.
 */
public class ZoomImageView extends AppCompatImageView {

    public static final float MAX_SCALE = 4;
    public final Matrix userMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public float scale = 1;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy(scale > 1 ? 1 / scale : 2.5F, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1) return false;
                userMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    private void zoomBy(float factor, float x, float y) {
        float target = Math.max(1, Math.min(MAX_SCALE, scale * factor));
        userMatrix.postScale(target / scale, target / scale, x, y);
        scale = target;
        if (scale == 1) userMatrix.reset();
        applyMatrix();
    }

    /**
     * Fits the drawable to the view, applies the zoom, and keeps the image covering the view
     * where it is larger than it.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0) return;
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        drawMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), view, Matrix.ScaleToFit.CENTER);
        drawMatrix.postConcat(userMatrix);
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(r);
        float dx = r.width() <= view.width() ? view.centerX() - r.centerX() : r.left > 0 ? -r.left : r.right < view.right ? view.right - r.right : 0;
        float dy = r.height() <= view.height() ? view.centerY() - r.centerY() : r.top > 0 ? -r.top : r.bottom < view.bottom ? view.bottom - r.bottom : 0;
        userMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the pager must not take the drag.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(scale > 1 || event.getPointerCount() > 1);
        return true;
    }
}
