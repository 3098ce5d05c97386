/*
 * Builds an outlined text field with a caption over its top border, made of an EditText and a
 * hidden clear icon inside a stroked box. The FrameLayout holds the box, lowered by a top margin,
 * and then the label at its top-left, so the label is drawn over the outline. After initViews,
 * which every constructor calls, inputView and titleView point at input and hintLabel.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowWalletEditText extends FrameLayout {

    public EditText input;
    public ImageView clearIcon;
    public TextView hintLabel;
    /** The same views under the names the wallet screens use. */
    public EditText inputView;
    public TextView titleView;

    public RowWalletEditText(Context context) {
        super(context);
        initViews(context);
    }

    public RowWalletEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowWalletEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        int padding = AppController.scaleCeil(10);

        ThemeManager tm = ThemeManager.getInstance();

        LinearLayout content = new LinearLayout(context);
        // The box background is built from padding and key_tamosColor; the same colour tints the
        // clear icon and colours the label text.
        content.setBackground(ViewUtils.createStrokedDrawable(0, padding, tm.getColor("key_tamosColor"), 3));
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams params = ViewUtils.createMatchWidthParams();
        // The top margin lowers the box, so the label, which wraps its height at the top of the
        // frame, overlaps the box's upper edge instead of sitting above it.
        params.topMargin = padding;
        addView(content, params);

        (input = new EditText(context)).setPadding(padding, padding, padding, padding);
        // A transparent background replaces the EditText's default background, so only the outer
        // box outlines the field.
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        input.setTextColor(tm.getColor("key_rowTextBlack"));
        input.setHintTextColor(tm.getColor("key_greyColor"));
        content.addView(input, ViewUtils.createLinearParamsWeight(0, -2, 1));

        (clearIcon = new ImageView(context)).setBackgroundResource(ViewUtils.getSelectableBackground(context));
        clearIcon.setClickable(true);
        // The clear icon starts GONE and clickable; nothing here shows it or sets a click listener
        // on it, so callers do both.
        clearIcon.setVisibility(GONE);
        clearIcon.setColorFilter(tm.getColor("key_tamosColor"));
        LinearLayout.LayoutParams params1 = ViewUtils.createLinearParams(22, 22);
        params1.leftMargin = AppController.scaleCeil(5);
        params1.rightMargin = AppController.scaleCeil(7);
        content.addView(clearIcon, params1);

        hintLabel = new TextView(context);
        FrameLayout.LayoutParams params2=  ViewUtils.createWrapContentParams();
        params2.leftMargin = AppController.scaleCeil(12);
        addView(hintLabel, params2);
        // The solid key_whiteBackground fill covers the part of the outline that lies under the
        // label.
        hintLabel.setBackgroundColor(tm.getColor("key_whiteBackground"));
        hintLabel.setTextColor(tm.getColor("key_tamosColor"));
        hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hintLabel.setPadding(AppController.scaleCeil(2), 0, AppController.scaleCeil(2), 0);
        hintLabel.setTypeface(ViewUtils.getRobotoTypeface());
        inputView = input; titleView = hintLabel;
    }
}
