/*
 * A chat-list row that draws a payment message as a chat bubble: a colored card with an amount, a
 * currency and a status, plus an optional note, reply preview, reactions chip and footer with time
 * and delivery state. The constructors build the whole view tree once through initViews, and bind
 * fills it for one ChatMessage, so the row can be reused for another message. bind first sets
 * side-dependent layout rules and colors, then the footer, reply preview, reactions and the
 * payment card, in that order. User clicks go back to the MessageActionListener in delegate. The
 * channelType field changes several branches and is read during bind.
 */
package tj.takom.salom.widgets.chat;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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

import unnamed.AccountProfile;
import unnamed.CallSession;
import unnamed.ChatManager;
import unnamed.ChatMessage;
import unnamed.DateTimeUtils;
import unnamed.IdentifiedItem;
import unnamed.ManagerHelper;
import unnamed.SessionRecord;
import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class ChatMessagePaymentView extends RelativeLayout {
    static {
        // Runs once when the class loads, before any instance exists, so that AppCompat allows
        // vector drawable resources to be loaded from resources for the icons this view sets.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public RelativeLayout contentLayout;
    public FrameLayout bubble;
    public AvatarImageView avatar;
    public ChatTextView senderName;
    public TextView timeText;
    public TextView editedText;
    public ImageView statusImage;
    public ChatTextView reactionsText;
    public ChatTextView hiddenReactionsText;

    public View replyDivider;
    public TextView replyName;
    public LinearLayout replyLayout;
    public ChatTextView replyText;
    public ImageView replyImage;
    /**
     * Compared with "DM", "Saved" and "Broadcast" during bind. It is dereferenced without a null
     * check for incoming messages and for outgoing messages whose status is at least 1, so
     * setChannelType must run before those binds.
     */
    public String channelType;
    public LinearLayout footerLayout;
    /**
     * Maps a display name to a color, so the same sender name always gets the same color in the
     * sender label and in reply previews. It is set to the default generator in initViews, which
     * runs before any bind.
     */
    public TextDrawable.ColorGenerator avatarColors = null;
    /**
     * Set to true by a long press on the message text and never reset here, so whoever reads it
     * must clear it.
     */
    public boolean longPressed = false;
    /**
     * The message last passed to bind. Click handlers and updateReactions read this field rather
     * than a captured copy, so it must be assigned before they can run.
     */
    public ChatMessage message;
    /**
     * Receives every click and long click from the row. Each handler checks it for null first, so
     * a row without a listener stays inert.
     */
    public ChatMessageView.MessageActionListener delegate;

    public ThemeManager theme = ThemeManager.getInstance();

    public LinearLayout paymentCard;
    public ChatTextView messageText;
    public LinearLayout paymentBlock;
    public TextView amountText;
    public TextView currencyText;
    public TextView statusText;
    public ImageView statusIcon;

    /**
     * Built in initViews but always left GONE here. Other code may show it, and the avatar and
     * content are laid out below its id, so it pushes the message down when visible.
     */
    public TextView unreadLabel;

    /**
     * The inner padding of the payment card and of the message text, set once in initViews.
     */
    public int padding;

    public ChatMessagePaymentView(@NonNull Context context) {
        super(context);
        // Every constructor builds the same tree, so a row created from XML gets the same children
        // as one created in code.
        initViews(context);
    }

    public ChatMessagePaymentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChatMessagePaymentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setDelegate(ChatMessageView.MessageActionListener delegate) {
        this.delegate = delegate;
    }

    /**
     * A plain tap is reported through the long-click callback with false and -1 as the last
     * argument. That lets the listener tell a tap from a long press, which passes true and the
     * position twice.
     */
    private void onBubbleClick(ChatMessage message, int position, View viewClick) {
        if (delegate != null) delegate.onMessageLongClicked(message, false, position, -1);
    }

    private boolean onBubbleLongClick(ChatMessage message, int position, View viewClick) {
        return delegate != null && delegate.onMessageLongClicked(message, true, position, position);
    }

    /**
     * Marks longPressed before delegating, so the listener can tell a press on the text from a
     * press on the bubble.
     */
    private boolean onTextLongClick(ChatMessage message, int position, View viewClick) {
        longPressed = true;
        return delegate != null && delegate.onMessageLongClicked(message, true, position, position);
    }


    private void onAvatarClick(View viewClick) {
        if (delegate != null) {
            if (message != null) delegate.onAvatarClicked(message);
        }
    }

    private void onReactionsClick(View view) {
        if (delegate != null) {
            delegate.onReactionsClicked(message);
        }
    }

    /**
     * This listener is attached only after setReplyMessageData has found a reply, so getReplyId is
     * non-null whenever it runs.
     */
    private void onReplyClick(View view) {
        if (delegate != null) {
            delegate.onReplyClicked(message.getReplyId());
        }
    }

    /**
     * Fills the reply preview from the replied-to message in ChatManager's store. When there is no
     * reply id, or that message cannot be found, the preview is hidden through the fall-through at
     * the end. Both success paths return early, so the GONE line runs only on those failures.
     */
    private void setReplyMessageData(boolean out) {
        if (message.getReplyId() != null) {
            ChatMessage replyMessage = ChatManager.getInstance().getMessage(message.getReplyId());
            if (replyMessage != null) {
                replyText.setText(ViewUtils.getMessageActionText(getContext(), replyMessage, channelType));
                if (replyMessage.getSender() != null) {
                    String senderName = replyMessage.getSender().getDisplayNameOrDefault(false);
                    replyName.setText(senderName);
                    // The name's color comes from avatarColors, so a reply quoting a sender
                    // matches that sender's own name color in the chat.
                    replyName.setTextColor(avatarColors.getColor(senderName));
                }
                int msgType = replyMessage.getType();
                // Only message types 2, 3 and 11 with media get a thumbnail. The description is
                // used as the image address, and only type 2 falls back to the image URL when the
                // description is null. For types 3 and 11 a null description is passed to the
                // loader as is.
                if ((msgType == 2 || msgType == 3 || msgType == 11) && replyMessage.getMedia() != null) {
                    CallSession media = replyMessage.getMedia();
                    replyImage.setVisibility(VISIBLE);
                    String imageFileUrl = media.getDescription();
                    if (msgType == 2 && imageFileUrl == null) {
                        imageFileUrl = media.getImageUrl();
                    }
                    ManagerHelper.with(this).load(imageFileUrl).placeholder(R.drawable.placeholder).centerCrop().into(replyImage);
                } else {
                    replyImage.setVisibility(GONE);
                }

                // For message types 2, 3 and 6 the preview is narrowed to the chat image size
                // dimension, with weight 0, so it does not stretch wider than that content.
                if (message.getType() == 2 || message.getType() == 3 || message.getType() == 6) {
                    LinearLayout.LayoutParams layoutParams = ViewUtils.createWeightedLinearParams(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size), LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                    replyLayout.setLayoutParams(layoutParams);
                }
                replyLayout.setVisibility(View.VISIBLE);
                replyLayout.setOnClickListener((v) -> onReplyClick(v));
                return;

            }
        }
        replyLayout.setVisibility(View.GONE);
    }

    /**
     * Binds one message to this reused row. The message must have media whose getDevice value is
     * non-null, because bindPayment dereferences it at the end. The state picks the side: outgoing
     * rows align right and hide the avatar and name, while incoming rows align left and may show
     * them.
     */
    public void bind(ChatMessage message, int position, ChatMessageView.BubbleState state) {
        AccountProfile sender = message.getSender();
        // Stored before any listener is set or updateReactions runs, because both read the field.
        this.message = message;

        // Read now but passed to bindPayment only at the end, after layout, footer, reply and
        // reactions are set.
        CallSession payment = message.getMedia();

        // The existing params are changed in place and reapplied. Each branch clears the opposite
        // parent-alignment rule with 0, since a recycled row may still carry the other side's
        // rule.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(AppController.scaleCeil(40), AppController.scaleCeil(40));
        RelativeLayout.LayoutParams reactionsParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A negative top margin of scaled 7 pulls the reactions chip up over the bubble's bottom
        // edge. The BELOW rules set in each branch place it under the bubble.
        reactionsParam.setMargins(0, -AppController.scaleCeil(7), 0, 0);
        RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams timeLayoutParams = ViewUtils.createWrapContentLinearParams();
        timeLayoutParams.gravity = Gravity.END;
        messageText.setTypeface(messageText.getTypeface(), Typeface.NORMAL);
        GradientDrawable drawable = new GradientDrawable();
        // configure msg bubble view
        if (state.isOutgoing) {
            messageText.setTextColor(theme.getColor("key_outMsgText"));
            replyText.setTextColor(theme.getColor("key_outMsgText"));
            replyText.setTextColor(theme.getColor("key_outMsgText"));
            timeText.setTextColor(theme.getColor("key_outMsgInfo"));
            editedText.setTextColor(theme.getColor("key_outMsgInfo"));
            replyDivider.setBackgroundColor(theme.getColor("key_outMsgReply"));
            drawable.setColor(theme.getColor("key_progressOut"));
            reactionsText.setBackground(ViewUtils.createStrokeDrawable(theme.getColor("key_ReactionBgOut"), AppController.scaleCeil(15), theme.getColor("key_ReactionLine")));
            // Outgoing rows keep a left gap of scaled 48 and sit against the right edge.
            layoutParams.setMargins(AppController.scaleCeil(48), 0, 0, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            contentLayout.setLayoutParams(layoutParams);
            avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            // Outgoing chips line up with the bubble's start edge and incoming ones with its end
            // edge, so the chip always sits toward the screen's middle.
            reactionsParam.addRule(RelativeLayout.BELOW, bubble.getId());
            reactionsParam.addRule(RelativeLayout.ALIGN_START, bubble.getId());
            avatar.setVisibility(GONE);
            senderName.setVisibility(GONE);
        } else {
            // isDialog is true for every channel type except "DM". This call throws if channelType
            // is null.
            boolean isDialog = !channelType.equals("DM");
            messageText.setTextColor(theme.getColor("key_incMsgText"));
            replyText.setTextColor(theme.getColor("key_incMsgText"));
            timeText.setTextColor(theme.getColor("key_incMsgInfo"));
            editedText.setTextColor(theme.getColor("key_incMsgInfo"));
            replyDivider.setBackgroundColor(theme.getColor("key_incMsgReply"));
            drawable.setColor(theme.getColor("key_progressInc"));
            reactionsText.setBackground(ViewUtils.createStrokeDrawable(theme.getColor("key_ReactionBgInc"), AppController.scaleCeil(15), theme.getColor("key_ReactionLine")));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            // The left margin of scaled 48 leaves room for the 40-scaled avatar when isDialog is
            // true. The right margin of scaled 45 keeps incoming bubbles off the far edge.
            layoutParams.setMargins(isDialog ? AppController.scaleCeil(48) : 0, 0, AppController.scaleCeil(45), 0);
            contentLayout.setLayoutParams(layoutParams);
            avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bubbleParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            reactionsParam.addRule(RelativeLayout.BELOW, bubble.getId());
            reactionsParam.addRule(RelativeLayout.ALIGN_END, bubble.getId());
            // Grouped messages hide the name and avatar whatever the channel type, and clear the
            // name text so a recycled row shows no stale name.
            if (state.isGrouped) {
                avatar.setVisibility(GONE);
                senderName.setVisibility(GONE);
                senderName.setText("");
            } else {
                // In "DM" the name is hidden. If the sender is null and the type is not "DM",
                // the name and avatar are hidden as well.
                if ("DM".equals(channelType)) {
                    senderName.setVisibility(GONE);
                    senderName.setText("");
                } else if (sender != null) {
                    String senderNameStr = sender.getDisplayNameOrDefault(false);
                    senderName.setVisibility(VISIBLE);
                    senderName.setText(senderNameStr);
                    senderName.setTextColor(avatarColors.getColor(senderNameStr));

                    if (isDialog) {
                        avatar.setVisibility(VISIBLE);
                        ManagerHelper.withContext(AppController.getInstance()).load(sender.getFirstContactId()).circleCrop().placeholder(R.drawable.ic_avatar).into(avatar);
                    } else {
                        avatar.setVisibility(GONE);
                    }
                } else {
                    senderName.setVisibility(GONE);
                    senderName.setText("");
                    avatar.setVisibility(GONE);
                }
            }
        }
        drawable.setCornerRadius(8.0f);
        // The bubble's background depends only on the direction here. The local drawable built
        // above is not applied to any view.
        applyBubbleBackground(state);
        int px5 = AppController.scaleCeil(5);

        avatar.setLayoutParams(avatarLayoutParams);
        // An edited flag of exactly 1 shows the "edited" label. Any other value hides it.
        editedText.setVisibility(message.getEditedFlag() == 1 ? VISIBLE : GONE);
        timeText.setText(DateTimeUtils.formatTime(message.getTimestamp()));

        // The listeners are reattached on every bind, so they capture this message and position.
        // They would go stale if the row were rebound without calling bind.
        bubble.setOnClickListener(v -> onBubbleClick(message, position, v));
        bubble.setOnLongClickListener(v -> onBubbleLongClick(message, position, v));
        messageText.setOnLongClickListener(v -> onTextLongClick(message, position, v));
        // For outgoing messages the icon is chosen as follows. A status below 1 shows waiting, and
        // 10 shows a red error icon. Any other status shows seen in Saved and Broadcast channels.
        // Otherwise 1 shows delivered and 2 shows seen in the info color. Any other value, for
        // example 3, shows seen in the seen-status color.
        int status = message.getStatus();

        if (state.isOutgoing) {
            statusImage.setVisibility(VISIBLE);
            if (status < 1) {
                statusImage.setImageResource(R.drawable.ic_status_waiting);
                statusImage.setColorFilter(theme.getColor("key_outMsgInfo"));
            } else if (status == 10) {
                statusImage.setImageResource(R.drawable.ic_error);
                statusImage.setColorFilter(getResources().getColor(R.color.red));
            } else {
                // This branch is reached only for a status of 1 or more other than 10, so it never
                // overrides the waiting or error icons.
                if (channelType.equals("Saved") || channelType.equals("Broadcast")) {
                    statusImage.setImageResource(R.drawable.ic_status_seen);
                    statusImage.setColorFilter(theme.getColor("key_msgSeenStatus"));
                } else if (status == 1) {
                    statusImage.setImageResource(R.drawable.ic_status_delivered);
                    statusImage.setColorFilter(theme.getColor("key_outMsgInfo"));
                } else if (status == 2) {
                    statusImage.setImageResource(R.drawable.ic_status_seen);
                    statusImage.setColorFilter(theme.getColor("key_outMsgInfo"));
                } else {
                    statusImage.setImageResource(R.drawable.ic_status_seen);
                    statusImage.setColorFilter(theme.getColor("key_msgSeenStatus"));
                }
            }
        } else {
            statusImage.setVisibility(View.GONE);
            // An incoming message with a status below 3 is reported as shown on every bind that
            // sees it. The listener may be called again when the row is rebound before the status
            // reaches 3.
            if (status < 3 && delegate != null)
                delegate.onMessageShown(this.message);
        }
        senderName.setPadding(0, 0, 0, AppController.scaleCeil(1));
        footerLayout.setBackgroundColor(Color.TRANSPARENT);
        timeLayoutParams.setMargins(0, -AppController.scaleCeil(2), 0, 0);
        replyLayout.setPadding(0, 0, 0, px5);
        senderName.setPadding(0, 0, 0, AppController.scaleCeil(1));
        // The footer's params from initViews are replaced with these, which keep the scaled -2 top
        // margin and END gravity but have a right margin of 0.
        footerLayout.setLayoutParams(timeLayoutParams);
        bubble.setLayoutParams(bubbleParams);
        reactionsText.setLayoutParams(reactionsParam);
        // Runs after the side-specific text colors are set, so the reply text keeps the color
        // chosen above.
        setReplyMessageData(state.isOutgoing);
        updateReactions();
        // Runs last, so the payment card's visibility, text and colors are final once bind
        // returns.
        bindPayment(payment.getDevice(), state.isOutgoing);
    }

    /**
     * Builds the full tree once. The row holds the unread label and the avatar, and under the
     * label sits contentLayout holding the bubble and the reactions chip. Inside the bubble a
     * vertical stack holds the sender name, the reply preview, the payment block and the footer.
     * bind later only changes params, texts, colors and visibility, so it needs every field
     * assigned here.
     */
    public final void initViews(Context ctx) {
        Typeface robotoTypeface = ViewUtils.getRobotoTypeface();
        // Animates changes among this row's direct children, such as the unread label appearing or
        // disappearing.
        setLayoutTransition(new LayoutTransition());
        avatarColors = TextDrawable.ColorGenerator.DEFAULT;
        int px5 = AppController.scaleCeil(5);
        padding = AppController.scaleCeil(7);
        setPadding(px5, 0, px5, 0);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppController.scaleCeil(2), 0, AppController.scaleCeil(1));
        setLayoutParams(layoutParams);

        unreadLabel = new TextView(ctx);
        unreadLabel.setBackgroundColor(theme.getColor("key_deviderGrey"));
        unreadLabel.setTextColor(theme.getColor("key_rowTextBlack"));
        unreadLabel.setPadding(px5, AppController.scaleCeil(3), px5, AppController.scaleCeil(3));
        unreadLabel.setSingleLine(true);
        unreadLabel.setVisibility(GONE);
        unreadLabel.setGravity(Gravity.CENTER);
        unreadLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The id is needed because the avatar and contentLayout are positioned BELOW it.
        unreadLabel.setId(R.id.unread_messages_id);
        unreadLabel.setTypeface(robotoTypeface);
        unreadLabel.setText(R.string.unread_messages);

        RelativeLayout.LayoutParams unreadLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        unreadLayoutParams.bottomMargin = px5;
        addView(unreadLabel, unreadLayoutParams);

        avatar = new AvatarImageView(ctx);
        avatar.setImageResource(R.drawable.ic_avatar);
        avatar.setVisibility(GONE);
        avatar.setClickable(true);
        avatar.setOnClickListener((v) -> onAvatarClick(v));

        RelativeLayout.LayoutParams avatarLayout = new RelativeLayout.LayoutParams(AppController.scaleCeil(40), AppController.scaleCeil(40));
        avatarLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        avatarLayout.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // This BELOW rule lasts only until the first bind, which replaces the avatar's params with
        // new ones that lack it.
        avatarLayout.addRule(RelativeLayout.BELOW, R.id.unread_messages_id);
        addView(avatar, avatarLayout);

        contentLayout = new RelativeLayout(ctx);
        LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.unread_messages_id);
        addView(contentLayout, contentLayoutParams);

        bubble = new FrameLayout(ctx);
        bubble.setId(R.id.bubble_layout_id);
        bubble.setClickable(true);
        bubble.setFocusable(true);
        bubble.setMinimumHeight(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_bubble_min_height));
        bubble.setMinimumWidth(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_bubble_min_width));
        // The bubble's id is what bind uses to place the reactions chip below the bubble and align
        // it with the bubble.
        contentLayout.addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


        reactionsText = new ChatTextView(ctx);
        reactionsText.setEmojiSize(AppController.scaleCeil(18));
        reactionsText.setVisibility(GONE);
        reactionsText.setSingleLine(true);
        reactionsText.setPadding(px5, AppController.scaleCeil(2), px5, AppController.scaleCeil(3));
        reactionsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        reactionsText.setTypeface(robotoTypeface);
        reactionsText.setTextColor(theme.getColor("key_incMsgText"));
        contentLayout.addView(reactionsText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reactionsText.setOnClickListener((v) -> onReactionsClick(v));
        hiddenReactionsText = new ChatTextView(ctx);
        hiddenReactionsText.setEmojiSize(AppController.scaleCeil(18));
        // This copy of the reactions text sits inside the bubble as INVISIBLE. It still takes
        // layout space, so the FrameLayout bubble is at least as wide as the chip text.
        // updateReactions keeps its text in step with reactionsText.
        hiddenReactionsText.setVisibility(INVISIBLE);
        hiddenReactionsText.setSingleLine(true);
        hiddenReactionsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        FrameLayout.LayoutParams reactionsLayoutParams = ViewUtils.createWrapContentParams();
        bubble.addView(hiddenReactionsText, reactionsLayoutParams);
        LinearLayout bubbleLayout = new LinearLayout(ctx);
        bubbleLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams bubbleContentLayoutParams = ViewUtils.createWrapContentParams();

        // Centers the content stack vertically when the bubble's minimum height is taller than its
        // content.
        bubbleContentLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        bubble.addView(bubbleLayout, bubbleContentLayoutParams);
        senderName = new ChatTextView(ctx);
        senderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        senderName.setEmojiSizeRes(R.dimen.chat_item_view_emoji_size, false);
        senderName.setTextColor(theme.getColor("key_statusBar"));
        senderName.setVisibility(View.GONE);
        senderName.setTypeface(robotoTypeface);
        senderName.setTypeface(senderName.getTypeface(), Typeface.BOLD);
        senderName.setPadding(0, 0, 0, AppController.scaleCeil(1));
        bubbleLayout.addView(senderName, ViewUtils.createWrapContentLinearParams());
        replyLayout = new LinearLayout(ctx);
        replyLayout.setVisibility(GONE);
        replyLayout.setClickable(true);
        replyLayout.setFocusable(true);
        replyLayout.setGravity(Gravity.CENTER_VERTICAL);
        replyLayout.setOrientation(LinearLayout.HORIZONTAL);
        replyLayout.setPadding(AppController.scaleCeil(2), 0, 0, px5);
        bubbleLayout.addView(replyLayout, ViewUtils.createWrapContentLinearParams());
        replyDivider = new View(ctx);
        replyDivider.setBackgroundColor(theme.getColor("key_tamosColor"));
        replyLayout.addView(replyDivider, ViewUtils.createLinearParams(2, 35));
        replyImage = new ImageView(ctx);
        LinearLayout.LayoutParams replyImageLayoutParams = ViewUtils.createLinearParams(35, 35);
        replyImageLayoutParams.setMargins(px5, 0, 0, 0);
        replyLayout.addView(replyImage, replyImageLayoutParams);
        replyImage.setVisibility(View.GONE);
        replyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout replyContainer = new LinearLayout(ctx);
        replyContainer.setOrientation(LinearLayout.VERTICAL);
        replyContainer.setPadding(px5, 0, px5, 0);
        LinearLayout.LayoutParams replyContLayout = ViewUtils.createWrapHeightLinear();
        replyContLayout.weight = 1;
        replyLayout.addView(replyContainer, replyContLayout);
        replyName = new TextView(ctx);
        replyContainer.addView(replyName);
        replyName.setText(R.string.user);
        replyName.setSingleLine(true);
        replyName.setTextColor(theme.getColor("key_tamosColor"));
        replyName.setTypeface(robotoTypeface, Typeface.BOLD);
        replyName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.getMsgTextSize() - 2);
        replyText = new ChatTextView(ctx);
        replyContainer.addView(replyText);
        replyText.setTypeface(robotoTypeface);
        replyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.getMsgTextSize() - 2);
        replyText.setSingleLine(true);
        replyText.setMaxLines(1);
        replyText.setEllipsize(TextUtils.TruncateAt.END);
        replyText.setText(R.string.message);
        // The payment block stacks the colored card above the optional note text, so the note sits
        // below the card inside the same bubble.
        paymentBlock = new LinearLayout(ctx);
        bubbleLayout.addView(paymentBlock, ViewUtils.createWrapContentLinearParams());
        paymentBlock.setOrientation(LinearLayout.VERTICAL);
        paymentCard = new LinearLayout(ctx);
        paymentBlock.addView(paymentCard, ViewUtils.createWrapContentLinearParams());
        paymentCard.setOrientation(LinearLayout.VERTICAL);
        paymentCard.setBackgroundColor(theme.getColor("key_tamosColor"));
        // The card has padding on three sides but only px5 at the bottom, so the status row sits
        // closer to the card's lower edge.
        paymentCard.setPadding(padding, padding, padding, px5);

        LinearLayout top = new LinearLayout(ctx);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setOrientation(LinearLayout.HORIZONTAL);
        paymentCard.addView(top, ViewUtils.createWrapContentLinearParams());

        ImageView payIcon = new ImageView(ctx);
        payIcon.setImageResource(R.drawable.ic_tarif);
        top.addView(payIcon, ViewUtils.createLinearParams(20, 20));

        ChatTextView paymentLabel = new ChatTextView(ctx);
        paymentLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        paymentLabel.setEmojiSizeRes(R.dimen.chat_item_view_emoji_size, false);
        paymentLabel.setPadding(AppController.scaleCeil(3), 0, AppController.scaleCeil(25), 0);
        paymentLabel.setTypeface(robotoTypeface);
        paymentLabel.setText(R.string.transfers);
        top.addView(paymentLabel, ViewUtils.createWrapHeightLinear());

        LinearLayout deleteLayout = new LinearLayout(ctx);
        deleteLayout.setGravity(Gravity.CENTER_VERTICAL);
        deleteLayout.setOrientation(LinearLayout.HORIZONTAL);
        top.addView(deleteLayout, ViewUtils.createWrapContentLinearParams());
        // The cancel control has a selectable background and is clickable, but its click listener
        // does nothing.
        deleteLayout.setBackgroundResource(ViewUtils.getSelectableItemBackground(ctx));
        deleteLayout.setClickable(true);
        deleteLayout.setOnClickListener((v) -> {
        });

        ChatTextView deleteText = new ChatTextView(ctx);
        deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        deleteText.setEmojiSizeRes(R.dimen.chat_item_view_emoji_size, false);
        deleteText.setTextColor(Color.WHITE);
        deleteText.setPadding(AppController.scaleCeil(25), 0, AppController.scaleCeil(3), 0);
        deleteText.setTypeface(robotoTypeface);
        // Shows the "cancel" string resource in lower case, using the default locale's rules.
        deleteText.setText(ctx.getString(R.string.cancel).toLowerCase());
        deleteLayout.addView(deleteText, ViewUtils.createWrapHeightLinear());
        ImageView deleteImage = new ImageView(ctx);
        deleteImage.setImageResource(R.drawable.ic_cancel);
        deleteLayout.addView(deleteImage, ViewUtils.createLinearParams(20, 20));

        LinearLayout amountLayout = new LinearLayout(ctx);
        amountLayout.setOrientation(LinearLayout.HORIZONTAL);
        paymentCard.addView(amountLayout, ViewUtils.createWrapHeightLinear());
        amountText = new TextView(ctx);
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        amountText.setTextColor(Color.WHITE);
        amountText.setTypeface(robotoTypeface);
        amountText.setPadding(0, AppController.scaleCeil(10), 0, AppController.scaleCeil(10));
        amountText.setSingleLine(true);
        // Placeholder amount and currency, both replaced in bindPayment on every bind.
        amountText.setText("0.0");
        amountLayout.addView(amountText, ViewUtils.createWrapContentLinearParams());

        currencyText = new TextView(ctx);
        currencyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        currencyText.setTextColor(Color.WHITE);
        currencyText.setTypeface(robotoTypeface);
        currencyText.setPadding(px5, 0, 0, 0);
        currencyText.setSingleLine(true);
        currencyText.setText("TJS");
        amountLayout.addView(currencyText, ViewUtils.createWrapContentLinearParams());

        LinearLayout statusLayout = new LinearLayout(ctx);
        statusLayout.setGravity(Gravity.CENTER_VERTICAL);
        statusLayout.setOrientation(LinearLayout.HORIZONTAL);
        paymentCard.addView(statusLayout, ViewUtils.createWrapContentLinearParams());
        statusIcon = new ImageView(ctx);
        // The white filter is set once, so every icon bindPayment sets later is drawn in white.
        statusIcon.setColorFilter(Color.WHITE);
        statusLayout.addView(statusIcon, ViewUtils.createLinearParams(20, 20));

        statusText = new TextView(ctx);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        statusText.setPadding(0, 0, AppController.scaleCeil(20), 0);
        statusText.setTypeface(robotoTypeface);
        statusText.setTextColor(Color.WHITE);
        statusLayout.addView(statusText, ViewUtils.createWrapHeightLinear());

        messageText = new ChatTextView(ctx);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.getMsgTextSize());
        messageText.setEmojiSizeRes(R.dimen.chat_item_view_emoji_size, false);
        messageText.setTextColor(theme.getColor("key_rowTextBlack"));
        messageText.setTypeface(robotoTypeface);
        // The note is added after the card, so it sits below the card. Its visibility is set in
        // bindPayment.
        paymentBlock.addView(messageText, ViewUtils.createWrapHeightLinear());
        messageText.setPadding(padding, 0, padding, 0);

        footerLayout = new LinearLayout(ctx);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setGravity(Gravity.CENTER_VERTICAL);
        footerLayout.setPadding(0, 0, px5, px5);
        LinearLayout.LayoutParams timeContainerLayoutParams = ViewUtils.createWrapContentLinearParams();
        timeContainerLayoutParams.setMargins(0, -AppController.scaleCeil(2), -AppController.scaleCeil(1), 0);
        timeContainerLayoutParams.gravity = Gravity.END;
        // The slight negative margins pull the footer closer to the content above it.
        bubbleLayout.addView(footerLayout, timeContainerLayoutParams);
        editedText = new TextView(ctx);
        editedText.setTypeface(robotoTypeface);
        editedText.setVisibility(GONE);
        editedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        editedText.setText(ctx.getString(R.string.edited));
        editedText.setPadding(0, 0, AppController.scaleCeil(2), 0);
        footerLayout.addView(editedText, ViewUtils.createWrapContentLinearParams());
        timeText = new TextView(ctx);
        timeText.setTypeface(robotoTypeface);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        footerLayout.addView(timeText, ViewUtils.createWrapContentLinearParams());
        statusImage = new ImageView(ctx);
        statusImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        statusImage.setVisibility(View.GONE);
        // This tint applies until the first outgoing bind, which sets a new color filter on each
        // icon change.
        statusImage.setColorFilter(theme.getColor("key_messageStatusIcon"), PorterDuff.Mode.SRC_IN);
        LinearLayout.LayoutParams layoutParams2 = ViewUtils.createLinearParams(15, 15);
        layoutParams2.setMargins(AppController.scaleCeil(3), 0, 0, 0);
        footerLayout.addView(statusImage, layoutParams2);
    }

    /**
     * The bubble has no pointed corner for either side. The direction only chooses the outgoing or
     * incoming drawable, and the method always returns false.
     */
    public boolean applyBubbleBackground(ChatMessageView.BubbleState state) {
        ChatMessageView.Bubble bubble_a = ChatMessageView.Bubble.NOT_ANGLE;
        if (state.isOutgoing) {
            bubble.setBackground(ViewUtils.getBubbleDrawable(true, bubble_a, false));
        } else {
            bubble.setBackground(ViewUtils.getBubbleDrawable(false, bubble_a, false));
        }
        return false;
    }

    /**
     * Fills the payment card from the record. The note comes from getCity, the amount from
     * getLatitude, the currency from getCountryName and the status from getStatus. The record must
     * be non-null, and its status must be non-null because a switch on a null String throws.
     */
    public final void bindPayment(SessionRecord payment, boolean out) {
        // TextUtils.isEmpty treats null and "" alike, so either hides the note line instead of
        // leaving an empty gap.
        if (TextUtils.isEmpty(payment.getCity())) {
            messageText.setVisibility(GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(payment.getCity());
        }
        // The amount is shown through String.valueOf, with no rounding or locale formatting.
        amountText.setText(String.valueOf(payment.getLatitude()));

        // The card color starts from one of two fixed colors, picked by direction. Only
        // "rejected", "cancelled" and "error" replace it.
        int status = out ? Color.parseColor("#5AC8FA") : Color.parseColor("#6C90D9");
        int icon;
        String stattext = payment.getStatus();
        String currency = payment.getCountryName();

        // The status string is shown as given in every case, because stattext already holds it and
        // each case assigns the same value again. For example, "rejected" on an outgoing card gets
        // the cancel icon, the text "rejected" and the grey color instead of the outgoing one. An
        // unknown status keeps the direction color and gets the waiting icon.
        switch (payment.getStatus()) {
            case "completed":
                icon = R.drawable.ic_status_seen;
                stattext = payment.getStatus();
                break;

            case "pending":
                icon = R.drawable.ic_status_waiting;
                stattext = payment.getStatus();
                break;

            case "rejected":
                icon = R.drawable.ic_cancel;
                stattext = payment.getStatus();
                status = Color.parseColor("#989898");
                break;

            case "initiated":
                icon = R.drawable.ic_status_waiting;
                stattext = payment.getStatus();
                break;

            case "error":
                icon = R.drawable.ic_error;
                stattext = payment.getStatus();
                status = Color.parseColor("#FF3B2F");
                break;

            case "cancelled":
                icon = R.drawable.ic_cancel;
                stattext = payment.getStatus();
                status = Color.parseColor("#989898");
                break;

            default:
                icon = R.drawable.ic_status_waiting;
                break;
        }

        statusText.setText(stattext);
        statusIcon.setImageResource(icon);
        currencyText.setText(currency);

        // The card's background is rebuilt from the final color with two corners of radius scaled
        // 16 and two of 0, replacing the flat color set in initViews.
        paymentCard.setBackground(ViewUtils.createCornerDrawable(status, AppController.scaleCeil(16), AppController.scaleCeil(16), 0, 0));
    }

    /**
     * Builds the reactions chip text. Up to the first three reaction names are joined with no
     * separator. The sum of all counts above zero is appended only when that sum is more than 1.
     * For example, reactions A with count 2 and B with count 1 give "AB 3", while a single
     * reaction with count 1 gives just its name.
     */
    public final void updateReactions() {
        if (message.getReactions().size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            // Reactions with a count of 0 or less are left out of the total, though their names
            // can still appear among the first three.
            int totalCount = message.getReactions().where().greaterThan("count", 0).sum("count").intValue();
            // show at most the first three reactions
            for (int i = 0; i < message.getReactions().size(); i++) {
                IdentifiedItem sticker = (IdentifiedItem) message.getReactions().get(i);
                stringBuilder.append(sticker.getName());
                if (i == 2) {
                    break;
                }
            }
            if (totalCount > 1) {
                stringBuilder.append(" ");
                stringBuilder.append(totalCount);
            }
            reactionsText.setText(stringBuilder.toString());
            hiddenReactionsText.setText(stringBuilder.toString());
            reactionsText.setVisibility(VISIBLE);
            // The hidden copy stays INVISIBLE rather than VISIBLE, so it only reserves width
            // inside the bubble.
            hiddenReactionsText.setVisibility(INVISIBLE);
        } else {
            reactionsText.setText("");
            hiddenReactionsText.setText("");
            // With no reactions, both copies are GONE, so the bubble no longer reserves width for
            // the chip.
            reactionsText.setVisibility(GONE);
            hiddenReactionsText.setVisibility(GONE);
        }
    }

    /**
     * Must be called before bind, because bind reads the channel type to pick the name, avatar and
     * status-icon branches.
     */
    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }
}
