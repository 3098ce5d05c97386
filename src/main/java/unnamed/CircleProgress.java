/*
 * Draws a circular progress arc over an icon and cross-fades from a previous icon to a new one
 * inside a host View. The host sets bounds and then calls draw on each frame. draw paints the old
 * and new drawables and, while spinning, the arc, then calls updateAnimation. That step advances
 * rotation, eased progress and the fade by the real time since the last call, and invalidates the
 * area again while anything still moves. setDrawable and setProgress only set the targets these
 * frames move toward.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import tj.takom.salom.app.AppController;

public class CircleProgress {
    public View view;

    /**
     * Each step measures its dt from this time, so while it is still 0 the first step sees a huge
     * dt and finishes every animation at once.
     */
    public long lastUpdateTime = 0;
    public float rotation = 0;
    public float progress = 0;
    public float targetProgress = 0;
    public float startProgress = 0;
    public RectF bounds = new RectF();
    public RectF arcBounds = new RectF();
    public boolean spinning;
    public boolean prevSpinning;
    public Drawable drawable;
    public boolean skipCurrent;
    public int color = Color.WHITE;
    public Paint paint;
    public long animTime = 0;
    /**
     * Fade level of the previous drawable and its arc: at 1 they show fully, at 0 only the current
     * drawable shows, and the current drawable gets 1 - alpha.
     */
    public float alpha = 1f;
    /**
     * Inset of the arc from bounds, separate from the paint's stroke width of scaleCeil(3).
     */
    public int strokeWidth = AppController.scaleCeil(4);
    /**
     * Shared by every instance and created lazily by the first constructor.
     */
    public static DecelerateInterpolator interpolator;
    public boolean animateAlpha = true;
    public Drawable prevDrawable;

    public CircleProgress(View parent) {
        if (interpolator == null) {
            interpolator = new DecelerateInterpolator();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AppController.scaleCeil(3));
        view = parent;
    }

    public void draw(Canvas canvas) {
        if (prevDrawable != null) {
            if (animateAlpha) {
              prevDrawable.setAlpha((int) (255 * alpha));
            } else {
              prevDrawable.setAlpha(255);
            }
            prevDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            prevDrawable.draw(canvas);
        }
        if (!skipCurrent && drawable != null) {
            if (prevDrawable != null) {
              drawable.setAlpha((int) (255 * (1.0f - alpha)));
            } else {
              drawable.setAlpha(255);
            }
            drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            drawable.draw(canvas);
        }

        if (spinning || prevSpinning) {
            paint.setColor(color);
            if (prevSpinning) {
              paint.setAlpha((int) (255 * alpha));
            } else {
              paint.setAlpha(255);
            }
            arcBounds.set(bounds.left + strokeWidth,
                bounds.top + strokeWidth,
                bounds.right - strokeWidth,
                bounds.bottom - strokeWidth);
            // The arc starts at the top (-90 degrees) plus the running rotation. The sweep never
            // drops below 4 degrees, so progress 0 still shows a short arc, and 0.5 sweeps 180
            // degrees.
            canvas.drawArc(arcBounds, -90 + rotation, Math.max(4, 360 * progress), false, paint);
            updateAnimation(true);
        } else {
            updateAnimation(false);
        }
    }

    public float getTargetProgress() {
        return targetProgress;
    }

    public final void invalidateBounds() {
        int inset = AppController.scaleCeil(2);
        // Grows the redraw rectangle by the inset on the left and top, and by twice the inset on
        // the right and bottom.
        view.invalidate((int) bounds.left - inset, (int) bounds.top - inset, (int) bounds.right + inset * 2, (int) bounds.bottom + inset * 2);
    }

    public void setAnimateAlpha(boolean animateAlpha) {
        this.animateAlpha = animateAlpha;
    }

    public void setDrawable(Drawable d, boolean current, boolean animated) {
        lastUpdateTime = System.currentTimeMillis();
        // Only an animated change to a different drawable starts a cross-fade. The old drawable
        // and its spinning state become the previous ones at full alpha, and progress is driven
        // toward 1, because the fade begins only once progress reaches 1.
        if (animated && drawable != d) {
            prevDrawable = drawable;
            prevSpinning = spinning;
            alpha = 1.0f;
            setProgress(1.0f, animated);
        } else {
            prevDrawable = null;
            prevSpinning = false;
        }
        spinning = current;
        drawable = d;
        if (!animated) {
            view.invalidate();
        } else {
            invalidateBounds();
        }
    }

    public void setProgress(float value, boolean animated) {
        // Any target other than 1 cancels a running cross-fade by dropping the previous drawable
        // at once.
        if (value != 1.0f && alpha != 0.0f && prevDrawable != null) {
            alpha = 0.0f;
            prevDrawable = null;
        }
        if (!animated) {
            progress = value;
            startProgress = value;
        } else {
            // Animated progress only eases forward: a lower value is applied immediately, and
            // startProgress marks where the 300 ms ease begins.
            if (progress > value) {
                progress = value;
            }
            startProgress = progress;
        }
        targetProgress = value;
        animTime = 0;
        invalidateBounds();
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    public final void updateAnimation(boolean current) {
        long newTime = System.currentTimeMillis();
        long dt = newTime - lastUpdateTime;
        lastUpdateTime = newTime;

        if (current) {
            if (progress != 1.0f) {
                // Rotation advances at 360 degrees per 3000 ms, for example 1.92 degrees for a 16
                // ms frame, and only while progress is below 1.
                rotation += 360 * dt / 3000.0f;
                float diff = targetProgress - startProgress;
                if (diff > 0) {
                    animTime += dt;
                    if (animTime >= 300) {
                        progress = targetProgress;
                        startProgress = targetProgress;
                        animTime = 0;
                    } else {
                        // Example: easing from 0.2 toward 0.6, at animTime 150 the interpolator
                        // gives 1 - (1 - 0.5)^2 = 0.75, so progress is 0.2 + 0.4 * 0.75 = 0.5. At
                        // 300 ms it snaps to the target.
                        progress = startProgress + diff * interpolator.getInterpolation(animTime / 300.0f);
                    }
                }
                invalidateBounds();
            }
            // The previous drawable fades out over 200 ms only after progress reaches 1, and is
            // then dropped.
            if (progress >= 1.0f && prevDrawable != null) {
                alpha -= dt / 200.0f;
                if (alpha <= 0.0f) {
                    alpha = 0.0f;
                    prevDrawable = null;
                }
                invalidateBounds();
            }
        } else {
            // Without an arc, the fade runs whatever the progress.
            if (prevDrawable != null) {
                alpha -= dt / 200.0f;
                if (alpha <= 0.0f) {
                    alpha = 0.0f;
                    prevDrawable = null;
                }
                invalidateBounds();
            }
        }

    }

    /** Shows d over the progress ring; same as {@link #setDrawable}. */
    public void setIcon(Drawable d, boolean current, boolean animated) {
        setDrawable(d, current, animated);
    }

    /** The progress now drawn, 0..1. */
    public float getProgress() {
        return progress;
    }

}
