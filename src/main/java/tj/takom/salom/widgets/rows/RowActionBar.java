/*
 * A 56-unit-high clickable action-bar header row: a square avatar frame holding an optional
 * bottom-end badge, followed by a text column that fills the remaining width. The text column
 * holds a one-line title, inside its own horizontal row, and a marquee subtitle that starts
 * hidden. All views are built in initViews from every constructor, and callers fill and toggle the
 * public fields.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.AvatarImageView;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowActionBar extends LinearLayout {

	public AvatarImageView avatarView;
	public ImageView badgeIcon;
	public LinearLayout textLayout;
	public ChatTextView titleView;
	public ChatTextView subtitleView;



	public RowActionBar(Context context) {
		super(context);
		initViews(context);
	}

	public RowActionBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public RowActionBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}


	public void initViews(Context context) {
		// The selectable-item background provides the pressed feedback for the whole clickable
		// row.
		setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
		setLayoutParams(new LayoutParams(-1, AppController.scaleCeil(56)));
		setClickable(true);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		FrameLayout avatarFrame = new FrameLayout(context);
		LayoutParams params = ViewUtils.createLinearParams(42, 42);
		params.setMargins(0, 0, AppController.scaleCeil(10), 0);
		addView(avatarFrame, params);

		// Create avatar
        avatarView = new AvatarImageView(context);
        // Clickable on its own, so the avatar can take its own taps separately from the row.
        avatarView.setClickable(true);
		avatarFrame.addView(avatarView, ViewUtils.createMatchParentParams());

		int badgePadding = AppController.scaleCeil(2);
		badgeIcon = new ImageView(context);
		badgeIcon.setVisibility(GONE);
		// Starts GONE; callers show it. The oval behind it uses the action-bar colour and is inset
		// by badgePadding, so the icon sits inside a coloured disc.
		avatarFrame.addView(badgeIcon, ViewUtils.createFrameParamsScaledGravity(15, 15, Gravity.BOTTOM | Gravity.END));
		badgeIcon.setBackground(ViewUtils.createOvalDrawable(ThemeManager.getInstance().getColor("key_actionBar")));
		badgeIcon.setPadding(badgePadding, badgePadding, badgePadding, badgePadding);
		badgeIcon.setImageResource(R.drawable.ic_invisible);

		textLayout = new LinearLayout(context);
		// A width of 0 with weight 1 makes the text column take all the width left after the
		// avatar frame and its right margin.
		LayoutParams linearParams = ViewUtils.createLinearParamsWeight(0, LayoutParams.WRAP_CONTENT, 1f);
		linearParams.gravity = Gravity.CENTER_VERTICAL;
		addView(textLayout, linearParams);
		textLayout.setGravity(Gravity.CENTER_VERTICAL);
		textLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout row = new LinearLayout(context);
		// The title sits in a horizontal row that matches the column's width, so other views can
		// be placed beside it in that row.
		textLayout.addView(row, -1, -2);
		row.setOrientation(HORIZONTAL);

		titleView = new ChatTextView(context);
		params = ViewUtils.createWrapHeightLinear();
		row.addView(titleView, params);
		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextColor(ThemeManager.getInstance().getColor("key_actionBarText"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		subtitleView = new ChatTextView(context);
		params = ViewUtils.createWrapHeightLinear();
		textLayout.addView(subtitleView, params);
		// The marquee scrolls only as a single line with horizontal scrolling, and it repeats 3
		// times before stopping. setFreezesText keeps the shown text across saved-state restore.
		subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		subtitleView.setFreezesText(true);
		subtitleView.setMarqueeRepeatLimit(3);
		subtitleView.setHorizontallyScrolling(true);
		subtitleView.setSingleLine();
		subtitleView.setTextColor(ThemeManager.getInstance().getColor("key_actionBarText"));
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		subtitleView.setEmojiSize(AppController.scaleCeil(16));
		subtitleView.setVisibility(GONE);
	}

}
