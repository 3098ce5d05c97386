/*
 * Builds a selectable account row: an icon, a name and value pair, and a radio button at the end.
 * A listener set in initViews checks the radio button when the row is tapped anywhere. Nothing
 * here unchecks it, so keeping a single row selected within a group is left to the caller. The
 * setters load either a resource id or a string into the name or value view.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowPaymentAccount extends LinearLayout {

    public ChatTextView nameView;
    public TextView valueView;
    public ImageView imageView;
    public RadioButton radioButton;

    public RowPaymentAccount(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Ignores the tapped view and only checks the button; a button that is already checked stays
     * checked.
     */
    private void selectAccount(View view) {
        radioButton.setChecked(true);
    }

    public void initViews(Context context) {

        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        // Any later call to setOnClickListener on this row replaces this listener, and a tap would
        // then no longer check the radio button.
        setOnClickListener(this::selectAccount);

        Typeface typeface = ViewUtils.getRobotoTypeface();
        ThemeManager themeManager = ThemeManager.getInstance();
        int pad = AppController.scaleCeil(10);

        imageView = new ImageView(context);
        LinearLayout.LayoutParams params =
                ViewUtils.createLinearParams(30, 30);
        params.setMargins(pad, 0, 0, 0);
        addView(imageView, params);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(HORIZONTAL);

        // Width -2 with weight 1: the container wraps its content, then grows into the space left
        // before the radio button.
        addView(container, new LayoutParams(-2, -2, 1));

        nameView = new ChatTextView(context);
        LinearLayout.LayoutParams layoutParams = ViewUtils.createLinearParamsWeight(0, -2, 1);
        layoutParams.setMargins(pad, 0, 0, 0);
        container.addView(nameView, layoutParams);
        // The emoji size is the scaled spacing value doubled, which ties it to the same unit as
        // the row's margins.
        nameView.setEmojiSize(pad * 2);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        nameView.setTextColor(themeManager.getColor("key_rowTextBlack"));
        nameView.setTypeface(typeface);
        // The minimum height keeps the row at least 50 scaled units tall, even for a short
        // single-line name.
        nameView.setMinHeight(AppController.scaleCeil(50));
        nameView.setGravity(Gravity.CENTER_VERTICAL);

        valueView = new TextView(context);
        container.addView(valueView, new LayoutParams(-2, -2));
        // The value is right-aligned beside the name, and its right padding separates it from the
        // radio button.
        valueView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        valueView.setPadding(0, 0, AppController.scaleCeil(10), 0);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        valueView.setTextColor(themeManager.getColor("key_textContenColor"));
        valueView.setTypeface(typeface);

        radioButton = new RadioButton(context);
        LinearLayout.LayoutParams params1 = ViewUtils.createWrapContentLinearParams();
        params1.setMargins(0, 0, AppController.scaleCeil(10), 0);
        addView(radioButton, params1);

    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setName(int resId) {
        nameView.setText(resId);
    }

    /**
     * setText writes the value view, not the name; use setName for the label.
     */
    public void setText(int resId) {
        valueView.setText(resId);
    }

    public void setName(String text) {
        nameView.setText(text);
    }

    public void setText(String text) {
        valueView.setText(text);
    }

    public RowPaymentAccount(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowPaymentAccount(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

}
