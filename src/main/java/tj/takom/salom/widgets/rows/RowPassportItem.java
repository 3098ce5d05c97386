/*
 * Builds a rounded card row: an icon with a small round badge on its top corner, a bold title over
 * a secondary-coloured subtitle, and a trailing arrow. The outer view only draws the rounded
 * background. An inner horizontal container holds the children, carries the selectable ripple and
 * receives click listeners, because setOnClickListener is overridden to forward there. After a
 * constructor has run initViews, callers fill in the icon, badge image and texts through the
 * public fields.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowPassportItem extends LinearLayout {

    public TextView titleView, subtitleView;
    public ImageView iconView, badgeView, arrowView;
    public LinearLayout container;


    public RowPassportItem(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        Typeface typeface = ViewUtils.getRobotoTypeface();

        ThemeManager themeManager = ThemeManager.getInstance();
        int scale5 = AppController.scaleCeil(5);
        int scale1 = AppController.scaleCeil(1);


        // The rounded background uses the same theme key as the badge ring below, so the two
        // colours always match.
        setBackground(ViewUtils.createRoundedRectDrawable(themeManager.getColor("key_passport"), AppController.scaleCeil(5)));

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // The container fills the width and wraps its height. Because it is clickable and
        // focusable, its own background shows the pressed state instead of the rounded outer view.
        addView(container, -1, -2);
        container.setClickable(true);
        container.setFocusable(true);
        container.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));

        container.setPadding(scale5, scale5, scale5, scale5);

        FrameLayout frameLayout = new FrameLayout(context);
        // A 40 by 40 frame around a 35 by 35 icon leaves a strip on the right and bottom. The
        // badge, pinned to the top END corner, partly overlaps the icon there.
        container.addView(frameLayout, AppController.scaleCeil(40), AppController.scaleCeil(40));

        iconView = new ImageView(context);
        iconView.setColorFilter(themeManager.getColor("key_rowTextBlack"));
        frameLayout.addView(iconView, AppController.scaleCeil(35), AppController.scaleCeil(35));

        badgeView = new ImageView(context);
        FrameLayout.LayoutParams params =
                ViewUtils.createFrameParamsScaledGravity(12, 12, Gravity.END);
        params.setMargins(0, 0, 0, 0);
        frameLayout.addView(badgeView, params);
        // An oval filled with the row's background colour, plus 1 unit of padding, draws a thin
        // ring around the badge image that separates it from the icon underneath.
        badgeView.setBackground(ViewUtils.createOvalDrawable(themeManager.getColor("key_passport")));
        badgeView.setPadding(scale1, scale1, scale1, scale1);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding(0, 0, scale5, 0);
        // The third argument is weight 1, so this column takes the width left between the icon
        // frame and the arrow, and the arrow stays at the row's end.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(-1, -2, 1);
        layoutParams.setMargins(AppController.scaleCeil(10), 0, 0, 0);
        container.addView(linearLayout, layoutParams);
        linearLayout.setOrientation(VERTICAL);

        titleView = new TextView(context);
        linearLayout.addView(titleView, ViewUtils.createWrapHeightLinear());
        titleView.setTextColor(themeManager.getColor("key_tamosColor"));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(0, 0, 0, AppController.scaleCeil(2));
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(typeface, Typeface.BOLD);

        subtitleView = new TextView(context);
        linearLayout.addView(subtitleView, -1, -2);
        subtitleView.setTextColor(themeManager.getColor("key_textSecondaryColor"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subtitleView.setTypeface(typeface);

        arrowView = new ImageView(context);
        container.addView(arrowView, new LinearLayout.LayoutParams(AppController.scaleCeil(25), AppController.scaleCeil(25)));
        arrowView.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
        // SRC_IN replaces the arrow's own colour with the theme colour but keeps its shape.
        arrowView.setColorFilter(themeManager.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);

    }

    /**
     * Forwards the listener to the inner container, the view that is clickable and draws the
     * ripple; the outer LinearLayout never gets it. This relies on initViews having created
     * container already, which every constructor does.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        container.setOnClickListener(l);
    }

    public RowPassportItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowPassportItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
