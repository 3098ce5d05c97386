/*
 * Builds a settings row in one of two shapes fixed at construction: with a switch, a title over an
 * initially hidden sub text plus a SwitchCompat at the end; without one, a title and a single-line
 * sub text side by side. The withSwitch flag picks the shape in buildLayout and then guards every
 * switch method, since switchView is only created in the switch shape. Only the boolean
 * constructor can set the flag; the two attribute constructors keep the default false and build
 * the plain shape.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowSettingsItem extends LinearLayout {
    public TextView titleText;
    public SwitchCompat switchView;
    public TextView subText;
    /**
     * Read by buildLayout, so it has to hold its final value before buildLayout runs.
     */
    public boolean withSwitch = false;

    public RowSettingsItem(Context context, boolean z) {
        super(context);
        // Field initializers run right after super(), so this assignment is not overwritten and
        // buildLayout sees the value passed in.
        this.withSwitch = z;
        buildLayout(context);
    }

    public RowSettingsItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowSettingsItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        int margin = AppController.scaleCeil(10f);
        setPadding(margin, margin, margin, margin);

        Typeface robotoTypeface = ViewUtils.getRobotoTypeface();
        ThemeManager themeManager = ThemeManager.getInstance();

        if (this.withSwitch) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(VERTICAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // Width 0 with weight 1 lets the text column take all the width the switch leaves.
            addView(layout, new LayoutParams(0, -2, 1f));
            this.titleText = new TextView(context);
            layout.addView(this.titleText, -2, -2);
            // Title and sub text are not clickable, so taps on them fall through to the row's own
            // click handling.
            this.titleText.setClickable(false);
            this.titleText.setTextColor(themeManager.getColor("key_rowTextBlack"));
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
            this.titleText.setTypeface(robotoTypeface);
            this.subText = new TextView(context);
            layout.addView(this.subText, -2, -2);
            this.subText.setClickable(false);
            this.subText.setTextColor(themeManager.getColor("key_textSecondaryColor"));
            this.subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            // In the switch shape the sub text starts GONE; showSubText(true) reveals it.
            this.subText.setVisibility(GONE);
            this.subText.setTypeface(robotoTypeface);
            this.switchView = new SwitchCompat(context);
            addView(this.switchView, -2, -2);
            this.switchView.setBackgroundColor(AppController.getColorRes(R.color.transparent));
            this.switchView.setTextOff("");
            this.switchView.setTextOn("");
            // The thumb tint uses a two-entry state list: the first colour applies when the
            // thumb's state matches that state set, otherwise the empty set matches every state
            // and gives grey. The tint goes on the drawable the switch already holds, not on a
            // wrapped copy.
            DrawableCompat.setTintList(this.switchView.getThumbDrawable(), new ColorStateList(new int[][]{new int[]{16842912}, new int[0]}, new int[]{themeManager.getColor("key_tamosColor"), themeManager.getColor("key_greyColor")}));
        } else {
            this.titleText = new TextView(context);
            // Title and sub text each get width 0 and weight 1, so they split the row width
            // evenly.
            addView(this.titleText, new LayoutParams(0, -2, 1f));
            this.titleText.setClickable(false);
            this.titleText.setTextColor(themeManager.getColor("key_rowTextBlack"));
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
            this.titleText.setTypeface(robotoTypeface);
            this.subText = new TextView(context);
            addView(this.subText, new LayoutParams(0, -2, 1f));
            this.subText.setClickable(false);
            this.subText.setTextColor(themeManager.getColor("key_tamosColor"));
            this.subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            // Preset to the defaultt string until a caller sets its own text.
            this.subText.setText(R.string.defaultt);
            // One line, ellipsized at the end and aligned to the far edge, so a long value is cut
            // short instead of growing the row.
            this.subText.setSingleLine(true);
            this.subText.setEllipsize(TextUtils.TruncateAt.END);
            this.subText.setGravity(Gravity.END);
            this.subText.setMaxLines(1);
            this.subText.setTypeface(robotoTypeface);
        }
    }

    /**
     * Only ever makes the sub text visible; false leaves it as it is, so nothing here hides it
     * again.
     */
    public void showSubText(boolean z) {
        if (z)
            this.subText.setVisibility(View.VISIBLE);
    }

    /**
     * These switch methods do nothing in the plain shape, where switchView is null.
     */
    public void toggleSwitch() {
        if (this.withSwitch)
            this.switchView.toggle();
    }

    public void setChecked(boolean z) {
        if (this.withSwitch)
            this.switchView.setChecked(z);
    }

    public void setName(int i) {
        this.titleText.setText(i);
    }

    /**
     * Without a switch the listener is dropped and never called.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        if (this.withSwitch)
            this.switchView.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Works in both shapes, since subText exists in each.
     */
    public void setSubText(int i) {
        this.subText.setText(i);
    }

    public void setSubText(String text) {
        this.subText.setText(text);
    }
}
