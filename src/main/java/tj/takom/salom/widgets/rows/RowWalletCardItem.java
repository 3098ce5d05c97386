/*
 * Builds a rounded, light-grey wallet row with an icon, a title with an optional right-aligned
 * detail, and a radio button. initViews, called by every constructor, puts the title and the
 * detail in an inner layout between the icon and the radio. It also gives the whole row a click
 * listener that checks the radio. Once initViews ends, iconView, titleView and checkButton point
 * at the same views as icon, text and radio.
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

public class RowWalletCardItem extends LinearLayout {

    public ImageView icon;
    public TextView detail;
    public ChatTextView text;
    public RadioButton radio;
    /** The same views under the names the wallet screens use. */
    public ImageView iconView;
    public ChatTextView titleView;
    public RadioButton checkButton;

    public RowWalletCardItem(Context context) {
        super(context);
        initViews(context);
    }

    public RowWalletCardItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowWalletCardItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The row's click handler only sets the radio to checked. Nothing here unchecks it, and the
     * radio is not placed in a RadioGroup.
     */
    private void checkRadio(View v) {
        radio.setChecked(true);
    }

    public void initViews(Context context) {
        ThemeManager tm = ThemeManager.getInstance();
        setBackground(ViewUtils.createRoundedRectDrawable(tm.getColor("key_lightGrey"),
                AppController.scaleCeil(10)));
        int padding = AppController.scaleCeil(10);
        int smallPad = AppController.scaleCeil(5);

        Typeface typeface = ViewUtils.getRobotoTypeface();

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setPadding(smallPad,smallPad,smallPad,smallPad);
        addView(contentLayout, ViewUtils.createWrapHeightLinear());
        // The selectable background goes on the inner layout, while the outer row takes the clicks
        // and keeps the rounded grey background.
        contentLayout.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        setClickable(true);
        setFocusable(true);

        icon = new ImageView(context);
        LayoutParams params = ViewUtils.createLinearParams(25, 25);
        params.leftMargin = smallPad;
        contentLayout.addView(icon, params);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        // Wrap content plus weight 1 gives leftover width to the inner layout, which keeps the
        // radio at the right edge.
        contentLayout.addView(layout, new LayoutParams(-2, -2, 1));

        text = new ChatTextView(context);
        params = ViewUtils.createLinearParamsWeight(0, -2, 1);
        params.setMargins(padding, 0, 0, 0);
        layout.addView(text, params);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setTextColor(tm.getColor("key_rowTextBlack"));
        text.setTypeface(typeface);
        text.setGravity(Gravity.CENTER_VERTICAL);

        layout.addView(detail = new TextView(context), -2, -2);
        detail.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        detail.setPadding(0, 0, AppController.scaleCeil(10), 0);
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        detail.setTextColor(tm.getColor("key_textContenColor"));
        detail.setTypeface(typeface);
        // The detail starts GONE, so the title fills the inner layout until a caller shows it;
        // because it is added after the title, it sits to the title's right.
        detail.setVisibility(GONE);

        contentLayout.addView(radio = new RadioButton(context), ViewUtils.createWrapContentLinearParams());
        // Only the row gets this listener; a direct tap on the RadioButton is handled by the
        // button itself.
        setOnClickListener(this::checkRadio);
        iconView = icon; titleView = text; checkButton = radio;
    }
}
