package tj.takom.salom.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * Round check box drawn in code: a filled circle with a check mark, or the given drawable when
 * checked. setChecked can animate the change.
 */
public class CheckBox extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path checkPath = new Path();
    public Drawable checkDrawable;
    public boolean checked;
    public float progress;
    public int size = 22;
    public int checkOffset;
    public int color = 0xff3f9ae0;
    public int checkColor = 0xffffffff;
    public boolean drawBackground;
    public boolean hasBorder;
    public ObjectAnimator animator;

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, @DrawableRes int checkRes) {
        super(context);
        checkDrawable = ContextCompat.getDrawable(context, checkRes);
    }

    public void setChecked(boolean checked, boolean animated) {
        this.checked = checked;
        if (animator != null) animator.cancel();
        if (animated) {
            animator = ObjectAnimator.ofFloat(this, "progress", progress, checked ? 1 : 0);
            animator.setDuration(200);
            animator.start();
        } else {
            setProgress(checked ? 1 : 0);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setColor(int color, int checkColor) {
        this.color = color;
        this.checkColor = checkColor;
        invalidate();
    }

    public void setCheckOffset(int offset) {
        checkOffset = offset;
    }

    public void setDrawBackground(boolean value) {
        drawBackground = value;
    }

    public void setHasBorder(boolean value) {
        hasBorder = value;
    }

    /**
     * Size of the circle in dp.
     */
    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2F, cy = getHeight() / 2F;
        float r = Math.min(size * density, Math.min(getWidth(), getHeight())) / 2F - density;
        paint.setStrokeWidth(2 * density);
        if (drawBackground || hasBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(hasBorder ? color : 0x40000000);
            canvas.drawCircle(cx, cy, r, paint);
        }
        if (progress <= 0) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, r * progress, paint);
        if (checkDrawable != null) {
            int h = (int) (r * progress);
            checkDrawable.setBounds((int) cx - h, (int) cy - h, (int) cx + h, (int) cy + h);
            checkDrawable.draw(canvas);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(checkColor);
        checkPath.reset();
        float s = r * 0.5F * progress;
        checkPath.moveTo(cx - s, cy + checkOffset);
        checkPath.lineTo(cx - s / 3, cy + s * 2 / 3 + checkOffset);
        checkPath.lineTo(cx + s, cy - s / 2 + checkOffset);
        canvas.drawPath(checkPath, paint);
    }
}
