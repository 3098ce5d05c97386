/*
 * Builds a small clickable, focusable tile with an icon stacked above a centred caption.
 * initViews, called by every constructor, adds the icon and then the label, and callers fill both
 * through the public fields.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowWalletPayments extends LinearLayout {

    public ImageView icon;
    public TextView label;

    public RowWalletPayments(Context context) {
        super(context);
        initViews(context);
    }

    public RowWalletPayments(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowWalletPayments(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        int padding = AppController.scaleCeil(5);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(padding, padding, padding, padding);
        // CENTER_HORIZONTAL centres the fixed-size icon in the vertical stack, and the label is
        // centred by its own gravity.
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        setFocusable(true);
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));

        addView(icon = new ImageView(context), ViewUtils.createLinearParams(30,30));
        addView(label = new TextView(context), ViewUtils.createWrapHeightLinear());
        label.setTextColor(ThemeManager.getInstance().getColor("key_rowTextBlack"));
        // The small scaled top padding puts a gap between the caption and the icon above it.
        label.setPadding(0, AppController.scaleCeil(3), 0, 0);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setTypeface(ViewUtils.getRobotoTypeface());
        label.setGravity(Gravity.CENTER);
    }
}
