/*
 * Wraps a SquareImageView in a padded frame to form one square cell for a GIF preview; initViews
 * builds it from every constructor and exposes the image as the public gifImage field for callers
 * to load into.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.SquareImageView;

public class RowItemGif extends FrameLayout {

    public SquareImageView gifImage;


    public RowItemGif(@NonNull Context context) {
        super(context); initViews(context);
    }

    public RowItemGif(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); initViews(context);
    }

    public RowItemGif(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); initViews(context);
    }


    public void initViews(Context context) {
        int dp2 = AppController.scaleCeil(2);
        setPadding(dp2, dp2, dp2, dp2);
        // This wrap-content height is superseded in onMeasure, which measures the frame with the
        // width spec in both directions.
        setLayoutParams(new LayoutParams(-1, -2));


        addView(gifImage = new SquareImageView(context), -1, -2);

    }



    // The width spec is used for both dimensions, so the item is square.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
