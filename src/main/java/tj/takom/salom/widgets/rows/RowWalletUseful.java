/*
 * Builds a rounded, light-grey clickable wallet row with a tinted icon, a bold title above a
 * subtitle, and a right-arrow glyph at the end. initViews, called by every constructor, nests an
 * inner horizontal layout holding the icon, a vertical text column and the arrow. It then copies
 * the four views into the alias fields iconView, trailingView, titleView and subtitleView.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowWalletUseful extends LinearLayout {

    public ImageView icon;
    public ImageView arrow;
    public TextView title;
    public TextView subtitle;
    /** The same views under the names the wallet screens use. */
    public ImageView iconView, trailingView;
    public TextView titleView, subtitleView;

    public RowWalletUseful(Context context) {
        super(context);
        initViews(context);
    }

    public RowWalletUseful(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowWalletUseful(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        ThemeManager tm = ThemeManager.getInstance();
        int padding = AppController.scaleCeil(5);

        // The outer row keeps LinearLayout's default horizontal orientation and holds only the
        // inner layout.
        setGravity(Gravity.CENTER_VERTICAL);

        setBackground(ViewUtils.createRoundedRectDrawable(tm.getColor("key_lightGrey"),
                AppController.scaleCeil(10)));

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setPadding(padding,AppController.scaleCeil(10),padding, AppController.scaleCeil(10));
        addView(contentLayout, ViewUtils.createWrapHeightLinear());
        // The selectable background is on the inner layout, so pressed feedback is drawn inside
        // the outer row's rounded grey background, while the outer row is the view marked
        // clickable.
        contentLayout.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        setClickable(true);
        setFocusable(true);

        icon = new ImageView(context);
        LayoutParams params = ViewUtils.createLinearParams(25, 25);
        // The icon gets a left margin equal to padding and a larger scaled right margin before the
        // text column.
        params.setMargins(padding, 0, AppController.scaleCeil(10), 0);
        contentLayout.addView(icon, params);
        icon.setColorFilter(tm.getColor("key_rowTextBlack"));

        LinearLayout layout = new LinearLayout(context);
        // Zero width with weight 1 gives the text column all the space between the icon and the
        // arrow, which keeps the arrow at the right edge.
        contentLayout.addView(layout, ViewUtils.createLinearParamsWeight(0, -2, 1));
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(title = new TextView(context), ViewUtils.createWrapHeightLinear());
        title.setTextColor(tm.getColor("key_rowTextBlack"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);

        layout.addView(subtitle = new TextView(context), ViewUtils.createWrapHeightLinear());
        subtitle.setTextColor(tm.getColor("key_rowTextBlack"));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitle.setTypeface(ViewUtils.getRobotoTypeface());

        contentLayout.addView(arrow = new ImageView(context), ViewUtils.createLinearParams(25, 25));
        arrow.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
        arrow.setColorFilter(tm.getColor("key_rowTextBlack"));
        // The aliases are set last, so a view assigned to icon, arrow, title or subtitle after
        // construction does not show up in them.
        iconView = icon; trailingView = arrow; titleView = title; subtitleView = subtitle;
    }
}
