/*
 * Sizes the view to the tight pixel bounds of its text's glyphs and draws the text so those bounds
 * start at the view's top-left corner. onMeasure must run before draw, which uses the text and
 * bounds it fills.
 */
package tj.takom.salom.widgets.dialpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DialpadTextView extends AppCompatTextView {

    public String text;
    public Rect textBounds = new Rect();

    public DialpadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * super.draw is not called, so neither the background nor TextView's own text drawing appears.
     */
    @Override
    public void draw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());

        // Bounds are relative to the baseline, top being negative; e.g. top -30 puts the baseline
        // at y 30, so the glyphs touch the top edge.
        canvas.drawText(text, -textBounds.left, -textBounds.top, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        text = getText().toString();
        getPaint().getTextBounds(text, 0, text.length(), textBounds);

        // resolveSize uses the exact spec size when required and caps the glyph size at an at-most
        // limit.
        setMeasuredDimension(resolveSize(textBounds.width(), widthMeasureSpec),
        resolveSize(textBounds.height(), heightMeasureSpec));
    }
}
