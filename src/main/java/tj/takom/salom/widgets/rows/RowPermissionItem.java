/*
 * Builds a row with a label on the left and a switch on the right, styled from the theme. The
 * whole row is clickable with a ripple, and setChecked and setEnabled pass their state on to the
 * switch. setEnabled updates the switch before the row itself, so the two agree. The switch thumb
 * is tinted with the theme colour only when the active theme name is custom.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowPermissionItem extends LinearLayout {

    public TextView titleView;
    public SwitchCompat switchView;

    public RowPermissionItem(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));

        int pad = AppController.scaleCeil(10);
        setPadding(pad, pad, pad, pad);

        Typeface typeface = ViewUtils.getRobotoTypeface();
        ThemeManager themeManager = ThemeManager.getInstance();
        titleView = new TextView(context);
        // Zero width with weight 1 lets the label take all the space the switch leaves.
        addView(titleView, new LayoutParams(0, -2, 1));
        // A non-clickable label lets taps reach the clickable row.
        titleView.setClickable(false);
        titleView.setTextColor(themeManager.getColor("key_rowTextBlack"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(typeface);

        switchView = new SwitchCompat(context);
        addView(switchView, -2, -2);
        switchView.setBackgroundColor(AppController.getColorRes(R.color.transparent));
        // Empty on and off texts leave the switch showing only its track and thumb.
        switchView.setTextOff("");
        switchView.setTextOn("");
        // Only the custom theme gets the tint; every other theme keeps the switch's default thumb
        // colours.
        if (themeManager.readThemeName().equals("custom")) {
            Drawable wrappedDrawable = DrawableCompat.wrap(switchView.getThumbDrawable());
            DrawableCompat.setTintList(wrappedDrawable, ColorStateList.valueOf(themeManager.getColor("key_tamosColor")));
        }

    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    /**
     * Also disables the switch, which would otherwise keep reacting to its own taps while the row
     * is disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        switchView.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setName(int resId) {
        titleView.setText(resId);
    }

    public RowPermissionItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowPermissionItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

}
