/*
 * Builds a two-line row in code: a title over a larger, theme-colored value. Both sit inside a
 * clickable container with a selectable background, which rests on a block-colored outer layout.
 * initViews, called by every constructor, creates the views once and exposes titleView, valueView
 * and container as public fields.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowNumberItem extends LinearLayout {


    public TextView titleView;
    public TextView valueView;
    public LinearLayout container;


    public RowNumberItem(Context context) {
        super(context); initViews(context);
    }

    public RowNumberItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs); initViews(context);
    }

    public RowNumberItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); initViews(context);
    }

    public void initViews(Context context) {
        ThemeManager themeManager = ThemeManager.getInstance();
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(ViewUtils.createWrapHeightLinear());
        // The solid color goes on the outer layout and the ripple background on container, so the
        // touch feedback is drawn above the block color instead of replacing it.
        setBackgroundColor(themeManager.getColor("key_blockView"));

        int dp10 = AppController.scaleCeil(10);
        Typeface robotoMediumTypeface = ViewUtils.getRobotoTypeface();

        container = new LinearLayout(context);
        addView(container, ViewUtils.createWrapHeightLinear());
        container.setOrientation(VERTICAL);
        container.setPadding(AppController.scaleCeil(15), dp10, 0, dp10);
        container.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        // container is the clickable part and consumes taps within it, so a click listener for the
        // row belongs on container rather than on this layout.
        container.setClickable(true);
        container.setFocusable(true);

            titleView = new TextView(context);
                container.addView(titleView, -1, -2);
                titleView.setTextSize(2, 16);
                titleView.setTextColor(themeManager.getColor("key_rowTextBlack"));
                titleView.setSingleLine(true);
                titleView.setMaxLines(1);
                titleView.setTypeface(robotoMediumTypeface);
                // This 2-unit bottom padding and the 2-unit top padding on valueView together give
                // a 4-unit gap between the two lines.
                titleView.setPadding(0, 0, 0, AppController.scaleCeil(2));

            valueView = new TextView(context);
                container.addView(valueView, -1, -2);
                valueView.setTextSize(2, 18);
                valueView.setTextColor(themeManager.getColor("key_tamosColor"));
                valueView.setSingleLine(true);
                valueView.setMaxLines(1);
                valueView.setTypeface(robotoMediumTypeface);
                valueView.setPadding(0, AppController.scaleCeil(2), 0, 0);


    }
}
