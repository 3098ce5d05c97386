/*
 * Builds a fixed-height row for a sticker pack: an icon at the start, a title and subtitle, then
 * an add button and a hidden delete icon at the end, above a thin divider. The FrameLayout stacks
 * the icon and the content column in the same space, and a left margin on the column keeps them
 * apart. No listeners are attached here; the public fields let the owner fill the texts, change
 * the icon and choose whether the add button or the delete icon shows.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowStickerPackItem extends FrameLayout {

    public AppCompatButton addButton;
    public View divider;
    public ImageView iconImage;
    public ImageView deleteIcon;
    public TextView subtitleText;
    public TextView titleText;

    public RowStickerPackItem(@NonNull Context context) {
        super(context);
        buildLayout(context);
    }

    public RowStickerPackItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowStickerPackItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        // The row height is fixed at scaleCeil(60f); the 55-unit icon and the content column are
        // laid out inside it.
        setLayoutParams(new FrameLayout.LayoutParams(-1, AppController.scaleCeil(60f)));
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        setClickable(true);
        setFocusable(true);

        Typeface robotoTypeface = ViewUtils.getRobotoTypeface();
        ThemeManager themeManager = ThemeManager.getInstance();

        // Icon image
        this.iconImage = new ImageView(context);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                AppController.scaleCeil(55f), AppController.scaleCeil(55f), Gravity.CENTER_VERTICAL);
        iconParams.setMargins(AppController.scaleCeil(10f), 0, 0, 0);
        addView(this.iconImage, iconParams);
        this.iconImage.setImageResource(R.drawable.ic_sticker);

        // Content layout
        LinearLayout contentLayout = new LinearLayout(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -1);
        // A left margin of 75 clears the icon, which ends at 10 + 55 = 65, leaving a gap of 10;
        // each value goes through scaleCeil separately.
        contentParams.setMargins(AppController.scaleCeil(75f), 0, 0, 0);
        addView(contentLayout, contentParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // Row content
        LinearLayout rowContent = new LinearLayout(context);
        // Height 0 with weight 1 gives this row everything above the divider, so the divider
        // always sits at the bottom edge.
        contentLayout.addView(rowContent, new LinearLayout.LayoutParams(-1, 0, 1f));
        rowContent.setOrientation(LinearLayout.HORIZONTAL);

        // Text layout
        LinearLayout textLayout = new LinearLayout(context);
        // Width 0 with weight 1 lets the text column fill the space left by the add button and the
        // delete icon.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, -2, 1f);
        textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        rowContent.addView(textLayout, textLayoutParams);
        textLayout.setOrientation(LinearLayout.VERTICAL);

        // Title
        this.titleText = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.setMargins(0, 0, 0, AppController.scaleCeil(2f));
        textLayout.addView(this.titleText, titleParams);
        this.titleText.setTextColor(themeManager.getColor("key_rowTextBlack"));
        this.titleText.setMaxLines(1);
        this.titleText.setSingleLine(true);
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        // Only the title is ellipsized; the subtitle is single-line with no ellipsize mode set
        // here.
        this.titleText.setEllipsize(TextUtils.TruncateAt.END);
        this.titleText.setTypeface(robotoTypeface);

        // Subtitle
        this.subtitleText = new TextView(context);
        textLayout.addView(this.subtitleText, -1, -2);
        this.subtitleText.setTextColor(themeManager.getColor("key_rowTextBlack"));
        this.subtitleText.setMaxLines(1);
        this.subtitleText.setSingleLine(true);
        this.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        this.subtitleText.setTypeface(robotoTypeface);

        // Add button
        this.addButton = new AppCompatButton(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        rowContent.addView(this.addButton, buttonParams);
        this.addButton.setTextColor(AppController.getColorRes(R.color.white));
        this.addButton.setText(R.string.add);

        // Delete icon
        this.deleteIcon = new ImageView(context);
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(-2, -2);
        deleteParams.gravity = Gravity.CENTER_VERTICAL;
        deleteParams.setMargins(0, 0, AppController.scaleCeil(10f), 0);
        rowContent.addView(this.deleteIcon, deleteParams);
        // The delete icon starts GONE, so a fresh row shows only the add button; the owner decides
        // when to show it and whether to hide the button.
        this.deleteIcon.setVisibility(GONE);
        this.deleteIcon.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        this.deleteIcon.setImageResource(R.drawable.ic_btn_delete);

        // Divider
        this.divider = new View(context);
        // The divider is one raw pixel high and, being inside the content column, starts after the
        // icon rather than at the row's edge.
        contentLayout.addView(this.divider, -1, 1);
        this.divider.setBackgroundColor(themeManager.getColor("key_deviderGrey"));
    }
}
