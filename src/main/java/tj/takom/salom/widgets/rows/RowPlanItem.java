/*
 * Builds, in code, a card that shows a plan: an avatar, title and subtitle beside a pay button,
 * then a collapsed details block with a minimum count, a validity text and an auto-renew switch,
 * then a tappable row that expands or collapses that block. Each constructor calls buildLayout,
 * which creates every child view, and the public fields hand the data-bearing views to whoever
 * fills them. The details block's own visibility is the only expand state; the click listener on
 * the more-info row reads it and flips it together with the label text and the arrow icon.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.AvatarImageView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowPlanItem extends CardView {

    /**
     * Views exposed for the owner to fill; payButton and autoRenewSwitch get no listener in this
     * class, so their behaviour is whatever the holder of these fields attaches.
     */
    public AvatarImageView avatar;
    public TextView title;
    public TextView subtitle;
    public TextView minCount;
    public TextView validity;
    public AppCompatButton payButton;
    public SwitchCompat autoRenewSwitch;
    public LinearLayout moreInfoRow;
    public ImageView arrowIcon;
    /**
     * moreInfoText and arrowIcon are rewritten by the click listener on every tap, so text or
     * images set on them from outside are replaced on the next toggle.
     */
    public TextView moreInfoText;

    public RowPlanItem(Context context) {
        super(context);
        buildLayout(context);
    }

    public RowPlanItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowPlanItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    /**
     * Static accessors used by the anonymous click listener; they return the fields as they are at
     * click time, which is after buildLayout has assigned them.
     */
    public static TextView getMoreInfoText(RowPlanItem item) {
        return item.moreInfoText;
    }

    public static ImageView getArrowIcon(RowPlanItem item) {
        return item.arrowIcon;
    }

    /**
     * Runs once from each constructor; calling it again would append a second full set of children
     * to the card, because every step uses addView.
     */
    public void buildLayout(Context context) {
        Typeface robotoTypeface = ViewUtils.getRobotoTypeface();
        ThemeManager themeManager = ThemeManager.getInstance();

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height from content, with the
        // same scaled margin on all four sides.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        // This one value is reused for the card margins, the header's side padding, the detail
        // rows' vertical padding and the more-info row's padding.
        int margin = AppController.scaleCeil(5f);
        layoutParams.setMargins(margin, margin, margin, margin);
        setLayoutParams(layoutParams);
        setCardBackgroundColor(themeManager.getColor("key_blockView"));
        setCardElevation(AppController.scaleCeil(1f));
        // setRadius takes pixels, and this value is not passed through scaleCeil, unlike the
        // elevation just above.
        setRadius(2f);

        LinearLayout layoutMain = new LinearLayout(context);
        addView(layoutMain, -1, -2);
        layoutMain.setOrientation(LinearLayout.VERTICAL);

        LinearLayout layoutHeader = new LinearLayout(context);
        layoutMain.addView(layoutHeader, -1, -2);
        layoutHeader.setOrientation(LinearLayout.HORIZONTAL);
        layoutHeader.setPadding(margin, AppController.scaleCeil(10f),
                margin, AppController.scaleCeil(10f));

        this.avatar = new AvatarImageView(context);
        layoutHeader.addView(this.avatar,
                AppController.scaleCeil(50f), AppController.scaleCeil(50f));

        LinearLayout textLayout = new LinearLayout(context);
        // Weight 1 gives the text column the width left between the 50-unit avatar and the pay
        // button.
        LinearLayout.LayoutParams textLayoutParams =
                new LinearLayout.LayoutParams(-1, -2, 1f);
        textLayoutParams.setMargins(AppController.scaleCeil(10f), 0,
                AppController.scaleCeil(5f), 0);
        layoutHeader.addView(textLayout, textLayoutParams);
        textLayout.setOrientation(LinearLayout.VERTICAL);

        this.title = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.setMargins(0, 0, 0, AppController.scaleCeil(5f));
        textLayout.addView(this.title, titleParams);
        this.title.setTextColor(themeManager.getColor("key_rowTextBlack"));
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        this.title.setTypeface(robotoTypeface);

        this.subtitle = new TextView(context);
        textLayout.addView(this.subtitle, -1, -2);
        this.subtitle.setTextColor(AppController.getColorRes(R.color.blue));
        this.subtitle.setMaxLines(1);
        this.subtitle.setSingleLine(true);
        this.subtitle.setTypeface(robotoTypeface);

        // Pay button
        this.payButton = new AppCompatButton(context);
        // The button's height is fixed at scaleCeil(42f) while its width follows its text.
        layoutHeader.addView(this.payButton,
                new LinearLayout.LayoutParams(-2, AppController.scaleCeil(42f)));
        this.payButton.setTypeface(robotoTypeface, Typeface.BOLD);
        this.payButton.setGravity(Gravity.CENTER);
        this.payButton.setText(R.string.pay);
        this.payButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        this.payButton.setTextColor(AppController.getColorRes(R.color.white_color));
        // The background is a state drawable built from three theme colours; setAllCaps(false)
        // keeps the pay string in its own case.
        this.payButton.setBackground(ViewUtils.createButtonStateDrawable(
                themeManager.getColor("key_tamosColor"), themeManager.getColor("key_colorPrimaryLight"), themeManager.getColor("key_whiteColor")));
        this.payButton.setAllCaps(false);

        // Details section (initially hidden)
        LinearLayout detailsLayout = new LinearLayout(context);
        layoutMain.addView(detailsLayout, -1, -2);
        detailsLayout.setOrientation(LinearLayout.VERTICAL);
        detailsLayout.setPadding(AppController.scaleCeil(10f), margin,
                AppController.scaleCeil(10f), margin);
        // Starts GONE so the card opens collapsed, matching the more_info label and down arrow set
        // at the end of this method.
        detailsLayout.setVisibility(View.GONE);

        // Min count row
        LinearLayout minCountRow = new LinearLayout(context);
        detailsLayout.addView(minCountRow, -1, -2);
        minCountRow.setOrientation(LinearLayout.HORIZONTAL);
        minCountRow.setPadding(0, margin, 0, margin);

        TextView minCountLabel = new TextView(context);
        minCountRow.addView(minCountLabel, -2, -2);
        minCountLabel.setTextColor(themeManager.getColor("key_textSecondaryColor"));
        minCountLabel.setText(R.string.min_count);
        minCountLabel.setTypeface(robotoTypeface);

        this.minCount = new TextView(context);
        // Weight 1 makes the value fill the rest of the row, and END gravity puts its text at the
        // far edge opposite the label.
        minCountRow.addView(this.minCount, new LinearLayout.LayoutParams(-2, -2, 1f));
        this.minCount.setTextColor(AppController.getColorRes(R.color.red_color));
        this.minCount.setGravity(Gravity.END);
        this.minCount.setTypeface(robotoTypeface);

        View divider1 = new View(context);
        // Height 1 is one raw pixel, not scaled; the bottom divider further down uses
        // scaleCeil(1f) instead.
        detailsLayout.addView(divider1, -1, 1);
        divider1.setBackgroundColor(themeManager.getColor("key_deviderGrey"));

        // Validity row
        LinearLayout validityRow = new LinearLayout(context);
        detailsLayout.addView(validityRow, -1, -2);
        validityRow.setOrientation(LinearLayout.HORIZONTAL);
        validityRow.setPadding(0, margin, 0, margin);

        TextView validityLabel = new TextView(context);
        validityRow.addView(validityLabel, -2, -2);
        validityLabel.setTextColor(themeManager.getColor("key_textSecondaryColor"));
        validityLabel.setText(R.string.validity);
        validityLabel.setTypeface(robotoTypeface);

        this.validity = new TextView(context);
        validityRow.addView(this.validity, new LinearLayout.LayoutParams(-2, -2, 1f));
        this.validity.setTextColor(themeManager.getColor("key_textSecondaryColor"));
        this.validity.setGravity(Gravity.END);
        this.validity.setTypeface(robotoTypeface);

        // Divider
        View divider2 = new View(context);
        detailsLayout.addView(divider2, -1, 1);
        divider2.setBackgroundColor(themeManager.getColor("key_deviderGrey"));

        // Auto-renew row
        LinearLayout autoRenewRow = new LinearLayout(context);
        detailsLayout.addView(autoRenewRow, -1, -2);
        autoRenewRow.setOrientation(LinearLayout.HORIZONTAL);
        autoRenewRow.setPadding(0, margin, 0, margin);
        autoRenewRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView autoRenewLabel = new TextView(context);
        // Here the label carries the weight, so the switch keeps its own width and sits at the end
        // of the row.
        autoRenewRow.addView(autoRenewLabel, new LinearLayout.LayoutParams(-2, -2, 1f));
        autoRenewLabel.setTextColor(themeManager.getColor("key_textSecondaryColor"));
        autoRenewLabel.setText(R.string.auto_renew);
        autoRenewLabel.setTypeface(robotoTypeface);

        this.autoRenewSwitch = new SwitchCompat(context);
        autoRenewRow.addView(this.autoRenewSwitch, -2, -2);
        // Tint switch thumb
        android.graphics.drawable.Drawable thumb = DrawableCompat.wrap(this.autoRenewSwitch.getThumbDrawable());
        DrawableCompat.setTintList(thumb, ColorStateList.valueOf(themeManager.getColor("key_tamosColor")));
        this.autoRenewSwitch.setThumbDrawable(thumb);
        // Empty on and off texts keep the switch from showing text labels.
        this.autoRenewSwitch.setTextOff("");
        this.autoRenewSwitch.setTextOn("");

        // Bottom divider
        View divider3 = new View(context);
        // This divider sits outside the details block, so it stays visible while the block is
        // collapsed.
        layoutMain.addView(divider3, -1, AppController.scaleCeil(1f));
        divider3.setBackgroundColor(themeManager.getColor("key_deviderGrey"));

        // More info/Hide row
        this.moreInfoRow = new LinearLayout(context);
        layoutMain.addView(this.moreInfoRow, -1, -2);
        this.moreInfoRow.setOrientation(LinearLayout.HORIZONTAL);
        this.moreInfoRow.setGravity(Gravity.CENTER_HORIZONTAL);
        this.moreInfoRow.setPadding(margin, margin, margin, margin);
        this.moreInfoRow.setClickable(true);
        this.moreInfoRow.setFocusable(true);
        // Clickable, focusable and given a selectable background so taps show feedback and reach
        // the listener below.
        this.moreInfoRow.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));

        // detailsLayout is a local captured here and has no field, so the only way this class
        // offers to expand or collapse is a click on moreInfoRow.
        this.moreInfoRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GONE means collapsed: expand, show the hide label and the up arrow; any other
                // visibility collapses and restores more_info and the down arrow. The first tap
                // finds the GONE set in buildLayout and expands; the second tap collapses.
                if (detailsLayout.getVisibility() == View.GONE) {
                    detailsLayout.setVisibility(View.VISIBLE);
                    RowPlanItem.getMoreInfoText(RowPlanItem.this).setText(R.string.hide);
                    RowPlanItem.getArrowIcon(RowPlanItem.this).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                } else {
                    detailsLayout.setVisibility(View.GONE);
                    RowPlanItem.getMoreInfoText(RowPlanItem.this).setText(R.string.more_info);
                    RowPlanItem.getArrowIcon(RowPlanItem.this).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                }
            }
        });

        // moreInfoText and arrowIcon are created after the listener is attached; that order works
        // because no click can arrive before buildLayout returns.
        this.moreInfoText = new TextView(context);
        this.moreInfoRow.addView(this.moreInfoText, -2, -2);
        this.moreInfoText.setText(R.string.more_info);
        this.moreInfoText.setTextColor(themeManager.getColor("key_rowTextBlack"));
        this.moreInfoText.setTypeface(robotoTypeface);

        this.arrowIcon = new ImageView(context);
        this.moreInfoRow.addView(this.arrowIcon,
                AppController.scaleCeil(20f), AppController.scaleCeil(20f));
        // The SRC_IN filter stays on the view, so both arrow drawables the listener swaps in are
        // recoloured to the row text colour.
        this.arrowIcon.setColorFilter(themeManager.getColor("key_rowTextBlack"), PorterDuff.Mode.SRC_IN);
        this.arrowIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
    }
}
