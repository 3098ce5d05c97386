/*
 * Draws an endless indeterminate spinner: one arc that rotates steadily while its sweep
 * alternately grows and shrinks. onDraw paints the arc and then calls updateProgress, which
 * advances the angles by elapsed time and calls invalidate. That makes each frame request the
 * next, so the animation runs as long as the view is drawn. The angle, sweepAngle, elapsedTime,
 * growing and lastFrameTime fields carry the animation state between frames.
 */
package tj.takom.salom.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RadialProgressView extends View {

    /**
     * At most 17 ms per frame, one revolution takes at least 2000/17 ≈ 118 frames; each sweep
     * phase lasts 500 ms of elapsed time.
     */
    public final float rotationDuration = 2000.0f;
    public final float sweepDuration = 500.0f;
    public RectF arcBounds = new RectF();
    public Paint paint;
    public float angle;
    public float elapsedTime;
    public int size;
    public int progressColor;
    public long lastFrameTime;
    /**
     * Negative values draw the arc counter-clockwise from angle.
     */
    public float sweepAngle;
    public boolean growing;
    public DecelerateInterpolator decelerateInterpolator;
    public AccelerateInterpolator accelerateInterpolator;

    public RadialProgressView(Context context) {
        super(context);
        initView(context);
    }

    public RadialProgressView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public RadialProgressView(Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView(context);
    }

    public final void initView(Context context) {
        // Определить размер
        this.size = (int) ViewUtils.dpToPx(40f, context);

        // Покраситель
        this.progressColor = ThemeManager.getInstance().getColor("key_tamosColor");

        // Инициалиация интерполяторов
        decelerateInterpolator = new DecelerateInterpolator();
        accelerateInterpolator = new AccelerateInterpolator();

        // Краска
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(ViewUtils.dpToPx(3f, context));
        this.paint.setColor(this.progressColor);
    }

    /**
     * The growing phase takes sweep from 4 to 270 degrees, and the shrinking phase from -266 back
     * to 4 degrees.
     */
    public final void updateProgress() {
        long currentFrameTime = System.currentTimeMillis();
        long currentFrameDuration = currentFrameTime - lastFrameTime;

        // The first frame, when lastFrameTime is 0, and long pauses would otherwise make a large
        // jump, so each step counts as at most 17 ms, which is 3.06 degrees of rotation.
        if (currentFrameDuration > 17)
            currentFrameDuration = 17;

        this.lastFrameTime = currentFrameTime;

        // Poворот в одну сторону
        this.angle += (360 * currentFrameDuration) / rotationDuration;
        // The integer cast truncates, so an angle of 725.5 drops two whole turns and becomes 5.5.
        this.angle -= ((int) (this.angle / 360) * 360);

        // Обновление
        this.elapsedTime += currentFrameDuration;

        // Ограничение времени перехода
        if (this.elapsedTime >= sweepDuration)
            this.elapsedTime = sweepDuration;

        // Обновление
        if (this.growing) {
            // Растущий угол
            this.sweepAngle = 4.0f + (270 - 4) * this.accelerateInterpolator.getInterpolation(this.elapsedTime / this.sweepDuration);
        } else {
            // Уменьшающий
            this.sweepAngle = -270 * (1.0f - this.decelerateInterpolator.getInterpolation(this.elapsedTime / this.sweepDuration)) + 4;
        }

        // Если угол достиг конца, начать с начала
        if (this.elapsedTime == this.sweepDuration) {
            // This equality holds because elapsedTime was clamped to exactly sweepDuration. The
            // arc from angle+270 sweeping -266 covers roughly the same span that the full growing
            // arc just covered, so the switch shows no jump.
            if (this.growing) {
                // Сдвиг начала дуги
                this.angle += 270;

                // Начальный угол для уменьшения
                this.sweepAngle = -266;
            }

            // Переключение между ростом и падением
            this.growing = !this.growing;
            // Resetting to 0 starts the next phase's interpolation at its beginning.
            this.elapsedTime = 0;
        }

        // Перерисовка
        invalidate();
    }

    public int getSize() {
        return this.size;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Рисование
        int seek = (getMeasuredWidth() - this.size) / 2;
        // Centres a size-by-size square in the view, so a 200-wide view with size 120 gets a left
        // offset of 40.
        int seek2 = (getMeasuredHeight() - this.size) / 2;

        this.arcBounds.set(seek, seek2, this.size + seek, this.size + seek2);
        canvas.drawArc(arcBounds, this.angle, this.sweepAngle, false, this.paint);

        // Calling updateProgress here, which invalidates, keeps the redraw loop going.
        updateProgress();
    }

    public void setProgressColor(int i) {
        this.progressColor = i;
        this.paint.setColor(i);
    }

    /**
     * The new size takes effect on the next onDraw and does not change what onMeasure reports.
     */
    public void setSize(int i) {
        this.size = i;
        invalidate();
    }
}
