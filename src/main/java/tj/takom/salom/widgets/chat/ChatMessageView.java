/*
 * Builds one chat-message row in code and fills it for a single ChatMessage. initViews creates a
 * fixed view tree once. Each call to bind(...) recolours, moves, shows and hides parts of that
 * tree, then hands off to one bind*Message method chosen by the message type. Taps and long
 * presses become calls on the MessageActionListener in delegate, and file taps start or cancel
 * transfers through FileTransferManager. The view registers itself as a transfer observer under a
 * remote or local path, redraws radial progress in onUploadProgress and onDownloadProgress,
 * unregisters when detached and registers again on attach for a transfer still marked in progress.
 * setChannelType should come before bind, because bind calls equals on channelType for incoming
 * messages and for most sent statuses.
 */
package tj.takom.salom.widgets.chat;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.masoudss.lib.WaveGravity;
import com.masoudss.lib.WaveformSeekBar;

import java.io.File;
import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.app.AppMediaController;
import tj.takom.salom.utils.TextDrawable;
import tj.takom.salom.widgets.AvatarImageView;
import tj.takom.salom.widgets.emoji.Emoji;

import unnamed.AccountProfile;
import unnamed.ApiConstants;
import unnamed.BitmapRequest;
import unnamed.BitmapThumbnailRequest;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.CallSession;
import unnamed.ChatManager;
import unnamed.ChatMessage;
import unnamed.ChatMessageClickListener;
import unnamed.DateTimeUtils;
import unnamed.EmojiManager;
import unnamed.FileTransferManager;
import unnamed.GlideManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import unnamed.Link;
import unnamed.LinkClickableSpan;
import unnamed.LinkItem;
import unnamed.ManagerHelper;
import io.realm.RealmList;
import unnamed.IdentifiedItem;
import unnamed.RoundedCornersTransform;
import unnamed.ThemeManager;
import unnamed.ViewUtils;

/**
 * A RelativeLayout row that is also a FileTransferManager.TransferObserver, so progress for any
 * path it registered reaches this instance directly. Every child view is a public field created
 * once in initViews and changed in place by bind. A visibility, padding or text setting can
 * therefore carry over from the previous message unless bind or a bind*Message method sets it
 * again.
 */
public class ChatMessageView extends RelativeLayout implements FileTransferManager.TransferObserver {

    public static final String TAG = ChatMessageView.class.getSimpleName();
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Chat kind as a string. bind compares it with "DM", "Saved" and "Broadcast" to choose bubble
     * margins, whether the sender name and avatar are shown, and which status icon is used;
     * setReplyMessageData also passes it to ViewUtils.getReplyPreviewText.
     */
    public String channelType;
    /**
     * Set at the start of bind; bindLocationMessage passes it and its overlayContainer to
     * ChatManager.loadLocationSnapshot, so it must be assigned before that binder runs.
     */
    public ChatActivity chatActivity;
    /**
     * Per-instance id taken from FileTransferManager.nextId in initViews and returned unchanged by
     * getObserverTag.
     */
    public int observerTag;
    /**
     * 7dp inner padding of bubbleLayout. bind restores it on every call, before the location and
     * removeMargin branches may zero some sides.
     */
    public int bubblePadding;

    /**
     * Set from mediaObject.getCapacity() by the file, gif, image and video binders.
     * bindFileMessage shows it through ViewUtils.formatFileSize, and onDownloadProgress uses it as
     * the total when a transfer reports -1.
     */
    public long mediaDuration = 0L;
    /**
     * True only when bind found that mediaObject.getImageUrl() names an existing file. It is reset
     * to false at the start of every bind and is read by the binders, onMessageClick and
     * onAttachedToWindow.
     */
    public boolean isLocalFile = false;
    /**
     * Raised by onTextLongClick; the next mention click clears it and is not forwarded.
     */
    public boolean suppressClick = false;
    /**
     * Message currently shown. bind assigns it before any binder runs, because every binder and
     * handler reads it.
     */
    public ChatMessage message;
    /**
     * Receives user actions. It may be null, and most handlers check it before calling.
     */
    public MessageActionListener delegate;
    public ThemeManager theme = ThemeManager.getInstance();
    /**
     * Colour generator for sender names, used both in the header and in the reply preview;
     * initViews sets it to DEFAULT.
     */
    public TextDrawable.ColorGenerator nameDrawable = null;

    public TextView unreadLabel;
    public AvatarImageView avatar;
    public ImageView statusIcon;
    public ChatTextView senderName;
    public ChatTextView replyText;
    public TextView replyName;
    public ImageView replyThumb;

    /**
     * Visible reaction strip. It is a child of bubbleWrapper, not bubbleLayout, and bind places it
     * below the bubble with nameParams, so tapping it goes to onReactionsClick and not to the
     * bubble listener.
     */
    public ChatTextView reactionsView;
    /**
     * Copy of the reaction text kept INVISIBLE inside bubbleLayout. An INVISIBLE view still takes
     * layout space, so the bubble grows at least as wide as the strip shown under it.
     */
    public ChatTextView reactionsShadow;

    public LinearLayout replyContainer;
    public View replyLine;

    public LinearLayout forwardContainer;
    public View forwardBar;
    public TextView forwardTitle;
    public TextView forwardDescription;
    public RoundedImageView forwardImage;

    public FrameLayout contentFrame;
    public FrameLayout bubbleLayout;
    /**
     * Holds bubbleLayout and reactionsView together; bind moves it to the left or right edge of
     * the row by swapping the ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT rules and changing its
     * margins.
     */
    public RelativeLayout bubbleWrapper;

    /**
     * Rounded picture view for image, video, gif and location content. Its inner imageView also
     * carries the radial progress used for types 2, 3 and 11.
     */
    public RoundedImageView mediaImage;
    /**
     * 40dp progress and icon view drawn over the start of the bubble. File and voice transfers use
     * it; picture types use the progress on mediaImage.imageView.
     */
    public ChatImageView mediaView;
    public ChatTextView caption;
    public LinearLayout mediaContainer;
    public ImageView fileIcon;

    public ImageView playIcon;
    public ChatTextView messageText;
    public LinearLayout textColumn;
    public TextView durationText;
    public ImageView callIcon;

    public TextView voiceDuration;
    public WaveformSeekBar waveform;
    public LinearLayout infoRow;

    public TextView editedView;
    public TextView timeView;
    public LinearLayout seenContainer;
    public ImageView seenIcon;
    public TextView seenCount;
    public View seenDivider;

    /**
     * Corner shape of a bubble. applyBubbleStyle picks one from the grouping flags and passes it
     * to ViewUtils.getBubbleDrawable and to mediaImage.setBubbleType.
     */
    public enum Bubble {NOT_ANGLE, START, MIDDLE, END}

    /**
     * Callbacks through which the row reports user actions and visibility to its owner. The index
     * argument is the position that was passed to bind.
     */
    public interface MessageActionListener {
        void onMentionClicked(LinkItem item);

        void onMessageClicked(ChatMessage message, int index);

        /**
         * The return value tells whether the long press was consumed, and the bubble and text
         * handlers return it as is. Taps on types that onMessageClick does not handle also arrive
         * here, with allowDelete false and extra -1.
         */
        boolean onMessageLongClicked(ChatMessage message, boolean allowDelete, int index, int extra);

        void onAvatarClicked(ChatMessage message);

        void onReplyClicked(String id);

        /**
         * bind calls this for incoming messages whose status is below 3.
         */
        void onMessageShown(ChatMessage message);

        /**
         * Called with 1 as the second argument whenever a tap starts a download or queues an
         * upload again.
         */
        void onDownloadRequested(String id, int index);

        void onCallIconClicked(ChatMessage message);

        /**
         * onUploadProgress calls this when the whole percent changes and lands on a multiple of 20
         * for types 2 and 3, or of 15 for other types.
         */
        void onMediaProgress(ChatMessage message);

        void onReactionsClicked(ChatMessage message);
    }

    /**
     * All three constructors end in initViews, so the whole view tree exists before the first
     * bind.
     */
    public ChatMessageView(@NonNull Context ctx) {
        super(ctx);
        initViews(ctx);
    }

    public ChatMessageView(@NonNull Context ctx, @Nullable AttributeSet attrs) {
        super(ctx, attrs);
        initViews(ctx);
    }

    public ChatMessageView(@NonNull Context ctx, @Nullable AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        initViews(ctx);
    }

    /**
     * Per-row layout flags worked out by the caller. bind reads isOutgoing for side and colours,
     * and applyBubbleStyle combines isGrouped and isLastInGroup into a Bubble shape.
     */
    public static class BubbleState {
        public boolean isOutgoing = false;
        public boolean isGrouped = false;
        public boolean isLastInGroup = false;
    }

    /**
     * Builds the hierarchy once. The root holds unreadLabel, avatar and bubbleWrapper;
     * bubbleWrapper holds bubbleLayout and reactionsView; bubbleLayout stacks reactionsShadow, a
     * vertical column, playIcon and mediaView. The column holds senderName, replyContainer,
     * contentFrame, forwardContainer and infoRow, top to bottom. Nothing here depends on a
     * message, and most optional parts start GONE until a binder shows them.
     */
    public final void initViews(Context ctx) {
        observerTag = FileTransferManager.getInstance().nextId();
        Typeface robotoFont = ViewUtils.getRobotoTypeface();

        // The transition animates adds, removals and visibility changes of this layout's direct
        // children only, which are unreadLabel, avatar and bubbleWrapper.
        setLayoutTransition(new LayoutTransition());
        nameDrawable = TextDrawable.ColorGenerator.DEFAULT;

        int defMargin = AppController.dp(5);
        bubblePadding = AppController.dp(7);

        setPadding(defMargin, 0, defMargin, 0);
        LayoutParams baseParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        baseParams.setMargins(0, AppController.dp(2), 0, AppController.dp(1));
        setLayoutParams(baseParams);

        // unread label
        unreadLabel = new TextView(ctx);
        unreadLabel.setBackgroundColor(theme.getColor("key_deviderGrey"));
        unreadLabel.setTextColor(theme.getColor("key_rowTextBlack"));
        unreadLabel.setPadding(defMargin, AppController.dp(3), defMargin, AppController.dp(3));
        unreadLabel.setSingleLine(true);
        unreadLabel.setVisibility(View.GONE);
        unreadLabel.setGravity(Gravity.CENTER);
        unreadLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // This id is the anchor for the BELOW rules on avatar and bubbleWrapper, which keep both
        // under the label.
        unreadLabel.setId(R.id.unread_messages_id);
        unreadLabel.setTypeface(robotoFont);
        unreadLabel.setText(R.string.unread_messages);
        LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        labelParams.bottomMargin = defMargin;
        addView(unreadLabel, labelParams);

        // avatar
        avatar = new AvatarImageView(ctx);
        avatar.setImageResource(R.drawable.ic_avatar);
        avatar.setVisibility(View.GONE);
        avatar.setClickable(true);
        avatar.setOnClickListener(this::onAvatarClick);
        LayoutParams avatarParams = new LayoutParams(AppController.dp(40), AppController.dp(40));
        // -1 is RelativeLayout.TRUE. The avatar is pinned to the bottom-left here; bind later
        // replaces these params with ones for the current side.
        avatarParams.addRule(ALIGN_PARENT_LEFT, -1);
        avatarParams.addRule(ALIGN_PARENT_BOTTOM);
        avatarParams.addRule(BELOW, R.id.unread_messages_id);
        addView(avatar, avatarParams);

        // bubble wrapper
        bubbleWrapper = new RelativeLayout(ctx);
        LayoutParams bubbleWrapperParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleWrapperParams.addRule(BELOW, R.id.unread_messages_id);
        addView(bubbleWrapper, bubbleWrapperParams);

        // bubble layout
        bubbleLayout = new FrameLayout(ctx);
        bubbleLayout.setPadding(bubblePadding, bubblePadding, bubblePadding, bubblePadding);
        // bind's nameParams anchor to this id to place reactionsView below the bubble and align it
        // with one of its edges.
        bubbleLayout.setId(R.id.bubble_layout_id);
        bubbleLayout.setClickable(true);
        bubbleLayout.setFocusable(true);
        bubbleLayout.setMinimumHeight(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_bubble_min_height));
        bubbleLayout.setMinimumWidth(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_bubble_min_width));
        bubbleWrapper.addView(bubbleLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        reactionsView = new ChatTextView(ctx);
        reactionsView.setEmojiSize(AppController.dp(18));
        reactionsView.setVisibility(View.GONE);
        reactionsView.setSingleLine(true);
        reactionsView.setPadding(defMargin, AppController.dp(2), defMargin, AppController.dp(3));
        reactionsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        reactionsView.setTypeface(robotoFont);
        reactionsView.setTextColor(theme.getColor("key_incMsgText"));
        bubbleWrapper.addView(reactionsView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The click listener sits on the strip itself, so bubbleLayout's own click and long-click
        // listeners never see reaction taps.
        reactionsView.setOnClickListener(this::onReactionsClick);

        reactionsShadow = new ChatTextView(ctx);
        reactionsShadow.setEmojiSize(AppController.dp(18));
        reactionsShadow.setVisibility(INVISIBLE);
        reactionsShadow.setSingleLine(true);
        reactionsShadow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Added before the content column, so it is drawn underneath it and only affects the
        // measured size of the FrameLayout.
        bubbleLayout.addView(reactionsShadow, ViewUtils.createWrapContentParams());

        LinearLayout linearLayout = new LinearLayout(ctx);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams mainParams = ViewUtils.createWrapContentParams();
        // Centres the column vertically inside the bubble, which matters when the minimum height
        // from the dimension resources is larger than the content.
        mainParams.gravity = Gravity.CENTER_VERTICAL;
        bubbleLayout.addView(linearLayout, mainParams);

        // sender name
        senderName = new ChatTextView(ctx);
        senderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        senderName.setEmojiSizeRes(R.dimen.chat_item_view_emoji_size, false);
        senderName.setTextColor(theme.getColor("key_statusBar"));
        senderName.setVisibility(View.GONE);
        senderName.setTypeface(robotoFont);
        senderName.setTypeface(senderName.getTypeface(), Typeface.BOLD);
        senderName.setPadding(0, 0, 0, AppController.dp(1));
        linearLayout.addView(senderName, ViewUtils.createWrapContentLinearParams());

        // reply container
        replyContainer = new LinearLayout(ctx);
        replyContainer.setVisibility(View.GONE);
        replyContainer.setClickable(true);
        replyContainer.setFocusable(true);
        replyContainer.setGravity(Gravity.CENTER_VERTICAL);
        replyContainer.setOrientation(LinearLayout.HORIZONTAL);
        replyContainer.setPadding(AppController.dp(2), 0, 0, defMargin);
        linearLayout.addView(replyContainer, ViewUtils.createWrapContentLinearParams());

        replyLine = new View(ctx);
        replyLine.setBackgroundColor(theme.getColor("key_tamosColor"));
        replyContainer.addView(replyLine, ViewUtils.createLinearParams(2, 35));

        replyThumb = new ImageView(ctx);
        LinearLayout.LayoutParams imgParams = ViewUtils.createLinearParams(35, 35);
        imgParams.setMargins(defMargin, 0, 0, 0);
        replyContainer.addView(replyThumb, imgParams);
        replyThumb.setVisibility(View.GONE);
        replyThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LinearLayout replyTextContainer = new LinearLayout(ctx);
        replyTextContainer.setOrientation(LinearLayout.VERTICAL);
        replyTextContainer.setPadding(defMargin, 0, defMargin, 0);
        LinearLayout.LayoutParams textParams = ViewUtils.createWrapHeightLinear();
        // Weight 1 lets the name and text take whatever width is left after the 2dp line and the
        // optional 35-unit thumbnail.
        textParams.weight = 1;
        replyContainer.addView(replyTextContainer, textParams);

        replyTextContainer.addView(replyName = new TextView(ctx));
        replyName.setText(R.string.user);
        replyName.setSingleLine(true);
        replyName.setTextColor(theme.getColor("key_tamosColor"));
        replyName.setTypeface(robotoFont, Typeface.BOLD);
        // Reply name and text are 2sp smaller than the message body, so they follow the size from
        // ViewUtils.getMsgTextSize.
        replyName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.getMsgTextSize() - 2);

        replyTextContainer.addView(replyText = new ChatTextView(ctx));
        replyText.setTypeface(robotoFont);
        replyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.getMsgTextSize() - 2);
        // Single line with end ellipsis keeps a long quoted message to one row of the reply
        // preview.
        replyText.setSingleLine(true);
        replyText.setMaxLines(1);
        replyText.setEllipsize(TextUtils.TruncateAt.END);
        replyText.setText(R.string.message);

        // contentFrame stacks two alternatives in one FrameLayout: mainMediaLayout for pictures
        // and captions, and mediaContainer for icon-and-text layouts. Each binder hides the parts
        // it does not use.
        contentFrame = new FrameLayout(ctx);
        contentFrame.setMinimumWidth(0);
        linearLayout.addView(contentFrame, ViewUtils.createWrapContentLinearParams());

        LinearLayout mainMediaLayout = new LinearLayout(ctx);
        mainMediaLayout.setOrientation(LinearLayout.VERTICAL);
        contentFrame.addView(mainMediaLayout, ViewUtils.createWrapContentParams());

        mediaImage = new RoundedImageView(ctx);
        mediaImage.setVisibility(View.GONE);
        mediaImage.imageView.setAdjustViewBounds(true);
        // Width starts at chat_item_view_image_size. For types 2 and 3, bind replaces these params
        // with a size worked out from the media ratio.
        mainMediaLayout.addView(mediaImage, AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size), ViewGroup.LayoutParams.WRAP_CONTENT);

        caption = new ChatTextView(ctx);
        caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        caption.setEmojiSizeRes(R.dimen.chat_item_view_emoji_size, false);
        caption.setTextColor(theme.getColor("key_rowTextBlack"));
        caption.setTypeface(robotoFont);
        caption.setPadding(defMargin, 0, defMargin, 0);
        caption.setVisibility(View.GONE);
        mainMediaLayout.addView(caption, ViewUtils.createWrapHeightLinear());

        mediaContainer = new LinearLayout(ctx);
        mediaContainer.setGravity(Gravity.CENTER_VERTICAL);
        mediaContainer.setOrientation(LinearLayout.HORIZONTAL);
        contentFrame.addView(mediaContainer, ViewUtils.createWrapContentParams());

        fileIcon = new ImageView(ctx);
        fileIcon.setVisibility(View.GONE);
        fileIcon.setPadding(defMargin, 0, defMargin, 0);
        fileIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams fileIconParams = ViewUtils.createLinearParams(40, 40);
        fileIconParams.setMargins(0, 0, defMargin, 0);
        mediaContainer.addView(fileIcon, fileIconParams);

        playIcon = new ImageView(ctx);
        playIcon.setVisibility(View.GONE);
        playIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        playIcon.setPadding(defMargin, 0, defMargin, 0);
        playIcon.setVisibility(View.GONE);
        // Placed in bubbleLayout, not in mediaContainer, so it floats over the start of the
        // content at 40x40, vertically centred; bind reuses playParams for both this and
        // mediaView.
        bubbleLayout.addView(playIcon, ViewUtils.createFrameParamsScaledGravity(40, 40, Gravity.CENTER_VERTICAL));

        mediaView = new ChatImageView(ctx);
        mediaView.setVisibility(View.GONE);
        mediaView.getRadialProgress().setProgress(20, false);
        bubbleLayout.addView(mediaView, ViewUtils.createFrameParamsScaledGravity(40, 40, Gravity.CENTER_VERTICAL));

        // An empty listener makes mediaView clickable from the start; bindFileMessage and
        // bindVoiceMessage replace it with a real handler.
        mediaView.setOnClickListener(v -> {
        });

        callIcon = new ImageView(ctx);
        LinearLayout.LayoutParams callIconParams = ViewUtils.createLinearParams(40, 40);
        callIconParams.setMargins(0, 0, defMargin, 0);
        mediaContainer.addView(callIcon, callIconParams);
        callIcon.setVisibility(View.GONE);
        callIcon.setClickable(true);
        callIcon.setPadding(AppController.dp(3), 0, AppController.dp(3), 0);
        callIcon.setOnClickListener(this::onCallIconClick);


        textColumn = new LinearLayout(ctx);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        mediaContainer.addView(textColumn, ViewUtils.createWrapContentLinearParams());

        messageText = new ChatTextView(ctx);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.getMsgTextSize());
        messageText.setEmojiSizeRes(R.dimen.chat_item_view_emoji_size, false);
        messageText.setTextColor(theme.getColor("key_rowTextBlack"));
        messageText.setTypeface(robotoFont);
        textColumn.addView(messageText, ViewUtils.createWrapHeightLinear());

        voiceDuration = new TextView(ctx);
        voiceDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        voiceDuration.setVisibility(View.GONE);
        voiceDuration.setAllCaps(true);
        voiceDuration.setTypeface(robotoFont);

        LinearLayout.LayoutParams voiceParams = ViewUtils.createWrapContentLinearParams();
        // Gravity END pushes the voice timer to the trailing edge of textColumn, below the
        // waveform's start.
        voiceParams.gravity = Gravity.END;
        textColumn.addView(voiceDuration, voiceParams);

        waveform = new WaveformSeekBar(ctx);
        waveform.setWaveWidth(4);
        waveform.setWaveGap(1F);
        waveform.setWaveMinHeight(2);
        waveform.setWaveCornerRadius(5);
        waveform.setWaveGravity(WaveGravity.CENTER);
        waveform.setWaveBackgroundColor(Color.WHITE);
        waveform.setWaveProgressColor(getResources().getColor(R.color.green));
        waveform.setMinimumWidth(AppController.dp(160));
        waveform.setSample(new int[]{});
        waveform.setVisibility(View.GONE);
        waveform.setEnabled(false);
        waveform.setProgress(0);
        LinearLayout.LayoutParams waveformParams = ViewUtils.createLinearParams(160, 20);
        // The 45dp start margin leaves room for the 40dp playIcon or mediaView that bubbleLayout
        // draws over the start of the content.
        waveformParams.setMarginStart(AppController.dp(45));
        textColumn.addView(waveform, waveformParams);

        durationText = new TextView(ctx);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.getMsgTextSize() - 2);
        durationText.setVisibility(View.GONE);
        durationText.setTypeface(robotoFont);
        textColumn.addView(durationText, ViewUtils.createWrapContentLinearParams());

        forwardContainer = new LinearLayout(ctx);
        forwardContainer.setVisibility(View.GONE);
        forwardContainer.setPadding(0, defMargin, 0, defMargin);
        forwardContainer.setGravity(Gravity.CENTER_VERTICAL);
        forwardContainer.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(forwardContainer, ViewUtils.createWrapHeightLinear());

        LinearLayout forwardTextColumn = new LinearLayout(ctx);
        forwardTextColumn.setMinimumWidth(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size));
        forwardTextColumn.setOrientation(LinearLayout.VERTICAL);
        forwardTextColumn.setPadding(defMargin, 0, 0, 0);
        forwardContainer.addView(forwardTextColumn, ViewUtils.createWrapHeightLinear());

        forwardTextColumn.addView(forwardTitle = new TextView(ctx), ViewUtils.createWrapContentLinearParams());
        forwardTitle.setText(R.string.app_name);
        forwardTitle.setTypeface(robotoFont, Typeface.BOLD);
        forwardTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.getMsgTextSize() - 2);

        forwardTextColumn.addView(forwardDescription = new ChatTextView(ctx), ViewUtils.createWrapContentLinearParams());
        forwardDescription.setTypeface(robotoFont);
        forwardDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.getMsgTextSize() - 2);
        forwardDescription.setText(R.string.description);

        forwardImage = new RoundedImageView(ctx);
        LinearLayout.LayoutParams imgParams2 = ViewUtils.createWrapHeightLinear();
        imgParams2.topMargin = defMargin;
        forwardTextColumn.addView(forwardImage, imgParams2);
        forwardImage.imageView.setBackgroundColor(getResources().getColor(R.color.grey_soft));
        // Link preview images always get the plain NOT_ANGLE shape with an 8dp radius, whatever
        // the side or grouping of the message.
        forwardImage.setBubbleType(true, AppController.dp(8), Bubble.NOT_ANGLE);

        forwardBar = new View(ctx);
        forwardBar.setBackground(ViewUtils.createRoundedRectDrawable(Color.WHITE, defMargin));
        // Inserted at index 0 so the 2dp bar sits before the text column and stretches to its full
        // height.
        forwardContainer.addView(forwardBar, 0, ViewUtils.createLinearParamsWeight(AppController.dp(2), LayoutParams.MATCH_PARENT, 0));

        infoRow = new LinearLayout(ctx);
        infoRow.setOrientation(LinearLayout.HORIZONTAL);
        infoRow.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams infoParams = ViewUtils.createWrapContentLinearParams();
        // Negative top and end margins pull the time row 2dp up into the content and 1dp past the
        // column's end edge.
        infoParams.setMargins(0, -AppController.dp(2), -AppController.dp(1), 0);
        infoParams.gravity = Gravity.END;
        linearLayout.addView(infoRow, infoParams);

        seenContainer = new LinearLayout(ctx);
        seenContainer.setOrientation(LinearLayout.HORIZONTAL);
        seenContainer.setGravity(Gravity.CENTER_VERTICAL);
        seenContainer.setVisibility(View.GONE);
        infoRow.addView(seenContainer, ViewUtils.createWrapContentLinearParams());

        seenIcon = new ImageView(ctx);
        seenIcon.setImageResource(R.drawable.ic_seen_count);
        LinearLayout.LayoutParams iconParams = ViewUtils.createLinearParams(15, 15);
        iconParams.setMargins(0, 0, AppController.dp(3), 0);
        seenContainer.addView(seenIcon, iconParams);

        seenCount = new TextView(ctx);
        seenCount.setTypeface(robotoFont);
        seenCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        seenContainer.addView(seenCount, ViewUtils.createWrapContentLinearParams());

        seenDivider = new View(ctx);
        LinearLayout.LayoutParams dividerParams = ViewUtils.createLinearParams(1, 12);
        dividerParams.setMargins(AppController.dp(3), 0, AppController.dp(3), 0);
        seenContainer.addView(seenDivider, dividerParams);

        editedView = new TextView(ctx);
        editedView.setTypeface(robotoFont);
        editedView.setVisibility(View.GONE);
        editedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        editedView.setText(ctx.getString(R.string.edited));
        editedView.setPadding(0, 0, AppController.dp(2), 0);
        infoRow.addView(editedView, ViewUtils.createWrapContentLinearParams());

        timeView = new TextView(ctx);
        timeView.setTypeface(robotoFont);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        infoRow.addView(timeView, ViewUtils.createWrapContentLinearParams());

        statusIcon = new ImageView(ctx);
        statusIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        statusIcon.setVisibility(View.GONE);
        // Initial tint only; bind sets a new image and colour filter for every outgoing message.
        statusIcon.setColorFilter(theme.getColor("key_messageStatusIcon"), PorterDuff.Mode.SRC_IN);
        LinearLayout.LayoutParams statusParams = ViewUtils.createLinearParams(15, 15);
        statusParams.setMargins(AppController.dp(3), 0, 0, 0);
        infoRow.addView(statusIcon, statusParams);

    }

    /**
     * Tap handler that bindFileMessage installs on mediaView. Without a network it does nothing.
     * With no local path it downloads from the remote path in getSubtitle. With a local path and
     * downloadStatus 1 it cancels the upload and deletes the message locally; any other status
     * queues the upload again and shows the CANCEL icon.
     */
    private void onFileClick(CallSession mediaObject, int downloadStatus, View v) {
        if (ViewUtils.isNetworkAvailable(getContext())) {
            if (mediaObject.getImageUrl() == null) {
                FileTransferManager.getInstance().downloadFromUrl(mediaObject.getSubtitle(), message.getId(), ViewUtils.getExtensionForMimeType(mediaObject.getSummary()), 5, null, true, false);
                // The observer key is the resolved form of the remote path, which matches the key
                // bind and onAttachedToWindow use for the same message.
                FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), ChatMessageView.this);
            } else {
                if (downloadStatus == 1) {
                    FileTransferManager.getInstance().cancelUploadRequest(mediaObject.getImageUrl());
                    ChatManager.getInstance().deleteMessageLocal(mediaObject.getId(), true);
                } else {
                    if (delegate != null) {
                        delegate.onDownloadRequested(mediaObject.getId(), 1);
                    }
                    // The icon switches to CANCEL before the upload is queued, so the next tap on
                    // the same status is shown as a way to stop it.
                    mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), false, true);
                    FileTransferManager.getInstance().enqueueUpload(mediaObject.getImageUrl(), message.getId(), message.getType(), false);
                    FileTransferManager.getInstance().addObserver(mediaObject.getImageUrl(), ChatMessageView.this);
                }

            }
        }

    }

    private void onReplyClick(View v) {
        if (delegate != null) {
            delegate.onReplyClicked(message.getReplyId());
        }
    }

    /**
     * Also checks message, because the avatar is clickable before the first bind.
     */
    private void onAvatarClick(View v) {
        if (delegate != null && message != null) {
            delegate.onAvatarClicked(message);
        }
    }

    private void onReactionsClick(View v) {
        if (delegate != null)
            delegate.onReactionsClicked(message);
    }

    private void onCallIconClick(View v) {
        if (delegate != null)
            delegate.onCallIconClicked(message);
    }

    /**
     * Passes the index twice, as both the index and the extra argument of onMessageLongClicked.
     */
    private boolean onBubbleLongClick(ChatMessage message, int index, View v) {
        return delegate != null && delegate.onMessageLongClicked(message, true, index, index);
    }

    private boolean onTextLongClick(ChatMessage message, int index, View v) {
        // Set before the delegate runs, so the click that a TextView may deliver after the long
        // press is swallowed by the mention span handler.
        suppressClick = true;
        return delegate != null && delegate.onMessageLongClicked(message, true, index, index);
    }

    /**
     * Play button handler set up by bindVoiceMessage. If there is no local path, it swaps the play
     * icon for the progress view and starts a download. Otherwise it reports a click with index 0
     * and leaves playback to the delegate. Nothing happens while delegate is null.
     */
    private void onPlayClick(CallSession mediaObject, View v) {
        if (delegate != null) {
            if (mediaObject.getImageUrl() == null) {
                playIcon.setVisibility(View.GONE);
                mediaView.setVisibility(View.VISIBLE);
                FileTransferManager.getInstance().downloadFromUrl(mediaObject.getSubtitle(), message.getId(), ViewUtils.getExtensionForMimeType(mediaObject.getSummary()), 5, null, true, false);
                FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
            } else {
                delegate.onMessageClicked(message, 0);
            }
        }
    }

    /**
     * Progress-view handler for voice messages. With network access it downloads when there is no
     * local path, and queues an upload otherwise; unlike onFileClick, it never cancels.
     */
    private void onMediaClick(CallSession mediaObject, View v) {
        if (ViewUtils.isNetworkAvailable(getContext())) {
            if (mediaObject.getImageUrl() == null) {
                FileTransferManager.getInstance().downloadFromUrl(mediaObject.getSubtitle(), message.getId(), ViewUtils.getExtensionForMimeType(mediaObject.getSummary()), 5, null, true, false);
                FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
            } else {
                FileTransferManager.getInstance().enqueueUpload(mediaObject.getImageUrl(), message.getId(), message.getType(), false);
                FileTransferManager.getInstance().addObserver(mediaObject.getImageUrl(), this);
            }
        }

    }

    /**
     * Shows a quote of the message this one replies to. It looks up the replied message through
     * ChatManager; if there is no reply id or the lookup returns null, the container is hidden.
     * The click listener is only attached when the quote is shown.
     */
    private void setReplyMessageData(boolean isOutgoing) {
        if (message.getReplyId() != null) {
            ChatMessage replied = ChatManager.getInstance().getMessage(message.getReplyId());
            if (replied != null) {
                replyText.setText(ViewUtils.getReplyPreviewText(getContext(), replied, channelType));
                if (replied.getSender() != null) {
                    String name = replied.getSender().getDisplayName(false);
                    replyName.setText(name);
                    replyName.setTextColor(nameDrawable.getColor(name));
                }
                int repliedType = replied.getType();
                // Because && binds tighter than ||, the thumbnail is hidden when the replied type
                // is none of 2, 3 and 11, or when it has no media object.
                if (repliedType != 2 && repliedType != 3 && repliedType != 11 || replied.getMediaObject() == null) {
                    replyThumb.setVisibility(View.GONE);
                } else {
                    CallSession repliedMedia = replied.getMediaObject();
                    replyThumb.setVisibility(View.VISIBLE);
                    String thumbUrl = repliedMedia.getThumbnailUrl();
                    // Only a type 2 reply without a thumbnail URL falls back to the full image
                    // URL; types 3 and 11 always use the thumbnail URL, even if it is null.
                    String imageUrl = repliedType == 2 && thumbUrl == null ? repliedMedia.getImageUrl() : thumbUrl;
                    ManagerHelper.with(this).load(imageUrl).placeholder(R.drawable.placeholder).centerCrop().into(replyThumb);
                }
                // For picture, video and location messages the quote is fixed to the media width,
                // so it cannot make the bubble wider than the picture.
                if (message.getType() == 2 || message.getType() == 3 || message.getType() == 6) {
                    LinearLayout.LayoutParams params = ViewUtils.createLinearParamsWeight(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size),
                            LayoutParams.WRAP_CONTENT, 0);
                    replyContainer.setLayoutParams(params);
                }
                replyContainer.setVisibility(View.VISIBLE);
                replyContainer.setOnClickListener(this::onReplyClick);
                return;
            }
        }
        replyContainer.setVisibility(View.GONE);
    }

    /**
     * Text setup used for type 10. It matches bindTextMessage without the unknown-type fallback.
     */
    private void setSMSData(boolean isOutgoing) {
        mediaImage.setVisibility(View.GONE);
        fileIcon.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        voiceDuration.setVisibility(View.GONE);
        textColumn.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        // Resets the one-line and middle-ellipsis settings that the file, contact and call binders
        // leave on the shared messageText.
        messageText.setEllipsize(null);
        messageText.setClickable(false);
        messageText.setMaxLines(Integer.MAX_VALUE);
        setTextWithMentions(messageText, message.getText(), isOutgoing, message.getEntities());
    }

    /**
     * Sets the bubble background and returns whether bind should use the borderless layout. It
     * returns true, with a transparent background, only for a type 1 message whose text
     * EmojiManager resolves to an emoji and which has no reactions and no reply. Every other case
     * draws a bubble and returns false.
     */
    public boolean applyBubbleStyle(int type, BubbleState state) {

        if (type == 1) {
            String text = message.getText();

            // Restores the normal emoji size first, because a previous message on this view may
            // have left it at 70dp.
            messageText.setEmojiSizeRes(R.dimen.chat_item_view_emoji_size, false);
            // The length check keeps the EmojiManager lookup to short texts. For example, a 2-char
            // emoji is looked up, while a 20-char sentence skips straight to the normal bubble.
            if (text != null && text.length() < 15) {
                Emoji emoji = EmojiManager.getInstance().getEmoji(text);
                if (message.getReactions().size() == 0 && emoji != null && message.getReplyId() == null) {
                    messageText.setEmojiSize(AppController.dp(70));
                    bubbleLayout.setBackgroundColor(Color.TRANSPARENT);
                    return true;

                }

            }
        }

        boolean isCall = type == 10;

        ChatMessageView.Bubble bubble;
        // Grouped and last gives END, grouped and not last gives MIDDLE, ungrouped and last gives
        // NOT_ANGLE, and ungrouped and not last gives START.
        if (state.isGrouped) {
            bubble = state.isLastInGroup ? ChatMessageView.Bubble.END : ChatMessageView.Bubble.MIDDLE;
        } else {
            bubble = state.isLastInGroup ? ChatMessageView.Bubble.NOT_ANGLE : ChatMessageView.Bubble.START;
        }

        bubbleLayout.setBackground(ViewUtils.getBubbleDrawable(state.isOutgoing, bubble, isCall));

        // Types other than 1 and 10 also get rounded picture corners of 16dp matching the bubble
        // shape, so a photo's corners follow the bubble's.
        if (type != 1 && type != 10) {
            mediaImage.setBubbleType(state.isOutgoing, AppController.dp(16), bubble);
        }

        return false;
    }

    /**
     * Binds a type 200 message as an icon, a bold title and a status line. The title and icon are
     * chosen from whether it is a conference, the isMuted flag, the side and a zero duration. The
     * circle behind the icon starts in the side's call colour and turns green for an active
     * conference or red for a missed incoming call.
     */
    public final void bindCallMessage(Context ctx, CallSession mediaObject, boolean isOut) {
        mediaImage.setVisibility(View.GONE);
        voiceDuration.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        textColumn.setVisibility(View.VISIBLE);
        fileIcon.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        messageText.setMaxLines(1);
        messageText.setText(mediaObject.getDisplayName());
        fileIcon.setOnClickListener(null);
        fileIcon.setClickable(false);
        durationText.setVisibility(View.VISIBLE);
        callIcon.setVisibility(View.VISIBLE);
        durationText.setLayoutParams(ViewUtils.createWrapHeightLinear());

        // Despite its name, colorKey holds a resolved colour value, not a theme key; it becomes
        // the fill of the oval behind callIcon.
        int colorKey = theme.getColor(isOut ? "key_callOutBg" : "key_callIncBg");
        messageText.setTypeface(messageText.getTypeface(), Typeface.BOLD);

        if (!isOut) {
            messageText.setTextColor(theme.getColor("key_tamosColor"));
        }

        // getMode() must not be null, since equals is called on it.
        boolean isConference = mediaObject.getMode().equals("conference");
        int text;
        int icon;

        if (isConference) {
            if (mediaObject.isMuted()) {
                text = R.string.video_conference;
                icon = isOut ? R.drawable.ic_out_video_call : R.drawable.ic_inc_video_call;
            } else {
                text = R.string.conference_call;
                icon = isOut ? R.drawable.ic_out_voice_call : R.drawable.ic_inc_voice_call;
            }

            if (mediaObject.isActive()) {
                // An active conference shows a head count taken from the size of getMessages().
                // For example, 3 entries give "3 " followed by the active-users string.
                durationText.setText(String.format(Locale.getDefault(), "%d %s", mediaObject.getMessages().size(), ctx.getString(R.string.active_users)));
                colorKey = getResources().getColor(R.color.green);
            } else {
                durationText.setText(
                        mediaObject.getDurationMillis() > 0 ?
                                DateTimeUtils.formatDuration(ctx, mediaObject.getDurationMillis()) :
                                String.format("0 %s", ctx.getString(R.string.second))
                );
            }

        } else {
            // A zero duration marks the call as missed. Only incoming calls get the missed
            // strings, icons and red circle; outgoing calls ignore it.
            boolean isMissed = mediaObject.getDurationMillis() == 0;

            if (isOut) {
                if (mediaObject.isMuted()) {
                    text = R.string.out_video_call;
                    icon = R.drawable.ic_out_video_call;
                } else {
                    text = R.string.out_call;
                    icon = R.drawable.ic_out_voice_call;
                }

            } else {
                if (mediaObject.isMuted()) {
                    if (isMissed) {
                        text = R.string.missed_video_call;
                        icon = R.drawable.ic_mis_video_call;
                        colorKey = getResources().getColor(R.color.red);
                    } else {
                        text = R.string.in_video_call;
                        icon = R.drawable.ic_inc_video_call;
                    }

                } else {
                    if (isMissed) {
                        text = R.string.missed_call;
                        icon = R.drawable.ic_mis_voice_call;
                        colorKey = getResources().getColor(R.color.red);
                    } else {
                        text = R.string.in_call;
                        icon = R.drawable.ic_inc_voice_call;
                    }

                }

            }

            // Durations above zero are formatted by DateTimeUtils; zero prints a literal "0"
            // followed by the localised word for second.
            durationText.setText(
                    mediaObject.getDurationMillis() > 0 ?
                            DateTimeUtils.formatDuration(ctx, mediaObject.getDurationMillis()) :
                            String.format("0 %s", ctx.getString(R.string.second))
            );
        }

        callIcon.setBackground(ViewUtils.createOvalDrawable(colorKey));
        callIcon.setImageResource(icon);
        messageText.setText(ctx.getString(text));

    }

    /**
     * Binds a type 9 message as an icon, a name cut in the middle and a size line. The type
     * argument is the download status passed by bind, and the switch picks what sits at the start:
     * a CANCEL ring with observer (1), RELOAD (2), UPLOAD or DOWNLOAD depending on isLocalFile
     * (0), or the plain file icon (3).
     */
    public final void bindFileMessage(CallSession mediaObject, int type, boolean isOutgoing) {
        mediaDuration = mediaObject.getCapacity().intValue();
        mediaImage.setVisibility(View.GONE);
        voiceDuration.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        textColumn.setVisibility(View.VISIBLE);
        fileIcon.setVisibility(View.VISIBLE);

        messageText.setVisibility(View.VISIBLE);
        messageText.setMaxLines(1);
        messageText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        messageText.setText(mediaObject.getDisplayName());
        fileIcon.setOnClickListener(null);
        fileIcon.setClickable(false);
        durationText.setLayoutParams(ViewUtils.createWrapHeightLinear());

        durationText.setVisibility(View.VISIBLE);
        // Without entities, setTextWithMentions only wraps the size text and sets
        // LinkMovementMethod.
        setTextWithMentions(durationText, ViewUtils.formatFileSize(mediaDuration), isOutgoing, null);
        // The lambda captures this call's mediaObject and status, so a later tap acts on the
        // message as it was at bind time.
        mediaView.setOnClickListener(v -> onFileClick(mediaObject, type, v));

        switch (type) {
            case 1:
                if (isLocalFile) {
                    // A local file is observed under its own path, as an upload would report it;
                    // otherwise the resolved remote path is used, as downloads report it.
                    FileTransferManager.getInstance().addObserver(mediaObject.getImageUrl(), ChatMessageView.this);
                } else {
                    FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), ChatMessageView.this);
                }
                mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), false, false);
                // Starting at 0.01 stores a rounded old percent of 1, so a first progress report
                // of exactly 1% is treated as unchanged and not redrawn.
                mediaView.getRadialProgress().setProgress(0.01F, false);
                mediaView.setVisibility(View.VISIBLE);
                // INVISIBLE, not GONE, keeps the 40dp file icon slot in mediaContainer, so the
                // text does not shift under mediaView, which bubbleLayout draws over that slot.
                fileIcon.setVisibility(View.INVISIBLE);
                break;

            case 2:
                mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.RELOAD), false, false);
                mediaView.setVisibility(View.VISIBLE);
                fileIcon.setVisibility(View.INVISIBLE);
                break;

            case 0:
                mediaView.setVisibility(View.VISIBLE);
                fileIcon.setVisibility(View.INVISIBLE);
                if (isLocalFile) {
                    mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.UPLOAD), false, false);
                } else {
                    mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, false);
                }
                break;

            case 3:
                fileIcon.setVisibility(View.VISIBLE);
                fileIcon.setImageResource(R.drawable.ic_file);
                mediaView.setVisibility(View.GONE);
                break;

        }

    }

    /**
     * Binds a type 11 message. mp4 content shows no picture when a local path exists and auto-play
     * is on. Otherwise it shows a cached thumbnail. Other formats load the full image with the
     * thumbnail as a preview. The radial progress icon then follows the same side, status and
     * download-status table as bindImageMessage.
     */
    public final void bindGifMessage(CallSession mediaObject, boolean isOutgoing, int type, FrameLayout.LayoutParams mediaParams) {
        // A summary containing "mp4" anywhere counts, and a null summary counts as not mp4.
        boolean mp4 = mediaObject.getSummary() != null && mediaObject.getSummary().contains("mp4");
        // Auto-play defaults to true when the preference has never been set.
        boolean autoPlay = AppController.getInstance().getBooleanPref("pref_auto_play", true);
        mediaDuration = mediaObject.getCapacity().intValue();

        fileIcon.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        voiceDuration.setVisibility(View.GONE);
        textColumn.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        // The container is 10dp narrower than the standard media size, and these params are handed
        // back to bind, which sets them on mediaContainer again.
        mediaParams.width = AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size) - AppController.dp(10);
        mediaParams.height = LayoutParams.WRAP_CONTENT;
        mediaContainer.setLayoutParams(mediaParams);

        if (mp4) {
            Log.e(TAG, "setGifData: " + mediaObject.getImageUrl());
            Log.e(TAG, "setGifData:autoPlay " + autoPlay);

            if (mediaObject.getImageUrl() != null && autoPlay) {
                mediaImage.setVisibility(View.GONE);
            } else {
                mediaImage.setVisibility(View.VISIBLE);
                ((BitmapRequest) ((BitmapRequest) GlideManager.with(AppController.getInstance()).load(mediaObject.getThumbnailUrl())
                        .placeholder(R.drawable.placeholder)).diskCacheStrategy(DiskCacheStrategy.ALL))
                        .transition(DrawableTransitionOptions.withCrossFade(200)).into(mediaImage.imageView);
            }

        } else {
            playIcon.setVisibility(View.GONE);
            mediaImage.setVisibility(View.VISIBLE);
            mediaImage.setClickable(false);

            BitmapThumbnailRequest<Drawable> bitmapThumbnailRequest = ManagerHelper.withContext(AppController.getInstance()).asDrawable().load(mediaObject.getThumbnailUrl()).transform(new RoundedCornersTransform(1, 1));
            ((BitmapRequest) GlideManager.with(AppController.getInstance()).load(mediaObject.getImageUrl()).thumbnail(bitmapThumbnailRequest)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)).transition(DrawableTransitionOptions.withCrossFade(200)).into(mediaImage.imageView);

        }

        // Outgoing: status 2 or more shows no icon for a local file or a DOWNLOAD ring at 0
        // otherwise. Status 1 shows CANCEL for download status 1, nothing for 3 and RELOAD
        // otherwise. Other statuses leave the icon as it was.
        if (isOutgoing) {
            if (message.getStatus() >= 2) {
                if (isLocalFile) {
                    mediaImage.imageView.getRadialProgress().setIcon(null, false, true);
                } else {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                    mediaImage.imageView.getRadialProgress().setProgress(0, false);
                }

            } else if (message.getStatus() == 1) {
                if (type == 1) {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                    mediaImage.imageView.getRadialProgress().setProgress(0.01F, false);
                } else if (type == 3) {
                    mediaImage.imageView.getRadialProgress().setIcon(null, false, true);
                } else {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.RELOAD), false, true);
                }

            }

        } else {
            if (isLocalFile) {
                mediaImage.imageView.getRadialProgress().setIcon(null, false, true);
            } else {
                // Incoming remote media with download status 0 or 1 shows a CANCEL ring at 0.01;
                // higher statuses show DOWNLOAD at 0.
                if (type <= 1) {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                    mediaImage.imageView.getRadialProgress().setProgress(0.01F, false);
                } else {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                    mediaImage.imageView.getRadialProgress().setProgress(0, false);
                }

            }

        }

    }

    /**
     * Binds a type 2 message as a rounded picture. The full image loads as a bitmap with the
     * thumbnail as a preview, both through the disk cache, with a 200ms cross-fade. The radial
     * progress icon is chosen from side, status and download status as in bindGifMessage.
     */
    public final void bindImageMessage(CallSession mediaObject, boolean isOutgoing, int type, FrameLayout.LayoutParams mediaParams) {
        mediaDuration = mediaObject.getCapacity().intValue();

        fileIcon.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        voiceDuration.setVisibility(View.GONE);
        textColumn.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        mediaParams.width = AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size) - AppController.dp(10);
        mediaParams.height = LayoutParams.WRAP_CONTENT;
        mediaContainer.setLayoutParams(mediaParams);

        mediaImage.setVisibility(View.VISIBLE);
        mediaImage.setClickable(false);

        // The thumbnail request carries its own rounded-corner transform and is shown until the
        // full image replaces it.
        BitmapThumbnailRequest<Bitmap> bitmapThumbnailRequest = ManagerHelper.withContext(AppController.getInstance()).asBitmap().load(mediaObject.getThumbnailUrl()).transform(new RoundedCornersTransform(1, 1));
        ManagerHelper.withContext(AppController.getInstance()).asBitmap().load(mediaObject.getImageUrl()).thumbnail(bitmapThumbnailRequest).diskCacheStrategy(DiskCacheStrategy.ALL).transition(BitmapTransitionOptions.withCrossFade(200)).into(mediaImage.imageView);

        if (isOutgoing) {
            if (message.getStatus() >= 2) {
                if (isLocalFile) {
                    mediaImage.imageView.getRadialProgress().setIcon(null, false, true);
                } else {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                    mediaImage.imageView.getRadialProgress().setProgress(0, false);
                }

            } else if (message.getStatus() == 1) {
                if (type == 1) {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                    mediaImage.imageView.getRadialProgress().setProgress(0.01F, false);
                } else if (type == 3) {
                    mediaImage.imageView.getRadialProgress().setIcon(null, false, true);
                } else {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.RELOAD), false, true);
                }

            }

        } else {
            if (isLocalFile) {
                mediaImage.imageView.getRadialProgress().setIcon(null, false, true);
            } else {
                if (type <= 1) {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                    mediaImage.imageView.getRadialProgress().setProgress(0.01F, false);
                } else {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                    mediaImage.imageView.getRadialProgress().setProgress(0, false);
                }

            }

        }

    }

    /**
     * Binds a type 6 message as a map picture with an optional caption. The picture only appears
     * when both getLevel() and getRatio() are set. If no snapshot URL exists yet, it asks
     * ChatManager to produce one using the activity's overlay container.
     */
    public final void bindLocationMessage(CallSession mediaObject, FrameLayout.LayoutParams mediaParams, boolean isOutgoing) {
        fileIcon.setVisibility(View.GONE);
        voiceDuration.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        textColumn.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        mediaImage.setClickable(false);

        // An empty or null display name hides the caption; any other value is shown as is.
        if (TextUtils.isEmpty(mediaObject.getDisplayName())) {
            caption.setVisibility(View.GONE);
        } else {
            caption.setVisibility(View.VISIBLE);
            caption.setText(mediaObject.getDisplayName());
        }

        if (mediaObject.getLevel() != null && mediaObject.getRatio() != null) {
            new FrameLayout.LayoutParams(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size), AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size))
                    .setMargins(0, 0, 0, ViewUtils.getMsgTextSize());
            mediaImage.setVisibility(View.VISIBLE);
            mediaImage.imageView.getRadialProgress().setIcon(null, false, true);

            // Loads through the disk cache with a map placeholder, so the placeholder stays while
            // getThumbnailUrl() is still null.
            ManagerHelper.withContext(AppController.getInstance()).asBitmap().load(mediaObject.getThumbnailUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.map_placeholder).transition(BitmapTransitionOptions.withCrossFade(200)).into(mediaImage.imageView);

            if (mediaObject.getThumbnailUrl() == null) {
                ChatManager.getInstance().loadLocationSnapshot(chatActivity, chatActivity.overlayContainer, mediaObject.getId(), mediaObject.getDisplayName(), mediaObject.getLevel(), mediaObject.getRatio());
            }

        }

    }

    /**
     * Binds a type 7 message as a contact icon, a one-line name and a second line with the value
     * from getStreamUrl().
     */
    public final void bindContactMessage(CallSession mediaObject, boolean isOutgoing) {

        mediaImage.setClickable(false);
        mediaImage.setVisibility(View.GONE);
        voiceDuration.setVisibility(View.GONE);
        durationText.setVisibility(View.VISIBLE);
        textColumn.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        fileIcon.setVisibility(View.VISIBLE);

        fileIcon.setImageResource(R.drawable.ic_account_circle_black_24dp);
        fileIcon.setOnClickListener(null);
        fileIcon.setClickable(false);

        messageText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        messageText.setMaxLines(1);
        // Falls back to the stream URL value when the display name is empty or null, so the first
        // line is never left blank while that value exists.
        messageText.setText(TextUtils.isEmpty(mediaObject.getDisplayName()) ? mediaObject.getStreamUrl() : mediaObject.getDisplayName());

        // The plain setText is immediately replaced by the spannable version set on the next line.
        durationText.setText(mediaObject.getStreamUrl());
        setTextWithMentions(durationText, mediaObject.getStreamUrl(), isOutgoing, null);

    }

    /**
     * Writes the reaction summary into both the visible strip and its invisible copy, or clears
     * and hides both when there are no reactions. The total is summed over the "count" field of
     * the realm list, not counted by entries.
     */
    public final void bindReactions() {
        if (message.getReactions().size() > 0) {
            StringBuilder reactions = new StringBuilder();
            int reactionCount = message.getReactions().where().sum("count").intValue();

            // At most the first three emojis are appended: the loop stops after index 2. For
            // example, four reaction entries show only three emojis.
            for (int i = 0; i < message.getReactions().size(); i++) {
                reactions.append(((IdentifiedItem) message.getReactions().get(i)).getEmoji());
                if (i == 2) {
                    break;
                }
            }

            // The number is only added when the total exceeds 1. Two entries with counts 2 and 1
            // show two emojis followed by " 3"; a single reaction with count 1 shows just the
            // emoji.
            if (reactionCount > 1) {
                reactions.append(" ").append(reactionCount);
            }

            reactionsView.setText(reactions.toString());
            reactionsShadow.setText(reactions.toString());
            reactionsView.setVisibility(View.VISIBLE);
            reactionsShadow.setVisibility(View.INVISIBLE);

        } else {
            reactionsView.setText("");
            reactionsShadow.setText("");
            reactionsView.setVisibility(View.GONE);
            reactionsShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a plain text body with mentions and links from the message entities. The type argument
     * is the message type: bind also routes unknown types here, and for them the body is
     * overwritten with the update-app string.
     */
    public final void bindTextMessage(int type, boolean isOutgoing) {
        mediaImage.setVisibility(View.GONE);
        fileIcon.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        voiceDuration.setVisibility(View.GONE);
        textColumn.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        // Undoes the one-line and ellipsis settings that other binders may have left on the shared
        // messageText.
        messageText.setEllipsize(null);
        messageText.setClickable(false);
        messageText.setMaxLines(Integer.MAX_VALUE);
        setTextWithMentions(messageText, message.getText(), isOutgoing, message.getEntities());

        // unknown message types ask the user to update the app
        if (type != 1)
            setTextWithMentions(messageText, AppController.getStringRes(R.string.update_app), isOutgoing, null);

    }

    /**
     * Wraps text in a SpannableString, applies one set of spans per entity, and sets
     * LinkMovementMethod, without which the clickable spans would not receive taps. text must not
     * be null, because SpannableString is built from it.
     */
    public final void setTextWithMentions(TextView view, String text, boolean isOutgoing, RealmList<LinkItem> entities) {
        SpannableString ss = new SpannableString(text);

        if (entities != null) {
            for (LinkItem entity : entities) {
                // applyMentionSpan adds spans to the same object and returns it, so the
                // reassignment keeps the same instance.
                ss = applyMentionSpan(ss, entity, isOutgoing);
            }
        }

        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(ss);
    }

    /**
     * Binds a type 3 message like bindImageMessage but loads drawables with a video placeholder.
     * Where the image version shows no icon, this one shows a PLAY icon: local outgoing files,
     * status 1 with download status 3, and local incoming files.
     */
    public final void bindVideoMessage(CallSession mediaObject, boolean isOutgoing, int type, FrameLayout.LayoutParams mediaParams) {
        mediaDuration = mediaObject.getCapacity().intValue();

        fileIcon.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        voiceDuration.setVisibility(View.GONE);
        textColumn.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        // Only the width is reset here; the height stays whatever bind's fresh wrap-content params
        // carry.
        mediaParams.width = AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size) - AppController.dp(10);
        mediaContainer.setLayoutParams(mediaParams);

        mediaImage.setVisibility(View.VISIBLE);
        mediaImage.setClickable(false);

        BitmapThumbnailRequest<Drawable> bitmapThumbnailRequest = ManagerHelper.withContext(AppController.getInstance()).asDrawable().load(mediaObject.getThumbnailUrl()).placeholder(R.drawable.video_placeholder).transform(new RoundedCornersTransform(1, 1));
        ManagerHelper.withContext(AppController.getInstance()).asDrawable().load(mediaObject.getImageUrl()).thumbnail(bitmapThumbnailRequest).diskCacheStrategy(DiskCacheStrategy.ALL).transition(DrawableTransitionOptions.withCrossFade(200)).into(mediaImage.imageView);

        if (isOutgoing) {
            if (message.getStatus() >= 2) {
                if (isLocalFile) {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.PLAY), false, true);
                } else {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                    mediaImage.imageView.getRadialProgress().setProgress(0, false);
                }

            } else if (message.getStatus() == 1) {
                if (type == 1) {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                    mediaImage.imageView.getRadialProgress().setProgress(0.01F, false);
                } else if (type == 3) {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.PLAY), false, true);
                } else {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.RELOAD), false, true);
                }

            }

        } else {
            if (isLocalFile) {
                mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.PLAY), false, true);
            } else {
                if (type <= 1) {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                    mediaImage.imageView.getRadialProgress().setProgress(0.01F, false);
                } else {
                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                    mediaImage.imageView.getRadialProgress().setProgress(0, false);
                }

            }

        }

    }

    /**
     * Binds a type 5 message as a waveform with a timer and a play button or progress ring. The
     * play icon shows pause only while AppMediaController is playing this message id and is not
     * paused. The switch on download status decides between the ring and the button.
     */
    public final void bindVoiceMessage(CallSession mediaObject, int type) {
        mediaImage.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        textColumn.setVisibility(View.VISIBLE);
        voiceDuration.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.GONE);
        waveform.setVisibility(View.VISIBLE);
        // The waveform bars come from getWaveformLevels(); the view starts disabled in initViews,
        // so it displays progress without taking drag input.
        waveform.setSample(mediaObject.getWaveformLevels());

        if (AppMediaController.getInstance().isPlaying(message.getId()) && !AppMediaController.getInstance().isPaused()) {
            playIcon.setImageResource(R.drawable.ic_pause_black_24dp);
        } else {
            playIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }

        // getPosition() is treated as whole seconds. For example, 125 becomes "02:05" and 59
        // becomes "00:59".
        String time = String.format(Locale.getDefault(), "%02d:%02d", mediaObject.getPosition() / 60, mediaObject.getPosition() % 60);
        voiceDuration.setText(time);
        playIcon.setOnClickListener(v -> onPlayClick(mediaObject, v));
        mediaView.setOnClickListener(v -> onMediaClick(mediaObject, v));

        // Status 1 shows a CANCEL ring, 0 and 2 show RELOAD, and 3 swaps the ring for the play
        // button; any other value keeps the hidden play button set above.
        switch (type) {
            case 1:
                playIcon.setVisibility(View.GONE);
                mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), false, false);
                mediaView.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 0:
                playIcon.setVisibility(View.GONE);
                mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.RELOAD), false, false);
                mediaView.setVisibility(View.VISIBLE);
                break;
            case 3:
                playIcon.setVisibility(View.VISIBLE);
                mediaView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Fills the forward container with the link preview stored on the message media, reusing the
     * forward title, description and image views. The title falls back to the site name and the
     * image to the icon, and each part hides when empty. With no media or no preview, the
     * container is hidden and ChatManager.retryRequest is called with the link text, value and
     * message id.
     */
    public final void bindLinkPreview(LinkItem linkItem) {
        if (message.getMediaObject() != null) {
            Link xRef = message.getMediaObject().getLinkPreview();

            if (xRef != null) {
                String imgUrl = xRef.getImage();
                // An empty or null title falls back to getSiteName(); if both are empty, the title
                // view is hidden.
                String title = TextUtils.isEmpty(xRef.getTitle()) ? xRef.getSiteName() : xRef.getTitle();

                if (TextUtils.isEmpty(imgUrl)) imgUrl = xRef.getIcon();

                if (TextUtils.isEmpty(title)) {
                    forwardTitle.setVisibility(View.GONE);
                } else {
                    forwardTitle.setText(title);
                    forwardTitle.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(xRef.getDescription())) {
                    forwardDescription.setVisibility(View.GONE);
                } else {
                    forwardDescription.setText(xRef.getDescription());
                    forwardDescription.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(imgUrl)) {
                    ((BitmapRequest) ((BitmapRequest) ((BitmapRequest) GlideManager.with(getContext()).asDrawable().load(imgUrl)
                            .placeholder(R.drawable.placeholder)).centerCrop()).diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(forwardImage.imageView);
                    forwardImage.setVisibility(View.VISIBLE);

                } else {
                    forwardImage.setVisibility(View.GONE);
                }

                forwardBar.setVisibility(View.VISIBLE);
                forwardContainer.setVisibility(View.VISIBLE);

                return;
            }

        }

        forwardContainer.setVisibility(View.GONE);
        forwardBar.setVisibility(View.GONE);

        ChatManager.getInstance().retryRequest(linkItem.getText(), linkItem.getValue(), message.getId());

    }

    /**
     * Updates the voice timer and waveform from playback progress. A zero position and zero
     * percent reset the display to the full length from getPosition(). Otherwise the sign of the
     * percent is dropped, values below 1 are read as fractions and scaled by 100, larger values
     * are taken as percents, and both are clamped to 0..100. For example, 0.42 shows 42 and 150
     * shows 100.
     */
    public void onVoiceProgress(int progressPosition, float completionPercentage) {
        float percent = Math.abs(completionPercentage);

        if (percent == 0 && progressPosition == 0) {
            int totalDuration = message.getMediaObject().getPosition();
            String durationText = String.format(Locale.getDefault(), "%02d:%02d", totalDuration / 60, totalDuration % 60);
            voiceDuration.setText(durationText);
            waveform.setProgress(0);
            return;
        }

        String timeText = String.format(Locale.getDefault(), "%02d:%02d", progressPosition / 60, progressPosition % 60);
        float clampedPercent;
        if (percent < 1) {
            clampedPercent = Math.max(Math.min(percent * 100, 100), 0);
        } else {
            clampedPercent = Math.max(Math.min(percent, 100), 0);
        }
        waveform.setProgress((int) clampedPercent);
        voiceDuration.setText(timeText);

    }

    private void resetWaveform() {
        waveform.setProgress(0);
    }

    /**
     * Swaps the play button image. With reset set, the waveform returns to 0 about 50ms later on
     * the main thread instead of right away.
     */
    public void setPlayState(int iconRes, boolean reset) {
        playIcon.setImageResource(iconRes);
        if (reset) {
            AppController.postToMainDelayed(this::resetWaveform, 50);
        }

    }

    /**
     * Upload progress callback from FileTransferManager. It turns current/total into a whole
     * percent, then updates mediaImage's ring for types 2 and 3 or mediaView's ring otherwise, but
     * only when the rounded percent differs from the one already shown.
     */
    @Override
    public void onUploadProgress(String url, long total, long current) {
        // A total of 0 or less is ignored, which also prevents division by zero below.
        if (total < 1) return;

        // The division is on longs, so the percent is truncated before clamping. For example,
        // current 150 of total 400 gives 15000/400 = 37, stored in the ring as 0.37.
        float progress = Math.max(Math.min(100L * current / total, 100L), 0);
        int mediaType = message.getType();

        if (mediaType == 2 || message.getType() == 3) {
            int oldPercent = Math.round(mediaImage.imageView.getRadialProgress().getProgress() * 100);
            boolean progressChanged = oldPercent != Math.round(progress);

            if (progressChanged) {
                mediaImage.imageView.getRadialProgress().setProgress(progress > 0 ? progress / 100 : 0, true);
                // Delegate updates are throttled to percents divisible by 20, for example 20, 40
                // and 100, instead of every change.
                if (progress % 20 == 0 && delegate != null) delegate.onMediaProgress(message);
            }
        } else {
            int oldPercent = Math.round(mediaView.getRadialProgress().getProgress() * 100);
            boolean progressChanged = oldPercent != Math.round(progress);

            if (progressChanged) {
                if (progress % 15 == 0 && delegate != null) {
                    delegate.onMediaProgress(message);
                }

                // The CANCEL icon is set on each change, so an upload resumed from the RELOAD
                // state shows as stoppable.
                mediaView.getRadialProgress().setIcon(mediaView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                mediaView.getRadialProgress().setProgress(progress > 0 ? progress / 100 : 0, true);
            }

            // The ring is forced visible for non-picture types, since bindFileMessage or
            // bindVoiceMessage may have hidden it.
            if (mediaView.getVisibility() == View.GONE) {
                mediaView.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Download progress callback. It works like onUploadProgress, but always sets the CANCEL icon
     * on a change and never notifies the delegate.
     */
    @Override
    public void onDownloadProgress(String url, long total, long current) {
        // A total of -1 falls back to the size stored in mediaDuration. For example, with
        // mediaDuration 2000 and current 500, the ring shows 25%.
        if (total == -1) total = mediaDuration;
        if (total < 1) return;

        float progress = Math.max(Math.min(100L * current / total, 100L), 0);
        int mediaType = message.getType();

        if (mediaType == 2 || message.getType() == 3) {
            int oldPercent = Math.round(mediaImage.imageView.getRadialProgress().getProgress() * 100);
            boolean progressChanged = oldPercent != Math.round(progress);

            if (progressChanged) {
                mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                mediaImage.imageView.getRadialProgress().setProgress(progress > 0 ? progress / 100 : 0, true);
            }

        } else {
            if (mediaView.getVisibility() == View.GONE) {
                mediaView.setVisibility(View.VISIBLE);
            }

            int oldPercent = Math.round(mediaView.getRadialProgress().getProgress() * 100);
            boolean progressChanged = oldPercent != Math.round(progress);

            if (progressChanged) {
                mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                mediaView.getRadialProgress().setProgress(progress > 0 ? progress / 100 : 0, true);
            }
        }

    }

    /**
     * Binds one message into the reused view tree. It resets per-message state, styles the row for
     * its side, applies the bubble shape, dispatches on the type to a binder, and wires the click
     * listeners. It then sets the status icon and finishes the media size, padding and time-row
     * placement. The reply quote and reactions are bound last.
     */
    public void bind(ChatMessage message, int index, BubbleState state, ChatActivity activity) {
        chatActivity = activity;

        boolean isCall;
        boolean removeMargin;
        AccountProfile sender = message.getSender();
        // Cleared before the switch, because only types 2, 3, 5, 9 and 11 set it again from the
        // local path check.
        isLocalFile = false;
        this.message = message;
        CallSession mediaObject = message.getMediaObject();
        int type = this.message.getType();
        isCall = type == 10;
        int downloadStatus = this.message.getDownloadStatus();
        String messageId = this.message.getId();

        // Hides parts that only some binders show again, and clears fileIcon padding from a
        // previous message.
        playIcon.setVisibility(View.GONE);
        forwardContainer.setVisibility(View.GONE);
        forwardBar.setVisibility(View.GONE);
        fileIcon.setPadding(0, 0, 0, 0);

        // Edits the wrapper's existing params in place, so both sides must remove the opposite
        // ALIGN_PARENT rule; otherwise rules from the previous message would remain.
        LayoutParams bubbleParams = (LayoutParams) bubbleWrapper.getLayoutParams();
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(AppController.dp(40), AppController.dp(40));
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The -7dp top margin pulls the reaction strip up so it overlaps the bottom edge of the
        // bubble.
        nameParams.setMargins(0, -AppController.dp(7), 0, 0);
        LayoutParams replyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams playParams = (FrameLayout.LayoutParams) playIcon.getLayoutParams();
        playParams.setMargins(0, 0, 0, 0);
        FrameLayout.LayoutParams mediaParams = ViewUtils.createWrapContentParams();
        mediaParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams containerParams = ViewUtils.createWrapContentLinearParams();
        containerParams.gravity = Gravity.END;
        messageText.setTypeface(messageText.getTypeface(), Typeface.NORMAL);

        // bind appearance based on who sent message
        GradientDrawable mayaxs = new GradientDrawable();

        // Outgoing rows use the out colour keys, sit on the right with a 48dp left margin, and
        // never show the avatar or sender name.
        if (state.isOutgoing) {
            callIcon.setColorFilter(theme.getColor("key_outMsgEnd"));
            playIcon.setColorFilter(theme.getColor("key_outMsgEnd"));
            playIcon.setBackground(ViewUtils.createOvalDrawable(theme.getColor("key_callOutBg")));
            messageText.setTextColor(theme.getColor("key_outMsgText"));
            caption.setTextColor(theme.getColor("key_outMsgText"));
            forwardTitle.setTextColor(theme.getColor("key_outMsgText"));
            forwardDescription.setTextColor(theme.getColor("key_outMsgText"));
            replyText.setTextColor(theme.getColor("key_outMsgText"));
            replyText.setTextColor(theme.getColor("key_outMsgText"));

            timeView.setTextColor(theme.getColor("key_outMsgInfo"));
            durationText.setTextColor(theme.getColor("key_outMsgInfo"));
            seenCount.setTextColor(theme.getColor("key_outMsgInfo"));
            voiceDuration.setTextColor(theme.getColor("key_outMsgInfo"));
            seenDivider.setBackgroundColor(theme.getColor("key_outMsgInfo"));
            seenIcon.setColorFilter(theme.getColor("key_outMsgInfo"));
            editedView.setTextColor(theme.getColor("key_outMsgInfo"));

            replyLine.setBackgroundColor(theme.getColor("key_outMsgReply"));
            forwardBar.setBackground(ViewUtils.createRoundedRectDrawable(theme.getColor("key_outMsgReply"), AppController.dp(5)));

            fileIcon.setColorFilter(theme.getColor("key_outMsgText"));

            mayaxs.setColor(theme.getColor("key_progressOut"));

            reactionsView.setBackground(ViewUtils.createStrokedRoundedDrawable(theme.getColor("key_ReactionBgOut"), AppController.dp(15), theme.getColor("key_ReactionLine")));

            // The 48dp left margin limits an outgoing bubble's width so it always leaves a gap on
            // the left.
            bubbleParams.setMargins(AppController.dp(48), 0, 0, 0);
            bubbleParams.removeRule(ALIGN_PARENT_LEFT);
            bubbleParams.addRule(ALIGN_PARENT_RIGHT, -1);
            bubbleWrapper.setLayoutParams(bubbleParams);
            mediaParams.gravity = Gravity.CENTER_VERTICAL;

            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            avatarParams.addRule(ALIGN_PARENT_BOTTOM);
            replyParams.addRule(ALIGN_PARENT_END);
            nameParams.addRule(BELOW, R.id.bubble_layout_id);
            nameParams.addRule(RelativeLayout.ALIGN_START, R.id.bubble_layout_id);
            avatar.setVisibility(View.GONE);
            senderName.setVisibility(View.GONE);

        } else {
            callIcon.setColorFilter(Color.WHITE);
            playIcon.setColorFilter(Color.WHITE);
            playIcon.setBackground(ViewUtils.createOvalDrawable(theme.getColor("key_callIncBg")));
            // userOrDM is true when channelType is anything except "DM"; it decides the 48dp
            // avatar gutter and whether the avatar is loaded.
            boolean userOrDM = !channelType.equals("DM");
            messageText.setTextColor(theme.getColor("key_incMsgText"));
            caption.setTextColor(theme.getColor("key_incMsgText"));
            forwardTitle.setTextColor(theme.getColor("key_incMsgText"));
            forwardDescription.setTextColor(theme.getColor("key_incMsgText"));
            replyText.setTextColor(theme.getColor("key_incMsgText"));

            timeView.setTextColor(theme.getColor("key_incMsgInfo"));
            durationText.setTextColor(theme.getColor("key_incMsgInfo"));
            seenCount.setTextColor(theme.getColor("key_incMsgInfo"));
            voiceDuration.setTextColor(theme.getColor("key_incMsgInfo"));
            seenDivider.setBackgroundColor(theme.getColor("key_incMsgInfo"));
            seenIcon.setColorFilter(theme.getColor("key_incMsgInfo"));
            editedView.setTextColor(theme.getColor("key_incMsgInfo"));

            replyLine.setBackgroundColor(theme.getColor("key_incMsgReply"));

            forwardBar.setBackground(ViewUtils.createRoundedRectDrawable(theme.getColor("key_incMsgReply"), AppController.dp(5)));

            fileIcon.setColorFilter(theme.getColor("key_incMsgText"));
            mayaxs.setColor(theme.getColor("key_progressInc"));
            reactionsView.setBackground(ViewUtils.createStrokedRoundedDrawable(theme.getColor("key_ReactionBgInc"), AppController.dp(15), theme.getColor("key_ReactionLine")));

            bubbleParams.removeRule(ALIGN_PARENT_RIGHT);
            bubbleParams.addRule(ALIGN_PARENT_LEFT, -1);
            // Outside "DM" chats the bubble starts 48dp in, past the 40dp avatar, and every
            // incoming bubble keeps 45dp free on the right.
            bubbleParams.setMargins(userOrDM ? AppController.dp(48) : 0, 0, AppController.dp(45), 0);
            bubbleWrapper.setLayoutParams(bubbleParams);
            mediaParams.gravity = Gravity.CENTER_VERTICAL;

            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            avatarParams.addRule(ALIGN_PARENT_BOTTOM);
            replyParams.addRule(ALIGN_PARENT_START);
            nameParams.addRule(BELOW, R.id.bubble_layout_id);
            nameParams.addRule(RelativeLayout.ALIGN_END, R.id.bubble_layout_id);

            // Grouped follow-up messages show neither name nor avatar. DM chats never show a name,
            // and their avatar keeps its last visibility.
            if (state.isGrouped) {
                avatar.setVisibility(View.GONE);
                senderName.setVisibility(View.GONE);
                senderName.setText("");
            } else if ("DM".equals(channelType)) {
                senderName.setVisibility(View.GONE);
                senderName.setText("");
            } else {
                // user or channel
                if (sender != null) {
                    String displayName = sender.getDisplayName(false);
                    // With a name header, the play and progress views move 8dp down so they line
                    // up with the content under the name.
                    playParams.setMargins(0, AppController.dp(8), 0, 0);
                    senderName.setVisibility(View.VISIBLE);
                    senderName.setText(displayName);
                    senderName.setTextColor(nameDrawable.getColor(displayName));
                    if (userOrDM) {
                        avatar.setVisibility(View.VISIBLE);
                        ManagerHelper.withContext(AppController.getInstance()).load(sender.getAvatarUrl()).circleCrop().placeholder(R.drawable.ic_avatar).into(avatar);
                    } else {
                        avatar.setVisibility(View.GONE);
                    }
                } else {
                    senderName.setVisibility(View.GONE);
                    senderName.setText("");
                    avatar.setVisibility(View.GONE);
                }

            }

        }

        mayaxs.setCornerRadius(8);
        // The result starts removeMargin. The media branches of the switch below may set it to
        // true, but never back to false.
        removeMargin = applyBubbleStyle(type, state);
        int height = AppController.dp(5);

        avatar.setLayoutParams(avatarParams);
        mediaContainer.setLayoutParams(mediaParams);
        // An edited flag of exactly 1 shows the edited label; any other value hides it.
        editedView.setVisibility(this.message.getEditedFlag() == 1 ? VISIBLE : GONE);
        // Type 10 messages get "SMS " before the formatted time.
        timeView.setText((isCall ? "SMS " : "") + DateTimeUtils.formatTime(this.message.getTime()));

        fileIcon.setBackground(null);
        fileIcon.setPadding(0, 0, 0, 0);
        bubbleLayout.setPadding(bubblePadding, bubblePadding, bubblePadding, bubblePadding);

        // Target size handed to ViewUtils.scaleRatio; it also replaces a missing volume or score
        // when building the ratio.
        double minMediaSize = AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size);
        ViewUtils.Ratio ratio = null;

        switch (type) {
            case 1:
                bindTextMessage(type, state.isOutgoing);
                break;
            case 2:
                if (mediaObject != null) {
                    if (mediaObject.getImageUrl() != null) {
                        String localPath = mediaObject.getImageUrl();
                        // getImageUrl() is treated as a local path; a remote-only message keeps
                        // isLocalFile false and is observed under its resolved remote path
                        // instead.
                        isLocalFile = new File(localPath).exists();
                    } else {
                        FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
                    }
                    bindImageMessage(mediaObject, state.isOutgoing, downloadStatus, mediaParams);
                    // Only types 2 and 3 compute a ratio; its numerator becomes mediaImage's width
                    // and its denominator its height near the end of bind.
                    ratio = ViewUtils.scaleRatio(minMediaSize, new ViewUtils.Ratio((mediaObject.getVolume() != null ? mediaObject.getVolume() : minMediaSize), (mediaObject.getScore() != null ? mediaObject.getScore() : minMediaSize)));
                    removeMargin = true;
                }

                break;
            case 3:
                if (mediaObject != null) {
                    if (mediaObject.getImageUrl() != null) {
                        String localPath = mediaObject.getImageUrl();
                        isLocalFile = new File(localPath).exists();
                    } else {
                        FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
                    }

                    bindVideoMessage(mediaObject, state.isOutgoing, downloadStatus, mediaParams);
                    ratio = ViewUtils.scaleRatio(minMediaSize, new ViewUtils.Ratio((mediaObject.getVolume() != null ? mediaObject.getVolume() : minMediaSize), (mediaObject.getScore() != null ? mediaObject.getScore() : minMediaSize)));
                    removeMargin = true;
                }

                break;
            case 4:
                break;
            case 5:
                if (mediaObject != null) {
                    if (mediaObject.getImageUrl() != null) {
                        String localPath = mediaObject.getImageUrl();
                        isLocalFile = new File(localPath).exists();
                    }

                    // Voice messages are observed neither here nor in the other branches; only
                    // their taps and onAttachedToWindow register an observer.
                    bindVoiceMessage(mediaObject, this.message.getDownloadStatus());
                }

                break;
            case 6:
                if (mediaObject != null) {
                    bindLocationMessage(mediaObject, mediaParams, state.isOutgoing);
                    // Location bubbles drop their side padding so the map fills the bubble, and
                    // only the bottom keeps 5dp.
                    bubbleLayout.setPadding(0, 0, 0, height);
                    infoRow.setPadding(AppController.dp(2), AppController.dp(2), height, AppController.dp(2));
                }

                break;
            case 7:
                if (mediaObject != null) bindContactMessage(mediaObject, state.isOutgoing);
                break;
            case 9:
                if (mediaObject != null) {
                    if (mediaObject.getImageUrl() != null) {
                        String localPath = mediaObject.getImageUrl();
                        isLocalFile = new File(localPath).exists();
                    } else {
                        FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
                    }

                    bindFileMessage(mediaObject, downloadStatus, state.isOutgoing);
                }

                break;
            case 10:
                setSMSData(state.isOutgoing);
                break;
            case 11:
                if (mediaObject != null) {
                    if (mediaObject.getImageUrl() != null) {
                        String localPath = mediaObject.getImageUrl();
                        isLocalFile = new File(localPath).exists();
                    } else {
                        // When a gif has a caption, that value is used as the observer key instead
                        // of the resolved remote path.
                        if (mediaObject.getCaption() == null) {
                            FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
                        } else {
                            FileTransferManager.getInstance().addObserver(mediaObject.getCaption(), this);
                        }

                    }

                    bindGifMessage(mediaObject, state.isOutgoing, downloadStatus, mediaParams);
                    removeMargin = true;
                }

                break;
            case 200:
                if (mediaObject != null) bindCallMessage(getContext(), mediaObject, state.isOutgoing);
                break;
            default:
                // update app
                bindTextMessage(type, state.isOutgoing);
                break;
        }

        // ChatMessageClickListener receives this view with the same values that onMessageClick
        // takes, captured at this bind.
        bubbleLayout.setOnClickListener(new ChatMessageClickListener(this, type, index, mediaObject, state, messageId, downloadStatus, message));
        bubbleLayout.setOnLongClickListener((v) -> onBubbleLongClick(message, index, v));
        messageText.setOnLongClickListener(v -> onTextLongClick(message, index, v));

        // Outgoing icons: below 1 is waiting, 10 is error in red, "Saved" and "Broadcast" chats
        // always show seen in the seen colour, and otherwise 1 is delivered, 2 is seen in the info
        // colour and anything higher is seen in the seen colour.
        int status = this.message.getStatus();

        if (state.isOutgoing) {
            statusIcon.setVisibility(VISIBLE);

            if (status < 1) {
                statusIcon.setImageResource(R.drawable.ic_status_waiting);
                statusIcon.setColorFilter(theme.getColor("key_outMsgInfo"));
            } else if (status == 10) {
                statusIcon.setImageResource(R.drawable.ic_error);
                statusIcon.setColorFilter(getResources().getColor(R.color.red));
            } else {
                if (channelType.equals("Saved") || channelType.equals("Broadcast")) {
                    statusIcon.setImageResource(R.drawable.ic_status_seen);
                    statusIcon.setColorFilter(theme.getColor("key_msgSeenStatus"));
                } else if (status == 1) {
                    statusIcon.setImageResource(R.drawable.ic_status_delivered);
                    statusIcon.setColorFilter(theme.getColor("key_outMsgInfo"));
                } else if (status == 2) {
                    statusIcon.setImageResource(R.drawable.ic_status_seen);
                    statusIcon.setColorFilter(theme.getColor("key_outMsgInfo"));
                } else {
                    statusIcon.setImageResource(R.drawable.ic_status_seen);
                    statusIcon.setColorFilter(theme.getColor("key_msgSeenStatus"));
                }

            }

        } else {

            statusIcon.setVisibility(View.GONE);
            // Incoming messages with status 0, 1 or 2 report onMessageShown on every bind, so the
            // delegate may hear about the same message more than once.
            if (status < 3) {
                if (delegate != null) {
                    delegate.onMessageShown(this.message);
                }
            }

        }

        LinearLayout.LayoutParams updatedPLayout;
        // Without a ratio, the existing mediaImage params are edited in place, keeping the size
        // set by an earlier bind or by initViews.
        if (ratio != null) {
            updatedPLayout = ViewUtils.createLinearParamsWeight((int) ratio.getNumerator(), (int) ratio.getDenominator(), 0);
        } else {
            updatedPLayout = (LinearLayout.LayoutParams) mediaImage.getLayoutParams();
        }

        updatedPLayout.setMargins(0, 0, 0, 0);
        textColumn.setPadding(0, 0, 0, 0);

        // removeMargin is the borderless layout for pictures, videos, gifs and big emoji. The time
        // row gets a darkened background with white text, bubble padding is removed, and for media
        // the row is pulled up over the bottom of the picture.
        if (removeMargin) {
            if (type != 1) {
                // -20dp lifts the time row onto the media; type 1 is skipped because a big emoji
                // has no picture to overlay.
                containerParams.setMargins(0, -AppController.dp(20), AppController.dp(5), 0);
            }

            infoRow.setBackgroundResource(R.drawable.msg_status_bg);
            infoRow.setPadding(AppController.dp(2), 0, AppController.dp(2), 0);
            timeView.setTextColor(Color.WHITE);
            seenCount.setTextColor(Color.WHITE);
            seenDivider.setBackgroundColor(Color.WHITE);
            seenIcon.setColorFilter(Color.WHITE);
            editedView.setTextColor(Color.WHITE);

            senderName.setPadding(bubblePadding, 0, 0, AppController.dp(1));

            // Top padding returns only when there is no sender name but there is a reply. For
            // example, a reply in a DM gets 7dp at the top so the quote does not touch the bubble
            // edge.
            bubbleLayout.setPadding(0, senderName.getVisibility() == GONE && this.message.getReplyId() != null ? bubblePadding : 0, 0, 0);
            messageText.setPadding(0, 0, 0, AppController.dp(5));

            replyContainer.setPadding(height, 0, 0, height);

        } else {
            senderName.setPadding(0, 0, 0, AppController.dp(1));

            infoRow.setBackgroundColor(Color.TRANSPARENT);

            messageText.setPadding(0, 0, 0, 0);
            containerParams.setMargins(0, -AppController.dp(2), 0, 0);
            if (senderName.getVisibility() == View.VISIBLE) {
                updatedPLayout.setMargins(0, 0, 0, 0);
            }

            replyContainer.setPadding(0, 0, 0, height);
            // Location bubbles, which had their padding removed in the switch, get the same name
            // padding and top-padding rule as the borderless layout.
            if (type == 6) {
                senderName.setPadding(bubblePadding, 0, 0, AppController.dp(1));
                bubbleLayout.setPadding(0, senderName.getVisibility() == GONE && this.message.getReplyId() != null ? bubblePadding : 0, 0, 0);
            } else {
                senderName.setPadding(0, 0, 0, AppController.dp(1));
            }

        }

        // All layout params built above are applied together here, after the switch, because some
        // binders also set params on mediaContainer.
        playIcon.setLayoutParams(playParams);
        mediaView.setLayoutParams(playParams);
        mediaImage.setLayoutParams(updatedPLayout);
        infoRow.setLayoutParams(containerParams);
        bubbleLayout.setLayoutParams(replyParams);
        reactionsView.setLayoutParams(nameParams);

        // Runs after the padding logic; it may override replyContainer's params for media types
        // but not its padding.
        setReplyMessageData(state.isOutgoing);
        bindReactions();
    }

    /**
     * Adds a clickable span, a colour span and an underline over the entity's range and returns
     * the same SpannableString. The spans are skipped when the entity ends beyond the text or has
     * no value. Entities of type 6 always go on to bindLinkPreview, whether or not spans were
     * added.
     */
    public final SpannableString applyMentionSpan(SpannableString ss, LinkItem entity, boolean isOutgoing) {
        // Only the end is checked against the length; the start is used as the entity gives it.
        if (entity.getEnd() <= ss.length() && entity.getValue() != null) {
            ss.setSpan(new LinkClickableSpan(entity) {
                @Override
                public void handleClick(LinkItem mention) {
                    super.handleClick(mention);
                    // a long press on the text must not also open the mention
                    if (ChatMessageView.this.suppressClick) {
                        ChatMessageView.this.suppressClick = false;
                    } else {
                        if (delegate != null) {
                            delegate.onMentionClicked(mention);
                        }
                    }
                }

                @Override
                public void onClick(@NonNull View widget) {
                    super.onClick(widget);
                    Log.e(TAG, "onClick: 11111");
                }
            }, entity.getStart(), entity.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The colour follows the side: key_mentionOut on outgoing bubbles and key_mentionInc
            // on incoming ones.
            ss.setSpan(new ForegroundColorSpan(theme.getColor(isOutgoing ? "key_mentionOut" : "key_mentionInc")), entity.getStart(), entity.getEnd(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new UnderlineSpan(), entity.getStart(), entity.getEnd(), 0);

        }
        if (6 == entity.getType()) {
            bindLinkPreview(entity);
        }

        return ss;
    }

    /**
     * Bubble tap logic, called with values captured by bind. Types 6 and 7 report a click. Types
     * 2, 3, 9 and 11 open a local file, toggle a download, or cancel or retry a failed upload. Any
     * other type is passed to onMessageLongClicked with allowDelete false and extra -1.
     */
    public void onMessageClick(int type, int index, CallSession mediaObject, BubbleState state, String messageId, int downloadStatus, ChatMessage message, View view) {
        Log.d(TAG, "onClick: ");
        if (type == 6 || type == 7) {
            if (delegate != null) {
                delegate.onMessageClicked(this.message, index);
            }

        } else if (type == 2 || type == 3) {
            // For pictures, sent messages with status 1 or more and all incoming messages behave
            // the same; only status -1 sent messages with a local path take the upload branch.
            if (mediaObject != null) {
                if (state.isOutgoing) {
                    if (this.message.getStatus() >= 1) {
                        if (isLocalFile) {
                            if (delegate != null) {
                                delegate.onMessageClicked(this.message, index);
                            }

                        } else {
                            if (mediaObject.getSubtitle() != null) {
                                // When isCached reports true for the remote path, the tap cancels
                                // that download and shows DOWNLOAD. Otherwise it starts one, shows
                                // a CANCEL ring at 0.01, notifies the delegate and registers as
                                // observer, so repeated taps alternate.
                                if (FileTransferManager.getInstance().isCached(mediaObject.getSubtitle())) {
                                    FileTransferManager.getInstance().cancelDownloadRequest(ApiConstants.resolveUrl(mediaObject.getSubtitle()), type);
                                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                                } else {
                                    String fileExt = ViewUtils.getExtensionForMimeType(mediaObject.getSummary());
                                    FileTransferManager.getInstance().downloadFromUrl(mediaObject.getSubtitle(), messageId, fileExt, type, null, true, false);
                                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                                    mediaImage.imageView.getRadialProgress().setProgress(0.01F, true);
                                    if (delegate != null) delegate.onDownloadRequested(messageId, 1);
                                    FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
                                }

                            }

                        }

                    } else if (this.message.getStatus() == -1 && mediaObject.getImageUrl() != null) {
                        // Download status 0 or 1 cancels the upload and deletes the message
                        // locally; 2 queues it again; other values do nothing.
                        if (downloadStatus <= 1) {
                            String path = mediaObject.getImageUrl();
                            FileTransferManager.getInstance().cancelUploadRequest(path);
                            ChatManager.getInstance().deleteMessageLocal(messageId, true);
                        } else if (downloadStatus == 2) {
                            if (delegate != null)
                                delegate.onDownloadRequested(messageId, 1);
                            FileTransferManager.getInstance().enqueueUpload(mediaObject.getImageUrl(), messageId, type, true);
                            FileTransferManager.getInstance().addObserver(mediaObject.getImageUrl(), this);
                            mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                            mediaImage.imageView.getRadialProgress().setProgress(0.01F, true);
                        }

                    }

                } else {
                    if (isLocalFile) {
                        if (delegate != null) {
                            delegate.onMessageClicked(this.message, index);
                        }

                    } else {
                        if (mediaObject.getSubtitle() != null) {
                            if (FileTransferManager.getInstance().isCached(mediaObject.getSubtitle())) {
                                FileTransferManager.getInstance().cancelDownloadRequest(ApiConstants.resolveUrl(mediaObject.getSubtitle()), type);
                                mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                            } else {
                                String fileExt = ViewUtils.getExtensionForMimeType(mediaObject.getSummary());
                                FileTransferManager.getInstance().downloadFromUrl(mediaObject.getSubtitle(), messageId, fileExt, type, null, true, false);
                                if (delegate != null) delegate.onDownloadRequested(messageId, 1);
                                FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
                                mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                                mediaImage.imageView.getRadialProgress().setProgress(0.01F, true);
                            }

                        }

                    }

                }

            }

        } else if (type == 9) {
            // Files follow the picture flow but drive mediaView's ring and do not set an initial
            // progress; a retried upload passes false instead of true as the last enqueueUpload
            // argument.
            if (mediaObject != null) {
                if (state.isOutgoing) {
                    if (this.message.getStatus() >= 1) {
                        if (isLocalFile) {
                            if (delegate != null) delegate.onMessageClicked(this.message, index);
                        } else {
                            if (mediaObject.getSubtitle() != null) {
                                if (FileTransferManager.getInstance().isCached(mediaObject.getSubtitle())) {
                                    FileTransferManager.getInstance().cancelDownloadRequest(ApiConstants.resolveUrl(mediaObject.getSubtitle()), type);
                                    mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                                } else {
                                    String fileExt = ViewUtils.getExtensionForMimeType(mediaObject.getSummary());
                                    FileTransferManager.getInstance().downloadFromUrl(mediaObject.getSubtitle(), messageId, fileExt, type, null, true, false);
                                    if (delegate != null) delegate.onDownloadRequested(messageId, 1);
                                    mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), false, true);
                                    FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
                                }

                            }

                        }

                    } else if (this.message.getStatus() == -1 && mediaObject.getImageUrl() != null) {
                        if (downloadStatus <= 1) {
                            FileTransferManager.getInstance().cancelUploadRequest(mediaObject.getImageUrl());
                            ChatManager.getInstance().deleteMessageLocal(messageId, true);
                        } else if (downloadStatus == 2) {
                            if (delegate != null)
                                delegate.onDownloadRequested(messageId, 1);
                            mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), false, true);
                            FileTransferManager.getInstance().enqueueUpload(mediaObject.getImageUrl(), messageId, type, false);
                            FileTransferManager.getInstance().addObserver(mediaObject.getImageUrl(), this);
                        }

                    }

                } else {
                    if (isLocalFile) {
                        if (delegate != null) delegate.onMessageClicked(this.message, index);
                    } else {
                        if (mediaObject.getSubtitle() != null) {
                            if (FileTransferManager.getInstance().isCached(mediaObject.getSubtitle())) {
                                FileTransferManager.getInstance().cancelDownloadRequest(ApiConstants.resolveUrl(mediaObject.getSubtitle()), type);
                                mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                            } else {
                                String fileExt = ViewUtils.getExtensionForMimeType(mediaObject.getSummary());
                                FileTransferManager.getInstance().downloadFromUrl(mediaObject.getSubtitle(), messageId, fileExt, type, null, true, false);
                                if (delegate != null) delegate.onDownloadRequested(messageId, 1);
                                mediaView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), false, true);
                                FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
                            }

                        }

                    }

                }

            }

        } else if (type == 11) {
            // Gifs follow the picture flow exactly, on mediaImage's ring, including true for the
            // retried upload.
            if (mediaObject != null) {
                if (state.isOutgoing) {
                    if (this.message.getStatus() >= 1) {
                        if (isLocalFile) {
                            if (delegate != null) {
                                delegate.onMessageClicked(this.message, index);
                            }

                        } else {
                            if (mediaObject.getSubtitle() != null) {
                                if (FileTransferManager.getInstance().isCached(mediaObject.getSubtitle())) {
                                    FileTransferManager.getInstance().cancelDownloadRequest(ApiConstants.resolveUrl(mediaObject.getSubtitle()), type);
                                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                                } else {
                                    String fileExt = ViewUtils.getExtensionForMimeType(mediaObject.getSummary());
                                    FileTransferManager.getInstance().downloadFromUrl(mediaObject.getSubtitle(), messageId, fileExt, type, null, true, false);
                                    mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                                    mediaImage.imageView.getRadialProgress().setProgress(0.01F, true);
                                    if (delegate != null) delegate.onDownloadRequested(messageId, 1);
                                    FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
                                }

                            }

                        }

                    } else if (this.message.getStatus() == -1 && mediaObject.getImageUrl() != null) {
                        if (downloadStatus <= 1) {
                            FileTransferManager.getInstance().cancelUploadRequest(mediaObject.getImageUrl());
                            ChatManager.getInstance().deleteMessageLocal(messageId, true);
                        } else if (downloadStatus == 2) {
                            if (delegate != null)
                                delegate.onDownloadRequested(messageId, 1);
                            FileTransferManager.getInstance().enqueueUpload(mediaObject.getImageUrl(), messageId, type, true);
                            FileTransferManager.getInstance().addObserver(mediaObject.getImageUrl(), this);
                            mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                            mediaImage.imageView.getRadialProgress().setProgress(0.01F, true);
                        }

                    }

                } else {
                    if (isLocalFile) {
                        if (delegate != null) delegate.onMessageClicked(this.message, index);
                    } else {
                        if (mediaObject.getSubtitle() != null) {
                            if (FileTransferManager.getInstance().isCached(mediaObject.getSubtitle())) {
                                FileTransferManager.getInstance().cancelDownloadRequest(ApiConstants.resolveUrl(mediaObject.getSubtitle()), type);
                                mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                            } else {
                                String fileExt = ViewUtils.getExtensionForMimeType(mediaObject.getSummary());
                                FileTransferManager.getInstance().downloadFromUrl(mediaObject.getSubtitle(), messageId, fileExt, type, null, true, false);
                                if (delegate != null) delegate.onDownloadRequested(messageId, 1);
                                FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
                                mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                                mediaImage.imageView.getRadialProgress().setProgress(0.01F, true);
                            }

                        }

                    }

                }

            }

        } else {
            delegate.onMessageLongClicked(message, false, index, -1);
        }

    }

    /**
     * Re-registers for transfers still marked in progress (download status 1), because
     * onDetachedFromWindow removed this observer. Only types 2, 3, 5 and 9 are handled; the
     * picture types also reset the ring to CANCEL at 0.01.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (message != null) {
            if (message.getMediaObject() != null) {
                int type = message.getType();
                CallSession mediaObject = message.getMediaObject();

                if (message.getDownloadStatus() == 1) {
                    if (type == 2 || type == 3) {
                        mediaImage.imageView.getRadialProgress().setIcon(mediaImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                        mediaImage.imageView.getRadialProgress().setProgress(0.01F, true);
                        // Your own message with a local file is an upload keyed by its local path;
                        // anything else is a download keyed by the resolved remote path, and only
                        // when that path exists.
                        if (message.getSender().getId().equals(ChatManager.getAccountId()) && isLocalFile) {
                            FileTransferManager.getInstance().addObserver(mediaObject.getImageUrl(), this);
                        } else {
                            if (mediaObject.getSubtitle() != null) {
                                FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
                            }

                        }


                    }  else if (type == 9 || type == 5) {
                        if (message.getSender().getId().equals(ChatManager.getAccountId()) && isLocalFile) {
                            FileTransferManager.getInstance().addObserver(mediaObject.getImageUrl(), this);
                        } else {
                            if (mediaObject.getSubtitle() != null) {
                                FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(mediaObject.getSubtitle()), this);
                            }

                        }

                    }

                }

            }

        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this instance from FileTransferManager, so no progress callback arrives while
        // detached.
        FileTransferManager.getInstance().unregisterObserver(ChatMessageView.this);
    }

    @Override
    public int getObserverTag() {
        // Returns the id chosen in initViews; it does not change when bind shows another message.
        return observerTag;
    }

    public ChatMessage getCurrentMessage() {
        return message;
    }

    /**
     * Plain assignment; the listener is read at event time, so setting it after bind still affects
     * later taps.
     */
    public void setDelegate(MessageActionListener listener) {
        this.delegate = listener;
    }

    public void setChannelType(String type) {
        this.channelType = type;
    }
}
