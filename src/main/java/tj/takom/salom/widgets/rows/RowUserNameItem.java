/*
 * Builds a clickable user row with an avatar, a single-line name and a grey single-line subtitle
 * side by side, centred vertically. Each constructor calls initViews, which styles the row and
 * then adds the three children from left to right. Callers set the avatar image and the texts
 * through the public fields afterwards.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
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

public class RowUserNameItem extends LinearLayout {

    public AvatarImageView avatar;
    public TextView name;
    public TextView subtitle;

    public RowUserNameItem(Context context) {
        super(context);
        initViews(context);
    }

    public RowUserNameItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowUserNameItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        ThemeManager tm = ThemeManager.getInstance();
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        setMinimumHeight(AppController.scaleCeil(40));
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        setPadding(AppController.scaleCeil(10), AppController.scaleCeil(5), AppController.scaleCeil(10), AppController.scaleCeil(5));

        avatar = new AvatarImageView(context);
        // Width and height pass through AppController.scaleCeil, so the avatar size is in the same
        // scaled units as the paddings.
        addView(avatar, AppController.scaleCeil(30), AppController.scaleCeil(30));
        // The avatar is not clickable, so a tap on it falls through to the row's own click
        // handling.
        avatar.setClickable(false);
        avatar.setImageResource(R.drawable.ic_avatar);

        // The name wraps its content, so a short name leaves the subtitle right beside it rather
        // than at a fixed column.
        addView(name = new ChatTextView(context), ViewUtils.createWrapContentLinearParams());
        name.setLines(1);
        name.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);
        name.setMaxLines(1);
        name.setSingleLine(true);
        name.setTextColor(tm.getColor("key_rowTextBlack"));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Only the subtitle has weight 1, so it takes whatever width the avatar and the name
        // leave.
        addView(subtitle = new ChatTextView(context), new LayoutParams(-2, -2, 1));
        subtitle.setLines(1);
        subtitle.setPadding(AppController.scaleCeil(5), 0, AppController.scaleCeil(5), 0);
        subtitle.setMaxLines(1);
        subtitle.setSingleLine(true);
        subtitle.setTextColor(tm.getColor("key_greyColor"));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }
}
