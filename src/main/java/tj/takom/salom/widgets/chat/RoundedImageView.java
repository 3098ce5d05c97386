/*
 * Wraps a ChatImageView in a frame whose drawing is clipped to a rectangle with four separately
 * rounded corners. Radii are read from XML attributes in init, then can be changed per corner by
 * the setters or all at once by setBubbleType from a bubble position and the own flag. Each change
 * calls invalidate, so the next dispatchDraw rebuilds the clip path from the current field values.
 * Children draw on the software layer that init selects.
 */
package tj.takom.salom.widgets.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tj.takom.salom.R;

public class RoundedImageView extends FrameLayout {

    /**
     * Created in init, matching the parent's width and wrapping its height; with adjustViewBounds
     * the image keeps its aspect ratio, so the frame's height follows the picture.
     */
    public ChatImageView imageView;
    /**
     * Corner radii in pixels when read from attributes; the setters and setBubbleType store
     * whatever value they are given.
     */
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;

    public RoundedImageView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Runs once from each constructor. defStyleAttr is accepted, but the attribute lookup passes 0
     * for both default style and default resource, so theme styles never feed the radii.
     */
    public final void init(Context context, AttributeSet attrs, int defStyleAttr) {
        imageView = new ChatImageView(context);
        imageView.setAdjustViewBounds(true);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Indices 0 to 3 follow the order of ids in R.styleable.RoundedImageView. Reordering
        // that array changes which corner each value feeds. Missing attributes give 0, a square
        // corner.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, 0, 0);
        topLeftRadius = typedArray.getDimension(2, 0f);
        topRightRadius = typedArray.getDimension(3, 0f);
        bottomLeftRadius = typedArray.getDimension(0, 0f);
        bottomRightRadius = typedArray.getDimension(1, 0f);
        typedArray.recycle();

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Saving first lets restoreToCount remove the clip, so it does not carry over to anything
        // drawn on this canvas after the children.
        int count = canvas.save();

        Path path = new Path();
        // addRoundRect takes eight values, an x and y radius per corner in the order top-left,
        // top-right, bottom-right, bottom-left; repeating each radius gives circular corners.
        float[] radii = new float[] {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        path.addRoundRect(rect, radii, Path.Direction.CW);
        // The clip intersects any clip already on the canvas, so children draw only where both
        // overlap.
        canvas.clipPath(path, Region.Op.INTERSECT);
        canvas.clipPath(path);

        // Children, including the image view, draw inside the rounded clip.
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * Each setter only stores the radius and calls invalidate; layout is not requested because the
     * view's size does not change.
     */
    public void setTopLeftCornerRadius(float topLeftRadius) {
        this.topLeftRadius = topLeftRadius;
        invalidate();
    }

    public void setTopRightCornerRadius(float topRightRadius) {
        this.topRightRadius = topRightRadius;
        invalidate();
    }

    public void setBottomLeftCornerRadius(float bottomLeftRadius) {
        this.bottomLeftRadius = bottomLeftRadius;
        invalidate();
    }

    public void setBottomRightCornerRadius(float bottomRightRadius) {
        this.bottomRightRadius = bottomRightRadius;
        invalidate();
    }

    /**
     * All four corners get the radius for NOT_ANGLE. Otherwise own bubbles square right-side
     * corners and other bubbles square left-side ones: START squares the bottom corner, MIDDLE
     * both, END the top. Example: radius 20, own, MIDDLE gives top-left 20, bottom-left 20, both
     * right corners 0. Values with no case leave the radii unchanged but still invalidate.
     */
    public void setBubbleType(boolean own, int radius, ChatMessageView.Bubble bubbleState) {

        // A null bubbleState throws NullPointerException here.
        if (bubbleState.equals(ChatMessageView.Bubble.NOT_ANGLE)) {
            bottomLeftRadius = radius;
            bottomRightRadius = radius;
            topLeftRadius = radius;
            topRightRadius = radius;
        } else {
            if (own) {
                switch (bubbleState) {
                    case START:
                        bottomLeftRadius = radius;
                        bottomRightRadius = 0;
                        topLeftRadius = radius;
                        topRightRadius = radius;
                        break;
                    case MIDDLE:
                        bottomLeftRadius = radius;
                        bottomRightRadius = 0;
                        topLeftRadius = radius;
                        topRightRadius = 0;
                        break;
                    case END:
                        bottomLeftRadius = radius;
                        bottomRightRadius = radius;
                        topLeftRadius = radius;
                        topRightRadius = 0;
                        break;
                }
            } else {
                switch (bubbleState) {
                    case START:
                        bottomLeftRadius = 0;
                        bottomRightRadius = radius;
                        topLeftRadius = radius;
                        topRightRadius = radius;
                        break;
                    case MIDDLE:
                        bottomLeftRadius = 0;
                        bottomRightRadius = radius;
                        topLeftRadius = 0;
                        topRightRadius = radius;
                        break;
                    case END:
                        bottomLeftRadius = radius;
                        bottomRightRadius = radius;
                        topLeftRadius = 0;
                        topRightRadius = radius;
                        break;
                }
            }
        }
        invalidate();
    }
}
