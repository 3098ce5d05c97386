/*
 * Builds a clickable row for one user's reaction, with an avatar on the left, a column holding a
 * bold title above a hidden hint, and an emoji text view on the right. initViews, called by every
 * constructor, creates these in that order. Callers fill the title and the emoji and may show the
 * hint, whose text is set here from a string resource.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.AvatarImageView;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowUserReactionItem extends LinearLayout {

    public AvatarImageView avatar;
    public TextView hint;
    public ChatTextView title;
    public ChatTextView emoji;

    public RowUserReactionItem(Context context) {
        super(context);
        initViews(context);
    }

    public RowUserReactionItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowUserReactionItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        setMinimumHeight(AppController.scaleCeil(40));
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        setPadding(AppController.scaleCeil(10), AppController.scaleCeil(5), AppController.scaleCeil(10), AppController.scaleCeil(5));

        avatar = new AvatarImageView(context);
        addView(avatar, AppController.scaleCeil(35), AppController.scaleCeil(35));
        avatar.setClickable(false);
        avatar.setImageResource(R.drawable.ic_avatar);

        // The inner vertical column takes the width between the avatar and the emoji through zero
        // width and weight 1, so the emoji keeps its wrapped width at the right edge.
        LinearLayout content = new LinearLayout(context);
        addView(content, ViewUtils.createLinearParamsWeight(0, -2, 1));
        content.setOrientation(VERTICAL);
        content.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);

        content.addView(title = new ChatTextView(context), ViewUtils.createWrapHeightLinear());
        title.setMaxLines(1);
        title.setSingleLine(true);
        title.setTextColor(ThemeManager.getInstance().getColor("key_rowTextBlack"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);

        content.addView(hint = new ChatTextView(context), ViewUtils.createWrapHeightLinear());
        hint.setMaxLines(1);
        hint.setText(R.string.touch_to_delete);
        // GONE rather than INVISIBLE means the hidden hint takes no height, so the title alone
        // sets the column's height until a caller shows the hint.
        hint.setVisibility(GONE);
        hint.setSingleLine(true);
        hint.setTextColor(ThemeManager.getInstance().getColor("key_greyColor"));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hint.setTypeface(ViewUtils.getRobotoTypeface());

        addView(emoji = new ChatTextView(context), ViewUtils.createWrapContentLinearParams());
        emoji.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);
        // The emoji size goes through the same scaleCeil scaling as the paddings; the emoji text
        // itself is left for the caller to set.
        emoji.setEmojiSize(AppController.scaleCeil(25));
    }
}
