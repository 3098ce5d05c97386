/*
 * Builds a vertical pair: a floating action button centred above a single-line text label. Both
 * are created in initView, which every constructor calls, so the public button and label fields
 * are set before any setter runs. The setters then pass the icon, background tint, click listener
 * and text to those two child views.
 */
package tj.takom.salom.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;

public class PickerFloatingButton extends LinearLayout {
    public FloatingActionButton button;
    public TextView label;

    public PickerFloatingButton(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PickerFloatingButton(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public PickerFloatingButton(@NonNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView(context);
    }

    /**
     * Both views are added here in order, so the button sits above the label.
     */
    public void initView(Context context) {
        // -2 is WRAP_CONTENT for both sides, and these FrameLayout params apply until the parent
        // assigns its own.
        setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        // Gravity 1 centres the button horizontally inside the column.
        layoutParams.gravity = 1;
        FloatingActionButton floatingActionButton = new FloatingActionButton(context);
        this.button = floatingActionButton;
        addView(floatingActionButton, layoutParams);
        this.button.setClickable(true);
        this.button.setFocusable(true);
        // SRC_IN with white repaints every opaque pixel of the icon white, whatever colours the
        // drawable has.
        this.button.setColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
        this.button.setCompatElevation((float) AppController.scaleCeil(3.0f));
        // Size 0 selects the normal FAB size, and compat padding keeps room for the shadow on all
        // API levels.
        this.button.setSize(0);
        this.button.setUseCompatPadding(true);
        TextView textView = new TextView(context);
        this.label = textView;
        // -1 is MATCH_PARENT, so the label spans the column's width, which the button sets, and
        // long text is cut with an ellipsis.
        addView(textView, new LayoutParams(-1, -2));
        this.label.setSingleLine(true);
        this.label.setEllipsize(TextUtils.TruncateAt.END);
        this.label.setTextColor(ThemeManager.getInstance().getColor("key_textContenColor"));
        this.label.setGravity(17);
        // Unit 2 is scaled pixels, so the 14 follows the user's font scale; gravity 17 centres the
        // text both ways.
        this.label.setTextSize(2, 14.0f);
    }

    public void setBtnClickListener(OnClickListener onClickListener) {
        this.button.setOnClickListener(onClickListener);
    }

    /**
     * Wraps one colour in a ColorStateList so every button state gets the same background tint.
     */
    public void setColor(int i) {
        ColorStateList valueOf = ColorStateList.valueOf(i);
        if (Build.VERSION.SDK_INT >= 21) {
            ViewCompat.setBackgroundTintList(this.button, valueOf);
        } else {
            this.button.setBackgroundTintList(valueOf);
        }
    }

    public void setImage(int i) {
        this.button.setImageResource(i);
    }

    /**
     * Takes a string resource id, while the overload below takes literal text.
     */
    public void setName(int i) {
        this.label.setText(i);
    }

    public void setName(String str) {
        this.label.setText(str);
    }
}
