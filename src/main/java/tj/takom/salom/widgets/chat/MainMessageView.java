/*
 * Builds the view tree for one text-style chat message row and fills in its reply quote from the
 * replied message. Each constructor reads the theme and then runs init, which creates every child
 * once. At the top is an unread-messages banner, with an avatar at the bottom left and a content
 * area holding the bubble and a one-line preview. Inside the bubble, a column stacks the sender
 * title, a reply block, a spacer and a meta row with seen count, edited mark, time and status.
 * Taps on the avatar, the preview and the reply block go to the MessageActionListener passed to
 * setDelegate, together with the message held in the message field.
 */
package tj.takom.salom.widgets.chat;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.PorterDuff;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.TextDrawable;
import tj.takom.salom.widgets.AvatarImageView;

import unnamed.CallSession;
import unnamed.ChatManager;
import unnamed.ChatMessage;
import tj.takom.salom.utils.ImageUtils;
import unnamed.ManagerHelper;
import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class MainMessageView extends RelativeLayout {

    public final static String TAG = MainMessageView.class.getSimpleName();
    public int bubbleMaxWidth;
    /**
     * Inner padding of the bubble frame on every side: 7 passed through AppController.scaleCeil.
     */
    public int padding;
    public ChatTextView titleText;
    public LinearLayout replyLayout;
    public TextView replySender;
    public ImageView replyImage;
    public ChatTextView quoteText;
    public ChatTextView previewText;
    public AvatarImageView avatar;
    /**
     * Receives avatar, preview and reply taps; every handler checks it for null before calling it.
     */
    public MessageActionListener listener;
    /**
     * Message that the click handlers and setReplyMessageData read; setReplyMessageData needs it
     * to be non-null.
     */
    public ChatMessage message;
    public RelativeLayout contentLayout;
    public View accentBar;
    /**
     * Banner showing the unread messages string, hidden at creation; its id anchors both the
     * avatar and the content area below it.
     */
    public TextView unreadLabel;
    /**
     * Added to the bubble frame as INVISIBLE, so it is never drawn, but its measured size still
     * counts toward the frame's size.
     */
    public ChatTextView replyText;
    public TextDrawable.ColorGenerator colorHolder = null;
    /**
     * Padded FrameLayout that stacks replyText and the content column on top of each other; its id
     * is the bubble id.
     */
    public FrameLayout bubbleFrame;
    public FrameLayout bottomSpacer;
    public ImageView statusIcon;
    public LinearLayout metaRow;
    public LinearLayout seenLayout;
    public TextView seenCountText;
    public TextView timeText;
    public ImageView seenIcon;
    public TextView editedLabel;
    /**
     * Passed to ViewUtils.getMessageActionText when the reply quote text is built.
     */
    public String channelType;
    public ThemeManager theme;
    public View seenDivider;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public MainMessageView(@NonNull Context context) {
        super(context);
        theme = ThemeManager.getInstance();
        init(context);
    }

    public MainMessageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        theme = ThemeManager.getInstance();
        init(context);
    }

    public MainMessageView(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        theme = ThemeManager.getInstance();
        init(context);
    }

    /**
     * Called from every constructor after theme is set, because many children are colored from it.
     * Children added to the same LinearLayout appear in the order they are added, and that order
     * fixes the row and column layout.
     */
    public final void init(Context context) {

        // Three quarters of the screen width, read once per view at construction.
        bubbleMaxWidth = ImageUtils.screenSize.x * 3 / 4;
        Typeface typeface = ViewUtils.getRobotoTypeface();

        setLayoutTransition(new LayoutTransition());
        colorHolder = TextDrawable.ColorGenerator.DEFAULT;
        int marginSide = AppController.scaleCeil(5);
        padding = AppController.scaleCeil(7);

        // Pads both sides of the row by 5 before scaling; the spacing above and below comes from
        // the margins that follow.
        setPadding(marginSide,0,marginSide,0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,AppController.scaleCeil(2),0,
                AppController.scaleCeil(1));
        setLayoutParams(layoutParams);

        unreadLabel = new TextView(context);
        unreadLabel.setBackgroundColor(theme.getColor("key_deviderGrey"));
        unreadLabel.setTextColor(theme.getColor("key_rowTextBlack"));
        unreadLabel.setPadding(marginSide, AppController.scaleCeil(3),marginSide
                , AppController.scaleCeil(3));
        unreadLabel.setSingleLine(true);
        unreadLabel.setVisibility(View.GONE);
        unreadLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        unreadLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        unreadLabel.setId(R.id.unread_messages_id);
        unreadLabel.setTypeface(typeface);
        unreadLabel.setText(R.string.unread_messages);
        LayoutParams unreadLabelParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        unreadLabelParams.bottomMargin = marginSide;
        addView(unreadLabel,unreadLabelParams);

        avatar = new AvatarImageView(context);
        avatar.setImageResource(R.drawable.ic_avatar);
        avatar.setVisibility(View.GONE);
        avatar.setClickable(true);
        avatar.setOnClickListener(this::handleAvatarClick);
        LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(
                AppController.scaleCeil(40), AppController.scaleCeil(40));
        // -1 is RelativeLayout.TRUE, the same value the one-argument addRule uses; together with
        // the next rules, the avatar sits at the bottom left, below the banner.
        avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
        avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        avatarLayoutParams.addRule(RelativeLayout.BELOW,R.id.unread_messages_id);
        addView(avatar,avatarLayoutParams);


        contentLayout = new RelativeLayout(context);
        LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The content sits below the banner, so showing the banner pushes the bubble down.
        contentLayoutParams.addRule(RelativeLayout.BELOW,R.id.unread_messages_id);
        addView(contentLayout,contentLayoutParams);

        bubbleFrame = new FrameLayout(context);
        bubbleFrame.setPadding(padding, padding, padding, padding);
        bubbleFrame.setId(R.id.bubble_layout_id);
        bubbleFrame.setClickable(true);
        bubbleFrame.setFocusable(true);
        bubbleFrame.setMinimumHeight(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_bubble_min_height));
        bubbleFrame.setMinimumWidth(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_bubble_min_width));
        LayoutParams bubbleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        contentLayout.addView(bubbleFrame,bubbleParams);

        previewText = new ChatTextView(context);
        previewText.setEmojiSize(AppController.scaleCeil(18));
        previewText.setVisibility(View.GONE);
        previewText.setSingleLine(true);
        previewText.setPadding(marginSide, AppController.scaleCeil(2),marginSide,
                AppController.scaleCeil(3));
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        previewText.setTypeface(typeface);
        previewText.setTextColor(theme.getColor("key_incMsgText"));
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(previewText, previewParams);

        previewText.setOnClickListener(this::handlePreviewClick);

        replyText = new ChatTextView(context);
        replyText.setEmojiSize(AppController.scaleCeil(18));
        replyText.setVisibility(View.INVISIBLE);
        replyText.setSingleLine(true);
        replyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        FrameLayout.LayoutParams replyParams = ViewUtils.createWrapContentParams();
        bubbleFrame.addView(replyText, replyParams);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams1 = ViewUtils.createWrapContentParams();
        // Centers the column vertically within the frame, over the invisible replyText.
        layoutParams1.gravity = Gravity.CENTER_VERTICAL;
        bubbleFrame.addView(layout,layoutParams1);

        titleText = new ChatTextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleText.setEmojiSizeRes(R.dimen.chat_item_view_emoji_size, false);
        titleText.setTextColor(theme.getColor("key_statusBar"));
        titleText.setVisibility(View.GONE);
        titleText.setTypeface(typeface);
        titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
        titleText.setPadding(0, 0, 0,AppController.scaleCeil(1));
        layout.addView(titleText,ViewUtils.createWrapContentLinearParams());

        replyLayout = new LinearLayout(context);
        replyLayout.setVisibility(GONE);
        replyLayout.setClickable(true);
        replyLayout.setFocusable(true);
        replyLayout.setGravity(Gravity.CENTER_VERTICAL);
        replyLayout.setOrientation(LinearLayout.HORIZONTAL);
        replyLayout.setPadding(AppController.scaleCeil(2), 0, 0, marginSide);
        layout.addView(replyLayout,ViewUtils.createWrapContentLinearParams());

        accentBar = new View(context);
        accentBar.setBackgroundColor(theme.getColor("key_tamosColor"));
        LinearLayout.LayoutParams accentParams = ViewUtils.createLinearParams(2, 35);
        replyLayout.addView(accentBar, accentParams);

        replyImage = new ImageView(context);
        LinearLayout.LayoutParams replyImageParams = ViewUtils.createLinearParams(35, 35);
        replyImageParams.setMargins(marginSide, 0, 0, 0);
        replyLayout.addView(replyImage, replyImageParams);
        replyImage.setVisibility(View.GONE);
        replyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(marginSide, 0, marginSide, 0);
        LinearLayout.LayoutParams layoutParams4 = ViewUtils.createWrapHeightLinear();
        // A weight of 1 lets the sender and quote column take the width that is left after the
        // accent bar and the image.
        layoutParams4.weight = 1;
        replyLayout.addView(linearLayout, layoutParams4);

        replySender = new TextView(context);
        linearLayout.addView(replySender);
        replySender.setText(R.string.user);
        replySender.setSingleLine(true);
        replySender.setTextColor(theme.getColor("key_tamosColor"));
        replySender.setTypeface(typeface,Typeface.BOLD);
        // Two sizes smaller than the message text size given by ViewUtils.getMsgTextSize;
        // quoteText uses the same size.
        replySender.setTextSize(TypedValue.COMPLEX_UNIT_SP,ViewUtils.getMsgTextSize() - 2);

        quoteText = new ChatTextView(context);
        linearLayout.addView(quoteText);
        quoteText.setTypeface(typeface);
        quoteText.setTextSize(TypedValue.COMPLEX_UNIT_SP,ViewUtils.getMsgTextSize() - 2);
        quoteText.setSingleLine(true);
        // A single line ellipsized at the end keeps a long quote to one row.
        quoteText.setMaxLines(1);
        quoteText.setEllipsize(TextUtils.TruncateAt.END);
        quoteText.setText(R.string.message);

        bottomSpacer = new FrameLayout(context);
        bottomSpacer.setMinimumWidth(0);
        LinearLayout.LayoutParams spacerParams = ViewUtils.createWrapContentLinearParams();
        layout.addView(bottomSpacer,spacerParams);

        metaRow = new LinearLayout(context);
        metaRow.setOrientation(LinearLayout.HORIZONTAL);
        metaRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams timeParams = ViewUtils.createWrapContentLinearParams();
        // Negative margins pull the meta row up by 2 and out to the right by 1, before scaling,
        // into the bubble padding.
        timeParams.setMargins(0,-AppController.scaleCeil(2),-AppController.scaleCeil(1),0);
        // END gravity places the meta row at the trailing edge of the column.
        timeParams.gravity = Gravity.END;
        layout.addView(metaRow,timeParams);

        // Group for the seen icon, the count and a divider; hidden at creation.
        seenLayout = new LinearLayout(context);
        seenLayout.setOrientation(LinearLayout.HORIZONTAL);
        seenLayout.setGravity(Gravity.CENTER_VERTICAL);
        seenLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams seenLayoutParams = ViewUtils.createWrapContentLinearParams();
        metaRow.addView(seenLayout,seenLayoutParams);

        seenIcon = new ImageView(context);
        seenIcon.setImageResource(R.drawable.ic_seen_count);
        LinearLayout.LayoutParams seenIconParams = ViewUtils.createLinearParams(15, 15);
        seenIconParams.setMargins(0, 0, AppController.scaleCeil(3), 0);
        seenLayout.addView(seenIcon, seenIconParams);

        seenCountText = new TextView(context);
        seenCountText.setTypeface(typeface);
        seenCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams seenCountParams = ViewUtils.createWrapContentLinearParams();
        seenLayout.addView(seenCountText, seenCountParams);

        seenDivider = new View(context);
        LinearLayout.LayoutParams dividerParams = ViewUtils.createLinearParams(1, 12);
        dividerParams.setMargins(AppController.scaleCeil(3), 0, AppController.scaleCeil(3), 0);
        seenLayout.addView(seenDivider, dividerParams);

        editedLabel = new TextView(context);
        editedLabel.setTypeface(typeface);
        editedLabel.setVisibility(View.GONE);
        editedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        editedLabel.setText(context.getString(R.string.edited));
        editedLabel.setPadding(0, 0, AppController.scaleCeil(2), 0);
        LinearLayout.LayoutParams editedParams = ViewUtils.createWrapContentLinearParams();
        metaRow.addView(editedLabel,editedParams);

        timeText = new TextView(context);
        timeText.setTypeface(typeface);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams timeTextParams = ViewUtils.createWrapContentLinearParams();
        metaRow.addView(timeText,timeTextParams);

        statusIcon = new ImageView(context);
        statusIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        statusIcon.setVisibility(GONE);
        statusIcon.setColorFilter(theme.getColor("key_messageStatusIcon"), PorterDuff.Mode.SRC_IN);
        LinearLayout.LayoutParams statusParams = ViewUtils.createLinearParams(15, 15);
        statusParams.setMargins(AppController.scaleCeil(3), 0, 0, 0);
        metaRow.addView(statusIcon, statusParams);


    }

    private void handleAvatarClick(View v) {
        if (listener != null) {
            if (message != null) {
                listener.onAvatarClick(message);
            }
        }
    }


    private void handlePreviewClick(View v) {
        if (listener != null) listener.onMessageClick(message);
    }

    /**
     * Reads the reply id from the current message at click time; this handler is registered only
     * in setReplyMessageData, after that id has been checked to be non-null.
     */
    private void handleReplyClick(View v) {
        if (listener != null) listener.onReplyClick(message.getReplyMessageId());
    }

    /**
     * Fills and shows replyLayout when the current message replies to a message that ChatManager
     * returns, and hides the block in every other case. message must be non-null. The quote text
     * comes from ViewUtils.getMessageActionText, and the sender name and color come from the
     * replied message's sender when it has one.
     */
    private void setReplyMessageData(boolean usePreviousData) {

        if (message.getReplyMessageId() != null) {

            ChatMessage repliedMessage = ChatManager.getInstance()
                    .getMessage(message.getReplyMessageId());

            if (repliedMessage != null) {

                quoteText.setText(ViewUtils.getMessageActionText(getContext(), repliedMessage, channelType));
                // With no sender, replySender keeps whatever text it already had, which on a fresh
                // view is the R.string.user default.
                if (repliedMessage.getSender() != null) {
                    String name = repliedMessage.getSender().getDisplayName(false);
                    replySender.setText(name);
                    replySender.setTextColor(colorHolder.getColor(name));
                }


                int type = repliedMessage.getType();
                CallSession callSession;
                // Replied messages of types 2, 3 and 11 that have a call session get a preview
                // image. For type 2 the file path is used when there is no thumbnail path.
                if ((type == 2 || type == 3 || type == 11) && repliedMessage.getCallSession() != null) {
                    callSession = repliedMessage.getCallSession();
                    replyImage.setVisibility(VISIBLE);
                    String file = callSession.getThumbnailPath();
                    if (type == 2 && file == null) {
                        file = callSession.getFilePath();
                    }

                    ManagerHelper.with(this).load(file).placeholder(R.drawable.placeholder).centerCrop().into(replyImage);
                } else {
                    replyImage.setVisibility(GONE);
                }

                // For current messages of type 2, 3 or 6, the reply block is fixed to the chat
                // image width with no weight; other types leave its params unchanged.
                if (message.getType() == 2 || message.getType() == 3 || message.getType() == 6) {
                    LinearLayout.LayoutParams imageParams = ViewUtils
                            .createLinearParamsWeight(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size), LayoutParams.WRAP_CONTENT, 0);
                    replyLayout.setLayoutParams(imageParams);
                }
                replyLayout.setVisibility(VISIBLE);
                // The click listener is attached each time the block is shown.
                replyLayout.setOnClickListener(this::handleReplyClick);

            } else {
                replyLayout.setVisibility(GONE);
            }


        } else {
            replyLayout.setVisibility(GONE);
        }
    }
    public void setDelegate(MainMessageView.MessageActionListener listener) {
        this.listener = listener;
    }

    public ChatMessage getCurrentMessage() {
        return message;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    /**
     * Callbacks for taps in this row: the avatar and the preview pass the message, and the reply
     * block passes the replied message's id.
     */
    public interface MessageActionListener {

        void onAvatarClick(ChatMessage message);
        void onMessageClick(ChatMessage message);
        void onReplyClick(String replyMessageId);
    }

}
