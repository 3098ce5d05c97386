/*
 * Builds an operator row as a CardView in code. An inner clickable frame holds a 60-unit icon at
 * the start, a vertically centered title and subtitle block, and a forward arrow at the end.
 * initViews, called by every constructor, creates the views once and exposes the icon, the texts
 * and the frame as public fields. setOnClickListener is overridden so that clicks are handled by
 * the inner frame, which carries the ripple background.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowOperatorItem extends CardView {

    public TextView subtitleView;
    public TextView titleView;
    public ImageView iconView;
    public FrameLayout contentFrame;


    public RowOperatorItem(Context context) {
        super(context); initViews(context);
    }

    public RowOperatorItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); initViews(context);
    }

    public RowOperatorItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); initViews(context);
    }

    public void initViews(Context context) {
        Typeface mainTypeface = ViewUtils.getRobotoTypeface();
        ThemeManager themeManager = ThemeManager.getInstance();


        LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        int dp5 = AppController.scaleCeil(5);
        layoutParams.setMargins(dp5, dp5, dp5, dp5);
        setLayoutParams(layoutParams);

        setCardBackgroundColor(themeManager.getColor("key_blockView"));
        setCardElevation(AppController.scaleCeil(1));


        // The frame wraps its tallest child plus 5 units of padding above and below, so with a
        // short text block the row is 60 + 2 × 5 = 70 units tall.
        addView(contentFrame = new FrameLayout(context), -1 , -2);
        contentFrame.setClickable(true);
        contentFrame.setFocusable(true);
        contentFrame.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        contentFrame.setPadding(AppController.scaleCeil(10), dp5,
                AppController.scaleCeil(10), dp5);

        iconView = new ImageView(context);
            contentFrame.addView(iconView, AppController.scaleCeil(60),
                    AppController.scaleCeil(60));

        LinearLayout contentLayout = new LinearLayout(context);
        // Gravity 16 (CENTER_VERTICAL) centers the text block against the icon. The 70-unit start
        // margin clears the 60-unit icon with a 10-unit gap, and the 30-unit end margin clears the
        // 25-unit arrow with 5 units to spare.
        LayoutParams contentLayoutParams = new LayoutParams(-1, -2, 16);
        contentLayoutParams.setMargins(AppController.scaleCeil(70),
                0, AppController.scaleCeil(30), 0);
        contentFrame.addView(contentLayout, contentLayoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

            titleView = new TextView(context);
                    LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(-1, -2);
                    titleViewParams.setMargins(0, 0, 0, AppController.scaleCeil(5));
                contentLayout.addView(titleView, titleViewParams);
                    titleView.setTextColor(themeManager.getColor("key_rowTextBlack"));
                    titleView.setMaxLines(1);
                    titleView.setSingleLine(true);
                    titleView.setTextSize(2, 18);
                    titleView.setTypeface(mainTypeface);

            subtitleView = new TextView(context);
                contentLayout.addView(subtitleView, -1, -2);
                    subtitleView.setTextColor(themeManager.getColor("key_textSecondaryColor"));
                    subtitleView.setMaxLines(1);
                    subtitleView.setSingleLine(true);
                    subtitleView.setTypeface(mainTypeface);

        ImageView forwardIcon = new ImageView(context);
            // The arrow is added last, so it draws above the text block; the text block's end
            // margin keeps the two from overlapping.
            contentFrame.addView(forwardIcon,
                    new FrameLayout.LayoutParams(AppController.scaleCeil(25),
                            AppController.scaleCeil(25), 21));
                forwardIcon.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
                forwardIcon.setColorFilter(themeManager.getColor("key_rowTextBlack"),
                        PorterDuff.Mode.SRC_IN);

    }

    @Override
    public void setOnClickListener(@Nullable final View.OnClickListener l) {
        // The listener goes only to contentFrame and never to the card, so onClick receives
        // contentFrame as its view; passing null clears it. Because contentFrame is clickable and
        // spans the card's width, taps on it are consumed there.
        contentFrame.setOnClickListener(l);
    }
}
