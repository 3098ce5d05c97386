/*
 * Lays out a horizontal pair of small text views, a label on the left and a value pushed to the
 * right edge. initViews, run by every constructor, creates both and then copies them into
 * titleView and valueView.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowTextWithValue extends LinearLayout {

    public TextView label;
    public TextView value;
    /** The same views under the names the wallet screens use. */
    public TextView titleView, valueView;

    public RowTextWithValue(Context context) {
        super(context);
        initViews(context);
    }

    public RowTextWithValue(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowTextWithValue(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        ThemeManager tm = ThemeManager.getInstance();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(tm.getColor("key_rowTextBlack"));
        addView(label, ViewUtils.createWrapContentLinearParams());

        value = new TextView(context);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        value.setTextColor(tm.getColor("key_rowTextBlack"));
        value.setGravity(Gravity.END);
        // Zero width with weight 1 gives the value all the width left after the label, and END
        // gravity then right-aligns its text in that space.
        addView(value, ViewUtils.createLinearParamsWeight(0,-2, 1));
        // The aliases are set last, so they are null until initViews finishes, and assigning a new
        // view to label or value later does not update them.
        titleView = label; valueView = value;
    }
}
