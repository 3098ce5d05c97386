/*
 * Renders one sticker message in a chat list: a sender avatar, a bubble holding an optional sender
 * name above a fixed-size sticker image, and a row with time and delivery status below the bubble.
 * Every constructor reads the ThemeManager and then calls init, which creates the child views
 * once. bind then rearranges and fills them for each message, so one instance can be reused as a
 * list recycles it. setChannelType and setDelegate store state that bind and the click handlers
 * read, so they need to be set before bind runs. Avatar taps and sticker long presses go to the
 * delegate along with the bound message.
 */
package tj.takom.salom.widgets.chat;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.utils.TextDrawable;
import tj.takom.salom.widgets.AvatarImageView;

import unnamed.AccountProfile;
import unnamed.BitmapThumbnailRequest;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import unnamed.CallSession;
import unnamed.ChatManager;
import unnamed.ChatMessage;
import unnamed.ChatRoom;
import unnamed.CornerRadiusTransform;
import unnamed.DateTimeUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import unnamed.ManagerHelper;
import unnamed.RoundedCornersTransform;
import unnamed.Sticker;
import unnamed.ThemeManager;
import com.bumptech.glide.load.MultiTransformation;
import unnamed.ViewUtils;

public class ChatStickerView extends RelativeLayout {

    public ChatImageView stickerImage;
    public ChatTextView nameText;
    /**
     * Receives avatar taps, sticker long presses and shown notifications; it may be null, and each
     * use checks for that first.
     */
    public ChatMessageView.MessageActionListener delegate;
    /**
     * Message from the latest bind call; the avatar click handler reads it at tap time, so a tap
     * before the first bind does nothing.
     */
    public ChatMessage message;
    public AvatarImageView avatar;
    /**
     * Picks a text color from a display name so that each sender name gets its own color; init
     * sets it to the DEFAULT generator.
     */
    public TextDrawable.ColorGenerator colorHolder = null;
    /**
     * Side of the square sticker image in pixels: 150 passed through AppController.scaleCeil,
     * computed once per instance when it is constructed.
     */
    public final int stickerSize = AppController.scaleCeil(150f);
    public ThemeManager theme;
    /**
     * bind compares this with "DM" for incoming grouped messages that have a sender, so it must be
     * set through setChannelType, and be non-null, before such a bind.
     */
    public String channelType;
    /**
     * Vertical bubble holding nameText above stickerImage; its id R.id.bubble_layout_id is the
     * anchor for the avatar and meta row placement rules.
     */
    public LinearLayout bubbleLayout;
    /**
     * Horizontal row with timeText and statusIcon; it is always placed below the bubble.
     */
    public LinearLayout metaLayout;
    public AppCompatTextView timeText;
    public AppCompatImageView statusIcon;

    /**
     * Each constructor reads the theme before calling init, because init colors text and icons
     * from it.
     */
    public ChatStickerView(Context context) {
        super(context);
        theme = ThemeManager.getInstance();
        init(context);
    }

    public ChatStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        theme = ThemeManager.getInstance();
        init(context);
    }

    public ChatStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        theme = ThemeManager.getInstance();
        init(context);
    }

    /**
     * Builds the whole child tree and wires the listeners that do not depend on the message; the
     * placement rules set here are only defaults, which bind replaces for every message.
     */
    public void init(Context context) {

        Typeface typeface = ViewUtils.getRobotoTypeface();
        // Animates the visibility and layout changes that bind makes to the children.
        setLayoutTransition(new LayoutTransition());
        colorHolder = TextDrawable.ColorGenerator.DEFAULT;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppController.scaleCeil(5),
                AppController.scaleCeil(1), AppController.scaleCeil(5),
                AppController.scaleCeil(1));
        setLayoutParams(layoutParams);

        avatar = new AvatarImageView(context);
        avatar.setImageResource(R.drawable.ic_avatar);
        avatar.setVisibility(GONE);
        avatar.setClickable(true);
        // The handler reads delegate and message at tap time, so it always acts on the message
        // bound last.
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null && message != null) {
                    delegate.onAvatarClicked(message);
                }
            }
        });
        LayoutParams avatarParams = new RelativeLayout.LayoutParams(
                AppController.scaleCeil(40), AppController.scaleCeil(40));
        addView(avatar, avatarParams);

        bubbleLayout = new LinearLayout(context);
        bubbleLayout.setId(R.id.bubble_layout_id);
        bubbleLayout.setClickable(true);
        bubbleLayout.setFocusable(true);
        bubbleLayout.setOrientation(LinearLayout.VERTICAL);
        bubbleLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The minimum size comes from dimension resources, so the bubble never shrinks below those
        // dimensions.
        bubbleLayout.setMinimumHeight(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_bubble_min_height));
        bubbleLayout.setMinimumWidth(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_bubble_min_width));
        LayoutParams bubbleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(bubbleLayout, bubbleParams);

        nameText = new ChatTextView(context);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameText.setEmojiSizeRes(R.dimen.chat_item_view_emoji_size, false);
        nameText.setTextColor(theme.getColor("key_statusBar"));
        nameText.setVisibility(View.GONE);
        nameText.setTextColor(theme.getColor("key_textContenColor"));
        nameText.setTypeface(nameText.getTypeface(), Typeface.BOLD);
        nameText.setPadding(AppController.scaleCeil(5),
                0, 0, AppController.scaleCeil(1));
        bubbleLayout.addView(nameText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        stickerImage = new ChatImageView(context);
        stickerImage.setClickable(true);
        stickerImage.setFocusable(true);
        stickerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        stickerImage.setAdjustViewBounds(true);
        LinearLayout.LayoutParams stickerParams = new LinearLayout.LayoutParams(stickerSize, stickerSize);
        bubbleLayout.addView(stickerImage, stickerParams);

        metaLayout = new LinearLayout(context);
        metaLayout.setOrientation(LinearLayout.HORIZONTAL);
        metaLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams metaParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The rule refers to the bubble by id, so bubbleLayout must keep R.id.bubble_layout_id for
        // the meta row to sit below it.
        metaParams.addRule(RelativeLayout.BELOW, R.id.bubble_layout_id);
        addView(metaLayout, metaParams);

        timeText = new AppCompatTextView(context);
        timeText.setTypeface(typeface);
        timeText.setTextColor(theme.getColor("key_textContenColor"));
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        metaLayout.addView(timeText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        statusIcon = new AppCompatImageView(context);
        statusIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        statusIcon.setVisibility(GONE);
        // SRC_IN tints only the icon's opaque shape; bind replaces this filter with one chosen by
        // message status.
        statusIcon.setColorFilter(theme.getColor("key_messageStatusIcon"), PorterDuff.Mode.SRC_IN);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                AppController.scaleCeil(15), AppController.scaleCeil(15));
        statusParams.setMargins(AppController.scaleCeil(5), 0, 0, 0);
        metaLayout.addView(statusIcon, statusParams);

        // Dims the sticker while it is pressed; other actions are consumed
        stickerImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                // ACTION_DOWN falls through to the ACTION_MOVE break, so both return false and the
                // view's own click and long-click handling still see the gesture; UP and CANCEL
                // restore full opacity.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.3f);
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1);
                        break;
                    default:
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Fills the view for one message. bubbleState.isOutgoing picks the side, and isGrouped decides
     * whether the avatar and name show. After that come the sticker, the click handlers, the time
     * and the status. endIndex is handed on to the long-click handler.
     */
    public void bind(ChatMessage message, int startIndex,
                     int endIndex, ChatMessageView.BubbleState bubbleState) {

        CallSession callSession;
        AccountProfile messageSender = message.getSender();
        this.message = message;
        callSession = message.getCallSession();
        message.getContent();

        // Each call builds fresh params instead of editing the current ones, so RelativeLayout
        // rules left by an earlier bind on the other side, such as ALIGN_PARENT_LEFT, do not
        // survive when the view is recycled.
        RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams metaParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        metaParams.addRule(RelativeLayout.BELOW, R.id.bubble_layout_id);
        LayoutParams avatarParams = new RelativeLayout.LayoutParams(
                AppController.scaleCeil(40), AppController.scaleCeil(40));

        // Outgoing messages sit against the right edge. Before scaling, the margins are 48 on the
        // left and 40 on the right, and the 40 leaves room for the 40-wide avatar column on that
        // side.
        if (bubbleState.isOutgoing) {

            bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bubbleParams.setMargins(AppController.scaleCeil(48), 0, AppController.scaleCeil(40), 0);
            bubbleLayout.setLayoutParams(bubbleParams);

            bubbleLayout.setPadding(AppController.scaleCeil(5), AppController.scaleCeil(5),
                    AppController.scaleCeil(10), AppController.scaleCeil(5));

            // The meta row lines up with the bubble's right edge and is inset 12 before scaling.
            metaParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.bubble_layout_id);
            metaParams.setMargins(0, 0, AppController.scaleCeil(12), 0);


            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            avatarParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.bubble_layout_id);
            // A grouped outgoing message hides the avatar. Otherwise the sender's avatar thumbnail
            // URL is loaded, or the full avatar URL when there is no thumbnail, with ic_avatar as
            // the placeholder; with no sender, nothing is loaded.
            if (bubbleState.isGrouped) {
                avatar.setVisibility(GONE);
            } else {
                avatar.setVisibility(VISIBLE);

                if (messageSender != null) {
                    String avatarUrl = messageSender.getAvatarThumbnailUrl();
                    if (avatarUrl == null) {
                        avatarUrl = messageSender.getAvatarUrl();
                    }

                    ManagerHelper.forContext(AppController.getInstance()).load(avatarUrl).circleCrop().placeholder(R.drawable.ic_avatar).into(avatar);
                }
            }
            nameText.setVisibility(GONE);

        } else {

            // Incoming messages mirror this: the bubble is left-aligned, with 40 on the left for
            // the avatar and 48 on the right.
            bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            bubbleParams.setMargins(AppController.scaleCeil(40), 0, AppController.scaleCeil(48), 0);
            bubbleLayout.setLayoutParams(bubbleParams);

            bubbleLayout.setPadding(AppController.scaleCeil(10), AppController.scaleCeil(5),
                    AppController.scaleCeil(5), AppController.scaleCeil(5));

            metaParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.bubble_layout_id);
            metaParams.setMargins(AppController.scaleCeil(12), 0, 0, 0);

            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            avatarParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.bubble_layout_id);

            // Incoming messages show the avatar and name only when grouped. A sender's name is
            // hidden in a "DM" channel and otherwise colored by colorHolder from the name.
            if (bubbleState.isGrouped) {

                if (messageSender != null) {
                    avatar.setVisibility(VISIBLE);
                    if (channelType.equals("DM")) {
                        nameText.setVisibility(GONE);
                        nameText.setText("");
                    } else {
                        nameText.setVisibility(VISIBLE);
                        String senderName = messageSender.getDisplayName(false);
                        nameText.setText(senderName);
                        nameText.setTextColor(colorHolder.getColor(senderName));
                    }
                    String photoUrl = messageSender.getPhotoUrl();
                    ManagerHelper.forContext(AppController.getInstance()).load(photoUrl).circleCrop().placeholder(R.drawable.ic_avatar).into(avatar);
                } else {
                    avatar.setVisibility(View.VISIBLE);
                    nameText.setVisibility(View.VISIBLE);
                    ChatRoom contact = this.message.getSender() == null ? null : ContactsRepository.getInstance().
                            findPhoneByAccountId(this.message.getSender().getAccountId());
                    if (contact != null && contact.getName() != null) {
                        nameText.setText(contact.getName());
                        nameText.setTextColor(colorHolder.getColor(contact.getName()));
                    } else {
                        nameText.setText("");
                    }
                    ManagerHelper.forContext(AppController.getInstance()).load("none").placeholder(R.drawable.ic_avatar).circleCrop().into(avatar);
                }


            } else {
                avatar.setVisibility(GONE);
                nameText.setVisibility(GONE);
                nameText.setText("");
            }
        }

        // The params are applied after both branches, so the avatar and the meta row always take
        // the rules built in this call.
        avatar.setLayoutParams(avatarParams);
        metaLayout.setLayoutParams(metaParams);

        // The sticker is looked up by the call session's display name. With no call session or no
        // match, stickerImage is left empty.
        ManagerHelper.forContext(AppController.getInstance()).clear(stickerImage);
        // The clear just before this drops any load still pending from an earlier bind, so a late
        // result cannot appear on this message's sticker.
        if (callSession != null) {
            Sticker sticker = ChatManager.getInstance().findSticker(callSession.getDisplayName());
            if (sticker != null) {
                stickerImage.setAlpha(1f);
                // When the sticker has a thumbnail URL, a preview request with the same 12-pixel
                // corner rounding is built so that it matches the full image while that loads;
                // otherwise null is passed as the thumbnail.
                BitmapThumbnailRequest thumbnailRequest = null;
                
                if (sticker.getThumbnailUrl() != null) {
                    thumbnailRequest = ManagerHelper.forContext(AppController.getInstance())
                            .asBitmap()
                            .load(sticker.getThumbnailUrl())
                            .transform(new MultiTransformation<>(
                                    new CenterCrop(),
                                    new RoundedCornersTransform(AppController.scaleCeil(12), 1),
                                    new CornerRadiusTransform(AppController.scaleCeil(12))));
                }
                
                // The full image is center-cropped and rounded to match the preview, and the 200
                // ms cross-fade blends from whatever is showing into it.
                ManagerHelper.forContext(AppController.getInstance())
                        .asBitmap()
                        .load(sticker.getImageUrl())
                        .thumbnail(thumbnailRequest)
                        .transform(new MultiTransformation<>(
                                new CenterCrop(),
                                new CornerRadiusTransform(AppController.scaleCeil(12))))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .transition(BitmapTransitionOptions.withCrossFade(200))
                        .into(stickerImage);
            }
        }

        // A tap on the bubble only writes a debug log.
        bubbleLayout.setOnClickListener(view -> Log.d("ChatStickerView","onClick"));
        // The listener is set again on every bind so that the lambda captures this call's message
        // and endIndex rather than those of an earlier bind.
        stickerImage.setOnLongClickListener((view) -> this.onStickerLongClick(message, endIndex, view));

        // Outgoing messages get a status icon chosen by message.getStatus(): 1 is delivered in
        // grey, 2 is seen in grey, 3 is seen in the key_tamosColor accent, and any other value is
        // waiting in grey.
        if (bubbleState.isOutgoing) {
            statusIcon.setVisibility(VISIBLE);
            CharSequence time = DateTimeUtils.formatTime(message.getTimestamp());
            if (message.getStatus() == 1) {
                statusIcon.setImageResource(R.drawable.ic_status_delivered);
                statusIcon.setColorFilter(theme.getColor("key_greyColor"));
            } else if (message.getStatus() == 2) {
                statusIcon.setImageResource(R.drawable.ic_status_seen);
                statusIcon.setColorFilter(theme.getColor("key_greyColor"));
            } else if (message.getStatus() == 3) {
                statusIcon.setImageResource(R.drawable.ic_status_seen);
                statusIcon.setColorFilter(theme.getColor("key_tamosColor"));
            } else {
                statusIcon.setImageResource(R.drawable.ic_status_waiting);
                statusIcon.setColorFilter(theme.getColor("key_greyColor"));
            }
            timeText.setText(time);

        } else {
            statusIcon.setVisibility(GONE);
            timeText.setText(DateTimeUtils.formatTime(message.getTimestamp()));

            // An incoming message with a status below 3 is reported through onMessageShown every
            // time it is bound, as long as a delegate is set.
            if (message.getStatus() < 3) {
                if (delegate != null) {
                    delegate.onMessageShown(message);
                }
            }
        }




    }

    /**
     * Returns true, consuming the long press, only when a delegate exists and its
     * onMessageLongClicked returns true; the same index is passed for both range ends, with the
     * flag set to true.
     */
    private boolean onStickerLongClick(ChatMessage message, int index, View view) {
        Log.d("ChatStickerView","onLongClick");
        return delegate != null && delegate.onMessageLongClicked(message, true, index, index);
    }

    public void setDelegate(ChatMessageView.MessageActionListener listener) {
        this.delegate = listener;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

}
