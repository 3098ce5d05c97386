/*
 * A contact list row with three parts: a fixed-width letter column, an avatar frame with overlay
 * badges, and a text block with the name on one line and a subtitle below it. Each constructor
 * calls buildLayout, which builds the tree once and exposes the child views as public fields for a
 * caller to fill. The avatar frame stacks the avatar, a selection CheckBox and a status icon.
 * Clipping is turned off on the frame and its parent so the two badges can overhang the avatar's
 * edges. setFirstName and setLastName show the two parts of a name side by side.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.widgets.AvatarImageView;
import tj.takom.salom.widgets.CheckBox;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

import static tj.takom.salom.app.AppController.scaleCeil;
import static unnamed.ViewUtils.getRobotoTypeface;
import static unnamed.ViewUtils.getSelectableItemBackground;

public class RowContactItem extends LinearLayout {
    public TextView initial, firstName, lastName, subtitle;
    public LinearLayout avatarRow;
    public ImageView hiddenIcon;
    public AvatarImageView avatar;
    public CheckBox checkBox;
    public FrameLayout avatarFrame;

    public RowContactItem(Context context) {
        super(context);
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        ThemeManager themeManager = ThemeManager.getInstance();

        setBackgroundResource(getSelectableItemBackground(context));
        setMinimumHeight(scaleCeil(70));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setClickable(true);
        // Only left padding is set; on the right the text views' own right padding gives the gap.
        setPadding(scaleCeil(20),0,0,0);

        initial = new TextView(context);
        // The letter column has a fixed width and full row height, so avatars line up across rows
        // whatever the letter is.
        addView(initial, new LinearLayout.LayoutParams(scaleCeil(46), LayoutParams.MATCH_PARENT));
        initial.setGravity(Gravity.CENTER_VERTICAL);
        initial.setTextColor(themeManager.getColor("key_tamosColor"));
        initial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        initial.setTypeface(getRobotoTypeface(), Typeface.BOLD);

        avatarRow = new LinearLayout(context);
        // Zero width with weight 1 gives this row all the width left after the padding and the
        // letter column.
        addView(avatarRow, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        avatarRow.setGravity(Gravity.CENTER_VERTICAL);
        avatarRow.setOrientation(HORIZONTAL);
        // Turning clipping off here as well as on avatarFrame lets badges that overflow the frame
        // also draw past this row's bounds.
        avatarRow.setClipChildren(false);

        avatarFrame = new FrameLayout(context);
        int s = scaleCeil(48);
        avatarRow.addView(avatarFrame, s,s);

        avatar = new AvatarImageView(context);
        avatarFrame.addView(avatar, s,s);
        avatar.setImageResource(R.drawable.ic_avatar);

        checkBox = new CheckBox(context, R.drawable.round_check2);
        FrameLayout.LayoutParams checkBoxParams = ViewUtils.createFrameParamsScaledGravity(22, 22, Gravity.START | Gravity.TOP);
        // The top margin of -11 lifts the checkbox above the frame's top edge, and clipChildren
        // false on the frame keeps that overhang visible.
        checkBoxParams.setMargins(0,-11,0,0);
        avatarFrame.setClipChildren(false);
        avatarFrame.addView(checkBox, checkBoxParams);
        checkBox.setHasBorder(true);
        checkBox.setCheckOffset(scaleCeil(1));
        checkBox.setDrawBackground(true);
        checkBox.setColor(themeManager.getColor("key_tamosColor"), -1);
        // The checkbox starts INVISIBLE, so it keeps its place in the layout until a caller shows
        // it.
        checkBox.setVisibility(INVISIBLE);

        // size18dp is used both as a negative margin and as padding, so the status icon sticks out
        // past the avatar's bottom-right corner by that amount and its glyph sits inset by the
        // same amount inside the oval.
        int size18dp = scaleCeil(2);
        hiddenIcon = new ImageView(context);
        FrameLayout.LayoutParams frameParams = ViewUtils.createFrameParamsScaledGravity(18, 18, Gravity.BOTTOM | Gravity.END);
        frameParams.setMargins(0,0,-size18dp, -size18dp);
        avatarFrame.addView(hiddenIcon, frameParams);
        hiddenIcon.setPadding(size18dp, size18dp, size18dp, size18dp);
        // The icon starts GONE and takes no space until a caller makes it visible.
        hiddenIcon.setVisibility(View.GONE);
        hiddenIcon.setImageResource(R.drawable.ic_invisible);
        hiddenIcon.setBackground(ViewUtils.createOvalDrawable(themeManager.getColor("key_statusBg")));

        LinearLayout textRow = new LinearLayout(context);
        LayoutParams params = ViewUtils.createWrapHeightLinear();
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(scaleCeil(14),0,0,0);
        avatarRow.addView(textRow, params);
        textRow.setOrientation(VERTICAL);

        LinearLayout nameLayout = new LinearLayout(context);
        textRow.addView(nameLayout, ViewUtils.createWrapContentLinearParams());
        nameLayout.setPadding(0, 0, 0, scaleCeil(2));
        nameLayout.setOrientation(HORIZONTAL);
        nameLayout.setGravity(Gravity.CENTER_VERTICAL);

        firstName = new TextView(context);
        nameLayout.addView(firstName, ViewUtils.createInlineLinearParams());
        firstName.setLines(1);
        firstName.setMaxLines(1);
        firstName.setSingleLine(true);
        firstName.setTypeface(getRobotoTypeface());
        firstName.setTextColor(themeManager.getColor("key_rowTextBlack"));
        firstName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        lastName = new TextView(context);
        LayoutParams layoutParams = ViewUtils.createWrapHeightLinear();
        // Weight 1 on lastName sends any leftover width in nameLayout to it rather than to
        // firstName.
        layoutParams.weight = 1;
        nameLayout.addView(lastName, layoutParams);
        lastName.setLines(1);
        lastName.setMaxLines(1);
        lastName.setPadding(0,0,scaleCeil(5),0);
        lastName.setSingleLine(true);
        lastName.setTypeface(getRobotoTypeface(), Typeface.BOLD);
        lastName.setTextColor(themeManager.getColor("key_rowTextBlack"));
        lastName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        subtitle = new TextView(context);
        LayoutParams layoutParams1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textRow.addView(subtitle, layoutParams1);
        subtitle.setLines(1);
        subtitle.setMaxLines(1);
        subtitle.setPadding(0,scaleCeil(2),scaleCeil(5),0);
        subtitle.setSingleLine(true);
        subtitle.setTypeface(getRobotoTypeface());
        // Only the subtitle is set to ellipsize at the end; the two name views are single-line
        // with no ellipsize setting.
        subtitle.setEllipsize(TextUtils.TruncateAt.END);
        subtitle.setTextColor(themeManager.getColor("key_textSecondaryColor"));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
    public void setFirstName(String name){
        // A null name gives empty text. Otherwise a trailing space is added, so firstName "A" and
        // lastName "B" read "A B" without lastName holding a separator.
        firstName.setText(name != null ? name + " " : "");
    }

    public void setLastName(String name) {
        // The value goes straight to TextView.setText, which shows null as empty text.
        lastName.setText(name);
    }

    public RowContactItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowContactItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

}
