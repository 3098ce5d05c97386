/*
 * Lays out a clickable menu row in code: a tinted icon on a rounded-rectangle background, then a
 * vertical block with a title above a grey subtitle. initViews, called by every constructor,
 * builds the views once and exposes titleView, subtitleView and iconView for callers to fill.
 * Every color comes from the ThemeManager instance, which is read once at the start.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowMenuItem extends LinearLayout {

    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;


    public RowMenuItem(Context context) {
        super(context); initViews(context);
    }

    public RowMenuItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); initViews(context);
    }

    public RowMenuItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); initViews(context);
    }


    public void initViews(Context context) {
        int dp10 = AppController.scaleCeil(10);

        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(HORIZONTAL);
        // Gravity 16 centers the icon and the text block vertically against each other, whichever
        // of the two is taller.
        setGravity(16);
        setClickable(true);
        setPadding(dp10, AppController.scaleCeil(8), dp10, AppController.scaleCeil(8));
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));

        Typeface robotoMediumTypeface = ViewUtils.getRobotoTypeface();
        ThemeManager themeManager = ThemeManager.getInstance();
        iconView = new ImageView(context);
            // The horizontal padding insets the image inside its 40-unit box, so the glyph does
            // not touch the edges of the rounded background.
            iconView.setPadding(AppController.scaleCeil(7), 0, AppController.scaleCeil(7), 0);
            iconView.setColorFilter(themeManager.getColor("key_rowTextBlack"));
            iconView.setBackground(ViewUtils.createRoundedRectDrawable(
                    themeManager.getColor("key_ReactionEmoji"), AppController.scaleCeil(5)
            ));

            LinearLayout.LayoutParams iconViewParams = ViewUtils.createLinearParams(40, 40);
            iconViewParams.setMargins(0, 0, dp10, 0);
            addView(iconView, iconViewParams);


        LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(VERTICAL);
            // Width 0 with weight 1 lets the text block take all the row width left after the icon
            // and its 10-unit end margin.
            addView(contentLayout, new LinearLayout.LayoutParams(0, -2, 1));

                // The title is a ChatTextView while the subtitle is a plain TextView; both are
                // limited to a single line.
                titleView = new ChatTextView(context);
                    contentLayout.addView(titleView, ViewUtils.createWrapHeightLinear());
                    titleView.setTextSize(2, 16);
                    titleView.setTextColor(themeManager.getColor("key_rowTextBlack"));
                    titleView.setTypeface(robotoMediumTypeface);
                    titleView.setSingleLine(true);
                    titleView.setGravity(16);

                subtitleView = new TextView(context);
                    contentLayout.addView(subtitleView, -2, -2);
                    // The end padding keeps the subtitle text 10 units short of the row's own
                    // right padding.
                    subtitleView.setPadding(0, 0, AppController.scaleCeil(10), 0);
                    subtitleView.setTextSize(2, 14);
                    subtitleView.setTextColor(themeManager.getColor("key_greyColor"));
                    subtitleView.setTypeface(robotoMediumTypeface);
                    subtitleView.setSingleLine(true);


    }
}
