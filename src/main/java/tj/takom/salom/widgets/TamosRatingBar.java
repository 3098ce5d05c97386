package tj.takom.salom.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of stars the user rates by tapping or dragging; the rating snaps to the step size.
 */
public class TamosRatingBar extends View {

    public enum Gravity { Left, Right }

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path star = new Path();
    public int numberOfStars = 5;
    public float stepSize = 1, rating;
    public float starSize = 40, separation = 8;
    public int fillColor = 0xffffc107, borderColor = 0xffffc107, backgroundColor = 0xffdddddd;
    public Gravity gravity = Gravity.Left;
    public OnRatingBarChangeListener listener;

    public TamosRatingBar(Context context) {
        super(context);
    }

    public void setNumberOfStars(Integer count) {
        numberOfStars = count;
        requestLayout();
    }

    public void setStepSize(float step) {
        stepSize = step;
    }

    /**
     * Star size in the given TypedValue unit (0 for pixels).
     */
    public void setStarSize(int size, int unit) {
        starSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        requestLayout();
    }

    public void setStarsSeparation(int size, int unit) {
        separation = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        requestLayout();
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setStarBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setGravity(Gravity gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (numberOfStars * starSize + (numberOfStars - 1) * separation) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize((int) starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX() - startX();
        if (gravity == Gravity.Right) x = numberOfStars * starSize + (numberOfStars - 1) * separation - x;
        float value = 0;
        for (int i = 0; i < numberOfStars; i++) {
            float left = i * (starSize + separation);
            if (x >= left) value = i + Math.min(1, (x - left) / starSize);
        }
        value = Math.min(numberOfStars, (float) Math.ceil(value / stepSize) * stepSize);
        if (value != rating) {
            rating = value;
            invalidate();
            if (listener != null) listener.onRatingChanged(this, rating, true);
        }
        return true;
    }

    private float startX() {
        float w = numberOfStars * starSize + (numberOfStars - 1) * separation;
        return gravity == Gravity.Left ? getPaddingLeft() : getWidth() - getPaddingRight() - w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x0 = startX();
        for (int i = 0; i < numberOfStars; i++) {
            int index = gravity == Gravity.Left ? i : numberOfStars - 1 - i;
            float left = x0 + i * (starSize + separation);
            buildStar(left, getPaddingTop());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawPath(star, paint);
            float fill = Math.max(0, Math.min(1, rating - index));
            if (fill > 0) {
                canvas.save();
                float fillWidth = starSize * fill;
                canvas.clipRect(gravity == Gravity.Left ? left : left + starSize - fillWidth, 0, gravity == Gravity.Left ? left + fillWidth : left + starSize, getHeight());
                paint.setColor(fillColor);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(starSize / 20);
            paint.setColor(borderColor);
            canvas.drawPath(star, paint);
        }
    }

    private void buildStar(float left, float top) {
        star.reset();
        float r = starSize / 2, cx = left + r, cy = top + r;
        for (int i = 0; i < 10; i++) {
            double a = Math.PI / 5 * i - Math.PI / 2;
            float rr = i % 2 == 0 ? r : r * 0.45F;
            float px = cx + (float) (rr * Math.cos(a)), py = cy + (float) (rr * Math.sin(a));
            if (i == 0) star.moveTo(px, py); else star.lineTo(px, py);
        }
        star.close();
    }

    public interface OnRatingBarChangeListener {
        void onRatingChanged(TamosRatingBar bar, float rating, boolean fromUser);
    }
}
