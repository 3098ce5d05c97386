/*
 * Builds a square, clickable album tile in code: a center-cropped thumbnail fills the frame, and a
 * tinted footer strip along the bottom holds a title and a subtitle on one line. initViews, which
 * every constructor calls right after super, creates all child views once and exposes them as
 * public fields for the caller to fill with an image and text. onMeasure then makes the height
 * follow the width.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowItemAlbum extends FrameLayout {

    public TextView titleView;
    public TextView subtitleView;
    public ImageView thumbnailView;


    public RowItemAlbum(@NonNull Context context) {
        super(context); initViews(context);
    }

    public RowItemAlbum(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); initViews(context);
    }

    public RowItemAlbum(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); initViews(context);
    }


    public void initViews(Context context) {
        int dp2 = AppController.scaleCeil(2);
        setPadding(dp2, dp2, dp2, dp2);
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        setClickable(true);
        setFocusable(true);
        // The fixed height set here does not decide the measured size, because onMeasure never
        // passes the height spec on; the tile ends up as tall as it is wide.
        setLayoutParams(new LayoutParams(-1, AppController.scaleCeil(160)));

        addView(thumbnailView = new ImageView(context), -1, -1);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LinearLayout footerLayout = new LinearLayout(context);
        // Gravity 80 pins the strip to the bottom edge. There it overlays the lower part of the
        // thumbnail, which was added first and so draws underneath.
        addView(footerLayout, new LayoutParams(-1, AppController.scaleCeil(28),80 /*GRAVITY.BOTTOM*/));
        footerLayout.setBackgroundColor(ThemeManager.argbColor(
                ThemeManager.getInstance().getColor("key_tamosColor"), 80
        ));
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);


            Typeface robotoMediumTypeface = ViewUtils.getRobotoTypeface();


            titleView = new TextView(context);
                // Width 0 with weight 1 gives the title all footer width that subtitleView,
                // measured at its wrapped size, does not use. A long title is therefore cut with
                // an end ellipsis while the subtitle stays whole.
                LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(0, -1, 1);
                titleViewParams.setMargins(AppController.scaleCeil(8), 0, 0, 0);
                footerLayout.addView(titleView, titleViewParams);
                titleView.setTypeface(robotoMediumTypeface);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setGravity(16);
                titleView.setMaxLines(1);
                titleView.setSingleLine(true);
                titleView.setTextColor(AppController.getColorRes(R.color.white));
                titleView.setTextSize(2, 13.0f);



            subtitleView = new TextView(context);
                // Wrap-content width keeps the subtitle as wide as its text, at the end of the
                // strip; the 4-unit margins on both sides separate it from the title and from the
                // tile edge.
                LinearLayout.LayoutParams subtitleViewParams = new LinearLayout.LayoutParams(-2, -1);
                subtitleViewParams.setMargins(AppController.scaleCeil(4), 0, AppController.scaleCeil(4), 0);
                footerLayout.addView(subtitleView, subtitleViewParams);
                subtitleView.setTypeface(robotoMediumTypeface);
                subtitleView.setEllipsize(TextUtils.TruncateAt.END);
                subtitleView.setGravity(16);
                subtitleView.setMaxLines(1);
                subtitleView.setSingleLine(true);
                subtitleView.setTextColor(AppController.getColorRes(R.color.white));
                subtitleView.setTextSize(2, 13.0f);

    }



    // The width spec is used for both dimensions, so the item is square.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
