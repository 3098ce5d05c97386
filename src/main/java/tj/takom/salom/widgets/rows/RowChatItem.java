/*
 * Builds in code a list row made of a FrameLayout whose one child, rootContainer, holds an avatar
 * with a hidden badge and a two-line text block. The first line carries an optional type icon, a
 * bold title, a muted icon, a send-status icon and a time. The second line carries the last sender
 * and last message, plus an optional message icon, unread count and pin icon. buildLayout, run by
 * each constructor, creates all of these and exposes them as public fields. setChannelType and
 * setNotify switch the type and muted icons, and the two listener overrides attach clicks to
 * rootContainer instead of the frame.
 */
package tj.takom.salom.widgets.rows;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.PorterDuff;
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

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.chat.ChatImageView;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowChatItem extends FrameLayout {

    public LinearLayout rootContainer;
    public ImageView pinIcon;
    public ChatImageView avatarView;
    public ImageView invisibleBadge;
    public ChatTextView titleView;
    public ImageView mutedIcon;
    public ImageView channelTypeIcon;
    public TextView timeView;
    public ImageView messageIcon;
    public ChatTextView lastSenderView;
    public ChatTextView lastMessageView;
    public TextView unreadBadge;
    public ImageView sendStatusIcon;


    public RowChatItem(Context context) {
        super(context);
        buildLayout(context);
    }

    public RowChatItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowChatItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    /**
     * Children are created top-down and appended in their on-screen order. The typeface and theme
     * are fetched once and reused. Theme colors are read only here, so the row keeps the colors
     * current at build time.
     */
    public void buildLayout(Context context) {
        Typeface typeface = ViewUtils.getRobotoTypeface();
        ThemeManager theme = ThemeManager.getInstance();

        //region Frame
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // This transition only animates the frame's own children, and rootContainer is the only
        // one. Showing or hiding the icons nested deeper inside is not animated by it.
        setLayoutTransition(new LayoutTransition());
        //endregion

        //region Root container
        rootContainer = new LinearLayout(context);
        {
            addView(rootContainer,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
            // The selectable background sits on rootContainer rather than the frame. Press
            // feedback is therefore drawn on the same view that receives the click listeners from
            // the overrides at the end of this class.
            rootContainer.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
            rootContainer.setOrientation(LinearLayout.HORIZONTAL);
            rootContainer.setGravity(Gravity.CENTER_VERTICAL);
            rootContainer.setClickable(true);
            rootContainer.setFocusable(true);
        }
        //endregion

        //region Avatar image
        FrameLayout AvatarContainer = new FrameLayout(context);
        {
            LinearLayout.LayoutParams lp = ViewUtils.createLinearParams(52, 52);
            int padding_10 = AppController.scaleCeil(10);
            // A 52-size avatar with margins of 10 on every side sets the row's height whenever the
            // text block is shorter.
            lp.setMargins(padding_10, padding_10, padding_10, padding_10);
            rootContainer.addView(AvatarContainer, lp);
        }

        {
            avatarView = new ChatImageView(context);
            AvatarContainer.addView(avatarView, ViewUtils.createMatchParentParams());
        }

        //region Invisible badge
        int spacePadding = AppController.scaleCeil(2f);
        invisibleBadge = new ImageView(context);
        {
            // Added after the avatar, so the frame draws the 18-size badge over the avatar's lower
            // end corner. It stays GONE until the owner shows it.
            FrameLayout.LayoutParams lp = ViewUtils.createFrameParamsScaledGravity(18, 18,
                    Gravity.END | Gravity.BOTTOM);
            AvatarContainer.addView(invisibleBadge ,lp);
            invisibleBadge.setBackground(ViewUtils.createOvalDrawable(theme.getColor("key_statusBg")));
            invisibleBadge.setPadding(spacePadding, spacePadding,spacePadding, spacePadding);
            invisibleBadge.setVisibility(View.GONE);
            invisibleBadge.setImageResource(R.drawable.ic_invisible);
        }
        //endregion
        //endregion

        //region Main content container
        LinearLayout mainContentContainer = new LinearLayout(context);
        {
            // As the last child of rootContainer, a MATCH_PARENT width takes the width left after
            // the avatar. The end margin from row_item_main_padding keeps the text away from the
            // row edge.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(0, 0, AppController.getDimensionPixelSizeRes(
                    R.dimen.row_item_main_padding),0);
            rootContainer.addView(mainContentContainer, lp);
            mainContentContainer.setOrientation(LinearLayout.VERTICAL);
        }
        //endregion

        //region First row container
        LinearLayout firstRowContainer;
        {
            firstRowContainer = new LinearLayout(context);
            LinearLayout.LayoutParams lp = ViewUtils.createWrapHeightLinear();
            // The 3-unit bottom margin separates the first text line from the second.
            lp.setMargins(0,0,0,AppController.scaleCeil(3f));
            mainContentContainer.addView(firstRowContainer, lp);
            firstRowContainer.setOrientation(LinearLayout.HORIZONTAL);
        }
        //endregion

        //region Left container of first row
        LinearLayout firstRowLeftContainer = new LinearLayout(context);
        {
            // The left block gets weight 1 and width 0, so it takes what the send-status icon and
            // time leave over. For example, if the time needs 60 px of a 300 px first line and the
            // status icon is hidden, the left block gets 240 px.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            firstRowContainer.addView(firstRowLeftContainer, lp);
        }
        //endregion

        //region Left peer of firstRowLeftContainer
        LinearLayout LeftPeerOfFirstRowLeftContainer = new LinearLayout(context);
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            // The inner container fills the left block. Inside it, the title's weight makes it
            // take whatever the type and muted icons leave. This pushes the muted icon to the far
            // end of the left block, right before the status icon and time, rather than directly
            // after the title text.
            firstRowLeftContainer.addView(LeftPeerOfFirstRowLeftContainer, lp);
            LeftPeerOfFirstRowLeftContainer.setOrientation(LinearLayout.HORIZONTAL);

            // Centers the first line's children vertically, so the 15-size status icon and the
            // time line up with the taller title.
            firstRowContainer.setGravity(Gravity.CENTER_VERTICAL);
        }
        //endregion

        //region Channel type icon
        channelTypeIcon = new ImageView(context);
        {
            LeftPeerOfFirstRowLeftContainer.addView(channelTypeIcon, ViewUtils.createLinearParams(22, 22));
            channelTypeIcon.setImageResource(R.drawable.ic_group_new);
            // Hidden until setChannelType picks a type that shows it. Its tint matches the title
            // color.
            channelTypeIcon.setVisibility(View.GONE);
            channelTypeIcon.setColorFilter(theme.getColor("key_rowTextBlack"), PorterDuff.Mode.SRC_IN);
        }
        //endregion

        //region Title text
        titleView = new ChatTextView(context);
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            LeftPeerOfFirstRowLeftContainer.addView(titleView, lp);
            titleView.setSingleLine(true);
            titleView.setMaxLines(1);
            // A long title is cut with an ellipsis at the end and never wraps, so the first line
            // stays one line high.
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextColor(theme.getColor("key_rowTextBlack"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setEmojiSize(AppController.scaleCeil(20f));
            titleView.setTypeface(typeface, Typeface.BOLD);
        }
        //endregion

        //region Muted icon
        mutedIcon = new ImageView(context);
        {
            LinearLayout.LayoutParams lp = ViewUtils.createLinearParams(17, 17);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(AppController.scaleCeil(3f), 0, AppController.scaleCeil(3f), 0);
            LeftPeerOfFirstRowLeftContainer.addView(mutedIcon, lp);
            // Hidden by default. setNotify(false) is what shows it.
            mutedIcon.setVisibility(View.GONE);
            mutedIcon.setImageResource(R.drawable.ic_volume_off_black_24dp);
            mutedIcon.setColorFilter(theme.getColor("key_greyColor"), PorterDuff.Mode.SRC_IN);
        }
        //endregion

        //region Status icon
        sendStatusIcon = new ImageView(context);
        {
            LinearLayout.LayoutParams lp = ViewUtils.createLinearParams(15, 15);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(0, 0, AppController.scaleCeil(3f), 0);
            firstRowContainer.addView(sendStatusIcon, lp);
            // No image is set here. Making it visible without setting one leaves an empty 15-size
            // gap before the time.
            sendStatusIcon.setVisibility(View.GONE);
            sendStatusIcon.setColorFilter(theme.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);
        }
        //endregion

        //region Time text view
        timeView = new TextView(context);
        {
            // The time wraps its text and has no weight, so it always gets its full width. The
            // title is the element that shrinks when space runs short.
            LinearLayout.LayoutParams lp = ViewUtils.createWrapContentLinearParams();
            lp.gravity = Gravity.CENTER;
            firstRowContainer.addView(timeView ,lp);
            timeView.setMaxLines(1);
            timeView.setSingleLine(true);
            timeView.setLines(1);
            timeView.setTextColor(theme.getColor("key_textSecondaryColor"));
            timeView.setTypeface(typeface, Typeface.NORMAL);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        //endregion

        //region Second container
        LinearLayout SecondContainer = new LinearLayout(context);
        {
            ViewUtils.createWrapHeightLinear();
            mainContentContainer.addView(SecondContainer, ViewUtils.createWrapHeightLinear());
            SecondContainer.setOrientation(LinearLayout.HORIZONTAL);
        }
        //endregion

        //region Left content of second container
        LinearLayout LeftContentOfSecondContainer = new LinearLayout(context);
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            SecondContainer.addView(LeftContentOfSecondContainer, lp);
            // The end padding from row_item_padding_right keeps the message text clear of the
            // icons and unread count that follow it on this line.
            LeftContentOfSecondContainer.setPadding(0, 0,
                    AppController.getDimensionPixelSizeRes(R.dimen.row_item_padding_right), 0);
            LeftContentOfSecondContainer.setOrientation(LinearLayout.HORIZONTAL);
        }
        //endregion

        //region Last sender text
        lastSenderView = new ChatTextView(context);
        {
            LinearLayout.LayoutParams lp = ViewUtils.createWrapContentLinearParams();
            // The sender keeps its natural width, and the message after it takes the remaining
            // width of the block, ending in an ellipsis when too long.
            LeftContentOfSecondContainer.addView(lastSenderView, lp);
            lastSenderView.setMaxLines(1);
            lastSenderView.setTypeface(typeface, Typeface.BOLD);
            lastSenderView.setTextColor(theme.getColor("key_tamosColor"));
            lastSenderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        //endregion

        //region Last message text
        lastMessageView = new ChatTextView(context);
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            LeftContentOfSecondContainer.addView(lastMessageView, lp);
            lastMessageView.setMaxLines(1);
            lastMessageView.setEllipsize(TextUtils.TruncateAt.END);
            lastMessageView.setTextColor(theme.getColor("key_textSecondaryColor"));
            lastMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        //endregion

        //region Message icon
        messageIcon = new ImageView(context);
        {
            LinearLayout.LayoutParams lp = ViewUtils.createLinearParams(22, 22);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(0, 0, AppController.scaleCeil(5),0);
            SecondContainer.addView(messageIcon, lp);
            // Shown as a 22-size icon on an oval of the theme color, with 2 units of padding
            // around it. It starts hidden.
            messageIcon.setBackground(ViewUtils.createOvalDrawable(theme.getColor("key_tamosColor")));
            messageIcon.setColorFilter(theme.getColor("key_whiteColor"));
            messageIcon.setVisibility(View.GONE);
            int int_p2 = AppController.scaleCeil(2);
            messageIcon.setPadding(int_p2, int_p2, int_p2, int_p2);
            messageIcon.setImageResource(R.drawable.ic_baseline_email);
        }
        //endregion

        //region New message count text
        unreadBadge = new TextView(context);
        {
            // Weight 0 and a fixed height of 22 keep the badge from stretching. With a minimum
            // width of 22, a one-digit count draws a round badge, and longer counts widen it into
            // an oval because the width wraps the text.
            LinearLayout.LayoutParams lp = ViewUtils.createLinearParamsWeight(LinearLayout.LayoutParams.WRAP_CONTENT,
                    AppController.scaleCeil(22F), 0f);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(0, 0, spacePadding, 0);
            SecondContainer.addView(unreadBadge, lp);
            unreadBadge.setBackground(ViewUtils.createOvalDrawable(theme.getColor("key_tamosColor")));
            unreadBadge.setGravity(Gravity.CENTER);
            unreadBadge.setMinimumWidth(AppController.scaleCeil(22));
            unreadBadge.setTextColor(theme.getColor("key_whiteColor"));
            unreadBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            unreadBadge.setVisibility(View.GONE);
            unreadBadge.setPadding(spacePadding, spacePadding,spacePadding, spacePadding);
            unreadBadge.setTypeface(typeface);
        }
        //endregion

        //region Pin icon
        pinIcon = new ImageView(context);
        {
            // The pin icon is the last item on the line, spaced from the row end by
            // row_item_count_margin_right. It starts hidden.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppController.scaleCeil(20F),AppController.scaleCeil(20));
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(0, 0,
                    AppController.getDimensionPixelSizeRes(R.dimen.row_item_count_margin_right), 0);
            SecondContainer.addView(pinIcon, lp);
            pinIcon.setVisibility(View.GONE);
            pinIcon.setImageResource(R.drawable.ic_pin_circle);
            pinIcon.setColorFilter(theme.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);
        }
        //endregion
    }

    /**
     * "DM" and "Saved" hide the type icon. "Group" and "Store" show the group drawable, and
     * "Broadcast" shows the channel drawable. Any other string leaves the icon exactly as it was.
     * A null argument throws NullPointerException, because a switch on a String dereferences it.
     */
    public void setChannelType(String type) {
        switch (type) {
            case "DM":
            case "Saved":
                channelTypeIcon.setVisibility(View.GONE);
                break;
            case "Group":
            case "Store":
                channelTypeIcon.setVisibility(View.VISIBLE);
                channelTypeIcon.setImageResource(R.drawable.ic_group_new);
                break;
            case "Broadcast":
                channelTypeIcon.setVisibility(View.VISIBLE);
                channelTypeIcon.setImageResource(R.drawable.ic_channel_new);
                break;
        }

    }

    /**
     * The muted icon is the inverse of the flag: true hides it, false shows it.
     */
    public void setNotify(boolean notify) {
        if (notify) {
            mutedIcon.setVisibility(View.GONE);
        } else {
            mutedIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is passed to rootContainer, which is clickable and draws the selectable
     * background. The frame itself never receives this listener.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        rootContainer.setOnClickListener(l);
    }

    /**
     * Long clicks go to rootContainer in the same way, so both kinds of press come from the one
     * view that shows the feedback.
     */
    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        rootContainer.setOnLongClickListener(l);
    }
}
