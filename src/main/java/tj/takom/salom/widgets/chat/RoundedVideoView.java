/*
 * Wraps a StyledPlayerView in a frame whose drawing is clipped to a rectangle with separately
 * rounded corners. Corner radii start from XML attributes read in init and change through the
 * per-corner setters or through setBubbleType, which derives them from a bubble position and
 * whether the message is own. Every change calls invalidate, and dispatchDraw rebuilds the rounded
 * clip from the current fields on each pass. A software layer is set in init for the children's
 * drawing.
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

import com.google.android.exoplayer2.ui.StyledPlayerView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;


public class RoundedVideoView extends FrameLayout {

    /**
     * Controls are hidden, and it is sized to the same dimension resource on both sides, so the
     * player area is square regardless of the frame's own size.
     */
    public StyledPlayerView playerView;
    /**
     * Radii are pixels when taken from attributes; setters and setBubbleType store their argument
     * as given.
     */
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;

    public RoundedVideoView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Called once by each constructor. The defStyleAttr argument is unused in the lookup, which
     * passes 0 for default style and resource, so only attributes set directly on the view supply
     * radii.
     */
    public final void init(Context context, AttributeSet attrs, int defStyleAttr) {
        playerView = new StyledPlayerView(context);
        playerView.setUseController(false);
        addView(playerView,
                AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size),
                AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size));

        // Indices 0 to 3 follow the order of ids in R.styleable.RoundedVideoView. Missing
        // attributes give 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedVideoView, 0, 0);
        topLeftRadius = typedArray.getDimension(2, 0f);
        topRightRadius = typedArray.getDimension(3, 0f);
        bottomLeftRadius = typedArray.getDimension(0, 0f);
        bottomRightRadius = typedArray.getDimension(1, 0f);
        typedArray.recycle();

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The saved count is restored after the children draw, removing the clip before anything
        // later is drawn on the same canvas.
        int count = canvas.save();

        Path path = new Path();
        // Eight values for addRoundRect: x and y radius for top-left, top-right, bottom-right,
        // then bottom-left; equal pairs make circular corners.
        float[] radii = new float[] {topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        path.addRoundRect(rect, radii, Path.Direction.CW);
        // Intersecting with the existing clip keeps the player's drawing inside both the parent's
        // clip and the rounded shape.
        canvas.clipPath(path, Region.Op.INTERSECT);
        canvas.clipPath(path);

        // The player view and any other children are drawn under the clip here.
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * Setters store a single radius and call invalidate only; the frame's measured size is
     * unaffected, so no layout pass is requested.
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
     * NOT_ANGLE rounds every corner. For other positions, own bubbles get a square corner on the
     * right and other bubbles on the left: START at the bottom, MIDDLE at top and bottom, END at
     * the top. Example: radius 24, not own, END gives top-left 0 and the other three 24. Unlisted
     * values keep the old radii, though invalidate still runs.
     */
    public void setBubbleType(boolean own, int radius, ChatMessageView.Bubble bubbleState) {

        // bubbleState must be non-null; equals on null throws NullPointerException.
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
