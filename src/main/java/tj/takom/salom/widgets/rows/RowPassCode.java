/*
 * Builds a centred block of two stacked lines, a large bold title over a small grey subtitle,
 * inside a FrameLayout. Only the inner container gets the selectable background and padding, so
 * the touch highlight covers just the text block rather than the whole frame. The constructor runs
 * initViews once, and callers then set the text through the public fields.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowPassCode extends FrameLayout {

    public TextView titleView;
    public TextView subtitleView;


    public RowPassCode(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        int pad = AppController.scaleCeil(5);
        ThemeManager themeManager = ThemeManager.getInstance();
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // Wrap-content size with CENTER gravity keeps the block in the middle of the frame,
        // whatever the length of its text.
        addView(container, ViewUtils.createWrapContentParamsGravity(Gravity.CENTER));
        container.setBackgroundResource(ViewUtils.getSelectableBackground(context));
        container.setGravity(Gravity.CENTER);
        container.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        container.addView(titleView, ViewUtils.createWrapContentLinearParams());
        titleView.setTextColor(themeManager.getColor("key_rowTextBlack"));
        titleView.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);

        subtitleView = new TextView(context);
        container.addView(subtitleView, ViewUtils.createWrapContentLinearParams());
        subtitleView.setTextColor(themeManager.getColor("key_greyColor"));
        subtitleView.setTypeface(ViewUtils.getRobotoTypeface());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

    }

}
