/*
 * A two-line title block, a larger title over a smaller subtitle, both single-line and colored
 * with the "key_actionBarText" theme entry. Each constructor calls buildLayout, which creates both
 * views and leaves their texts for callers to set through titleView and subtitleView.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ThemeManager;

import static unnamed.ViewUtils.getRobotoTypeface;

public class RowHeader extends LinearLayout {
    public TextView titleView, subtitleView;

    public RowHeader(Context context) {
        super(context);
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        Typeface typeface = getRobotoTypeface();
        ThemeManager theme = ThemeManager.getInstance();
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setMaxLines(1);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(theme.getColor("key_actionBarText"));
        titleView.setTypeface(typeface);

        // addView without params gives each view the vertical LinearLayout defaults of full width
        // and wrapped height.
        addView(titleView);


        subtitleView = new TextView(context);
        subtitleView.setSingleLine(true);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        subtitleView.setTextColor(theme.getColor("key_actionBarText"));
        subtitleView.setTypeface(typeface);
        addView(subtitleView);
    }

    @Override
    public void onFinishInflate() {
        // This adds nothing over the superclass; when inflated, any XML children come after the
        // two views that buildLayout added in the constructor.
        super.onFinishInflate();
    }

    public RowHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }
}
