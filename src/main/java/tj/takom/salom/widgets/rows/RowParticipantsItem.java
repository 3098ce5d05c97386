/*
 * Builds a selectable list row laid out left to right: a check box, a fixed-size avatar image, and
 * a text column with a bold title over a grey subtitle. Every constructor calls initViews, which
 * creates all the children and colours them from ThemeManager. The children are exposed through
 * public fields, so callers set the text, image and checked state directly. The row keeps no data
 * of its own.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.CheckBox;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowParticipantsItem extends LinearLayout {

    public CheckBox checkBox;
    public TextView subtitleView;
    public TextView titleView;
    public ImageView avatarView;


    public RowParticipantsItem(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Adds a new set of children each time it runs, so it must run only once per instance. The
     * constructors already call it; calling it again would stack a second check box, avatar and
     * text column after the first.
     */
    public void initViews(Context context) {

        int pad = AppController.scaleCeil(10);
        int padH = AppController.scaleCeil(5);
        ThemeManager themeManager = ThemeManager.getInstance();

        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans its parent's width and is
        // as tall as its tallest child plus the vertical padding.
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setPadding(pad, padH, pad, padH);

        checkBox = new CheckBox(context , R.drawable.round_check2);
        LinearLayout.LayoutParams params = ViewUtils.createLinearParams(25, 25);
        // The margins reuse the two scaled padding values: the small gap goes before the box and
        // the larger one between the box and the avatar.
        params.setMargins(padH, 0, pad, 0);
        addView(checkBox, params);

        checkBox.setSize(25);
        checkBox.setHasBorder(true);
        checkBox.setCheckOffset(AppController.scaleCeil(1));
        checkBox.setDrawBackground(true);
        checkBox.setVisibility(VISIBLE);

        // The first colour follows the active theme key; the second is fixed white whatever the
        // theme.
        checkBox.setColor(themeManager.getColor("key_tamosColor"), Color.WHITE);

        avatarView = new ImageView(context);
        addView(avatarView,
                AppController.scaleCeil(40),
                AppController.scaleCeil(40)
        );
        // Keeps the image from consuming taps, so they reach the clickable row and its selectable
        // background.
        avatarView.setClickable(false);
        avatarView.setImageResource(R.drawable.ic_avatar);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(padH, 0, pad, 0);
        addView(linearLayout, ViewUtils.createLinearParamsWeight(0, -2, 1));

        titleView = new ChatTextView(context);
        linearLayout.addView(titleView, ViewUtils.createWrapHeightLinear());
        titleView.setSingleLine(true);
        // Single line with an end ellipsis stops a long title from growing the row's height; the
        // subtitle below follows the same rule.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        titleView.setTextColor(themeManager.getColor("key_rowTextBlack"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        subtitleView = new ChatTextView(context);
        linearLayout.addView(subtitleView, ViewUtils.createWrapHeightLinear());
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTypeface(ViewUtils.getRobotoTypeface());
        subtitleView.setTextColor(themeManager.getColor("key_greyColor"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

    }

    public RowParticipantsItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowParticipantsItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

}
