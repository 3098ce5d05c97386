// Stand-in for WaveformSeekBar (com.masoudss.lib, not served): a View that draws the given samples.
package com.masoudss.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws one rounded bar per sample, scaled to the largest sample, spread over the width. Bars
 * left of the progress (0 to 100) take the progress colour, the rest the background colour.
 */
public class WaveformSeekBar extends View {
    private int[] sample = new int[0];
    private float progress, waveWidth = 5, waveGap = 2, waveMinHeight = 5, waveCornerRadius = 2;
    private WaveGravity waveGravity = WaveGravity.CENTER;
    private int backgroundColor = Color.LTGRAY, progressColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    public WaveformSeekBar(Context context) {
        super(context);
    }

    public void setSample(int[] sample) {
        this.sample = sample == null ? new int[0] : sample;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setWaveWidth(float waveWidth) {
        this.waveWidth = waveWidth;
        invalidate();
    }

    public void setWaveGap(float waveGap) {
        this.waveGap = waveGap;
        invalidate();
    }

    public void setWaveMinHeight(float waveMinHeight) {
        this.waveMinHeight = waveMinHeight;
        invalidate();
    }

    public void setWaveCornerRadius(float waveCornerRadius) {
        this.waveCornerRadius = waveCornerRadius;
        invalidate();
    }

    public void setWaveGravity(WaveGravity waveGravity) {
        this.waveGravity = waveGravity;
        invalidate();
    }

    public void setWaveBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setWaveProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight(), height = getHeight() - top - getPaddingBottom();
        int bars = (int) (width / (waveWidth + waveGap));
        if (sample.length == 0 || bars <= 0) return;
        int max = 1;
        for (int s : sample) max = Math.max(max, Math.abs(s));
        float progressX = left + width * progress / 100;
        for (int i = 0; i < bars; i++) {
            // Each bar shows the sample at its share of the sample array.
            int s = Math.abs(sample[(int) ((long) i * sample.length / bars)]);
            float h = Math.max(waveMinHeight, height * s / max);
            float x = left + i * (waveWidth + waveGap);
            float y = waveGravity == WaveGravity.TOP ? top : waveGravity == WaveGravity.BOTTOM ? top + height - h : top + (height - h) / 2;
            bar.set(x, y, x + waveWidth, y + h);
            paint.setColor(x < progressX ? progressColor : backgroundColor);
            canvas.drawRoundRect(bar, waveCornerRadius, waveCornerRadius, paint);
        }
    }
}
