/*
 * Renders one GIF message in a chat list as a bubble with sender name, avatar, reply preview, the
 * animated image, a status strip and reactions, and tracks that attachment's transfers. The view
 * tree is built once per instance in initViews; bind then fills it for one message and calls
 * setReplyMessageData, updateReactions, loadMedia and setBubble in that order. Upload and download
 * callbacks from FileTransferManager move the radial progress, and taps go to the
 * MessageActionListener delegate. setChannelType must be called before bind, which compares
 * channelType with string literals.
 */
package tj.takom.salom.widgets.chat;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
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

import java.io.File;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.TextDrawable;
import tj.takom.salom.widgets.AvatarImageView;

import unnamed.BitmapThumbnailRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.CallSession;
import unnamed.ChatManager;
import unnamed.ChatMessage;
import unnamed.DateTimeUtils;
import unnamed.FileTransferManager;
import unnamed.GlideManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import unnamed.AccountProfile;
import unnamed.ManagerHelper;
import unnamed.RoundedCornersTransform;
import unnamed.ThemeManager;
import unnamed.ApiConstants;
import unnamed.ViewUtils;

/**
 * Acts as a transfer observer. It registers while a transfer is pending and unregisters on detach,
 * so a recycled instance stops getting progress for a message it no longer shows.
 */
public class ChatMessageGifView extends RelativeLayout implements FileTransferManager.TransferObserver {
	public static final String TAG = ChatMessageGifView.class.getSimpleName();
	/**
	 * The message last passed to bind. Click handlers, reactions and transfer callbacks all read
	 * it, so it must be set before any of them run.
	 */
	public ChatMessage message;

	public RelativeLayout contentLayout;
	public FrameLayout bubbleLayout;
	public AvatarImageView avatar;
	public ImageView statusIcon, replyImage;
	public LinearLayout mediaContainer, seenContainer, replyLayout;
	public TextView seenCountText, unreadText, timeText, editedLabel, gifLabel, replyAuthorText;
	public ChatTextView reactionsText, senderName, replyMessageText, reactionsMeasureText;
	public ImageView seenIcon;
	public View seenDivider, replyBar;
	/**
	 * Identity handed to FileTransferManager through getObserverTag. It is taken from nextId once
	 * per instance and kept across binds.
	 */
	public int observerTag;
	public RoundedImageView gifImage;
	public int senderPadding;
	public ChatMessageView.MessageActionListener delegate;
	/**
	 * Attachment capacity, set in loadMedia. onDownloadProgress uses it as the total when the
	 * reported size is -1.
	 */
	public long duration = 0;
	public String channelType;
	/**
	 * True once the attachment's local image file exists on disk. bind resets it for every
	 * message, and it then decides between opening the message and starting or cancelling a
	 * transfer.
	 */
	public boolean downloaded = false;
	public TextDrawable.ColorGenerator nameColors = null;
	/**
	 * Theme colours are looked up by key each time a view is styled.
	 */
	public ThemeManager theme = ThemeManager.getInstance();

	static {
		// Lets the vector drawables used for status and progress icons load from resources on
		// older platform versions; it runs once, when the class loads.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	public ChatMessageGifView(@NonNull Context context) {
		super(context);
		initViews(context);
	}

	public ChatMessageGifView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ChatMessageGifView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	/**
	 * Builds the whole child hierarchy in code and leaves content-dependent parts hidden for bind
	 * to show. Order: unread divider, avatar, then a content layout holding the bubble and
	 * reactions. Inside the bubble a vertical column stacks sender name, reply preview, the GIF
	 * frame and the time/status strip.
	 */
	public final void initViews(Context context) {
		// A fresh tag per constructed view, so two rows observing the same URL can be told apart.
		observerTag = FileTransferManager.getInstance().nextId();

		Typeface typeface = ViewUtils.getRobotoTypeface();
		// Animates child visibility and size changes, for example when the reaction row appears.
		setLayoutTransition(new LayoutTransition());
		nameColors = TextDrawable.ColorGenerator.DEFAULT;
		// scaleCeil converts density-independent units to whole pixels rounded up, so 5 becomes at
		// least 5 pixels on any screen.
		int px5 = AppController.scaleCeil(5f);
		senderPadding = AppController.scaleCeil(7f);
		setPadding(px5, 0, px5, 0);

		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, AppController.scaleCeil(2f), 0, AppController.scaleCeil(1f));
		setLayoutParams(lp);

        /// Initialize Unread Messages Divider
        unreadText = new TextView(context);
        unreadText.setBackgroundColor(theme.getColor("key_deviderGrey"));
        unreadText.setTextColor(theme.getColor("key_rowTextBlack"));
        unreadText.setPadding(px5, AppController.scaleCeil(3f), px5, AppController.scaleCeil(3f));
        unreadText.setSingleLine(true);
        // Hidden by default. The avatar and content layout are laid out below its id, so they
        // still stack correctly when it is shown.
        unreadText.setVisibility(View.GONE);
        unreadText.setGravity(Gravity.CENTER);
        unreadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        unreadText.setId(R.id.unread_messages_id);
        unreadText.setTypeface(typeface);
        unreadText.setText(R.string.unread_messages);
        RelativeLayout.LayoutParams paramsUnread = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsUnread.bottomMargin = px5;
        addView(unreadText,paramsUnread);

		/// Initialize Avatar Image
		avatar = new AvatarImageView(context);
		avatar.setImageResource(R.drawable.ic_avatar);
		avatar.setVisibility(View.GONE);
		avatar.setClickable(true);
		avatar.setOnClickListener(this::onAvatarClick);
		LayoutParams layoutParams = new LayoutParams(AppController.scaleCeil(40f), AppController.scaleCeil(40f));
		// -1 is RelativeLayout.TRUE; bind replaces these params anyway, with left or right
		// alignment chosen per message direction.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.unread_messages_id);
		addView(avatar, layoutParams);

		contentLayout = new RelativeLayout(context);
		LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.BELOW, R.id.unread_messages_id);
		addView(contentLayout, layoutParams1);

		bubbleLayout = new FrameLayout(context);
		bubbleLayout.setId(R.id.bubble_layout_id);
		bubbleLayout.setClickable(true);
		bubbleLayout.setFocusable(true);
		bubbleLayout.setMinimumHeight(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_bubble_min_height));
		bubbleLayout.setMinimumWidth(AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_bubble_min_width));
		contentLayout.addView(bubbleLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		reactionsText = new ChatTextView(context);
		reactionsText.setEmojiSize(AppController.scaleCeil(18f));
		reactionsText.setVisibility(View.GONE);
		reactionsText.setSingleLine(true);
		reactionsText.setPadding(px5, AppController.scaleCeil(2f), px5, AppController.scaleCeil(3f));
		reactionsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		reactionsText.setTypeface(typeface);
		reactionsText.setTextColor(theme.getColor("key_incMsgText"));
		contentLayout.addView(reactionsText, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		reactionsText.setOnClickListener(this::onReactionsClick);

		// An invisible copy of the reactions text placed inside the bubble. INVISIBLE still takes
		// layout space, so the bubble grows to at least the width of the reaction row shown under
		// it.
		reactionsMeasureText = new ChatTextView(context);
		reactionsMeasureText.setEmojiSize(AppController.scaleCeil(18f));
		reactionsMeasureText.setVisibility(View.INVISIBLE);
		reactionsMeasureText.setSingleLine(true);
		reactionsMeasureText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		bubbleLayout.addView(reactionsMeasureText, ViewUtils.createWrapContentParams());

		LinearLayout infoColumn = new LinearLayout(context);
		infoColumn.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = ViewUtils.createWrapContentParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		bubbleLayout.addView(infoColumn, params);

		senderName = new ChatTextView(context);
		senderName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		senderName.setEmojiSizeRes(R.dimen.chat_item_view_emoji_size, false);
		senderName.setTextColor(theme.getColor("key_statusBar"));
		senderName.setVisibility(View.GONE);
		senderName.setTypeface(typeface);
		senderName.setTypeface(senderName.getTypeface(), Typeface.BOLD);
		// Left padding equal to senderPadding lines the name up with the reply bar and image edge.
		senderName.setPadding(senderPadding, 0, 0, AppController.scaleCeil(1f));
		infoColumn.addView(senderName, ViewUtils.createWrapContentLinearParams());

		replyLayout = new LinearLayout(context);
		replyLayout.setVisibility(View.GONE);
		replyLayout.setClickable(true);
		replyLayout.setFocusable(true);
		replyLayout.setGravity(Gravity.CENTER_VERTICAL);
		replyLayout.setOrientation(LinearLayout.HORIZONTAL);
		replyLayout.setPadding(px5, 0, 0, px5);
		infoColumn.addView(replyLayout, ViewUtils.createWrapContentLinearParams());

		replyBar = new View(context);
		replyBar.setBackgroundColor(theme.getColor("key_tamosColor"));
		// Reply bar and thumbnail sizes go through ViewUtils.createLinearParams, while margins use
		// scaleCeil pixels directly.
		replyLayout.addView(replyBar, ViewUtils.createLinearParams(2, 35));

		replyImage = new ImageView(context);
		LinearLayout.LayoutParams replyImageParams = ViewUtils.createLinearParams(35, 35);
		replyImageParams.setMargins(px5, 0, 0, 0);
		replyLayout.addView(replyImage, replyImageParams);
		replyImage.setVisibility(View.GONE);
		replyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		LinearLayout replyTextView = new LinearLayout(context);
		replyTextView.setOrientation(LinearLayout.VERTICAL);
		replyTextView.setPadding(px5, 0, px5, 0);
		LinearLayout.LayoutParams params2 = ViewUtils.createWrapHeightLinear();
		params2.weight = 1.0f;
		replyLayout.addView(replyTextView, params2);

		replyAuthorText = new TextView(context);
		replyTextView.addView(replyAuthorText);
		replyAuthorText.setText(R.string.user);
		replyAuthorText.setTextColor(theme.getColor("key_tamosColor"));
		replyAuthorText.setTypeface(typeface, Typeface.BOLD);
		replyAuthorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.getMsgTextSize() - 2);

		replyMessageText = new ChatTextView(context);
		replyTextView.addView(replyMessageText);
		replyMessageText.setTypeface(typeface);
		replyMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ViewUtils.getMsgTextSize() - 2);
		replyMessageText.setSingleLine(true);
		replyMessageText.setMaxLines(1);
		replyMessageText.setEllipsize(TextUtils.TruncateAt.END);
		replyMessageText.setText(R.string.message);

		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setMinimumWidth(0);
		infoColumn.addView(frameLayout, ViewUtils.createWrapContentLinearParams());

		// The image starts at the configured width with wrap-content height; bind replaces these
		// params with the scaled size of each attachment.
		int imageSize = AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size);
		gifImage = new RoundedImageView(context);
		frameLayout.addView(gifImage, imageSize, LayoutParams.WRAP_CONTENT);

		gifLabel = new TextView(context);
		gifLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		gifLabel.setPadding(AppController.scaleCeil(3f), 0, AppController.scaleCeil(3f), 0);
		gifLabel.setBackgroundResource(R.drawable.msg_status_bg);
		gifLabel.setTextColor(0xffffffff);
		gifLabel.setTypeface(typeface);
		gifLabel.setText(R.string.gif);
		FrameLayout.LayoutParams layoutParams2 = ViewUtils.createWrapContentParams();
		layoutParams2.topMargin = px5;
		layoutParams2.leftMargin = px5;
		frameLayout.addView(gifLabel, layoutParams2);

		mediaContainer = new LinearLayout(context);
		mediaContainer.setOrientation(LinearLayout.HORIZONTAL);
		frameLayout.addView(mediaContainer, ViewUtils.createWrapContentParams());

		LinearLayout statusLayout = new LinearLayout(context);
		statusLayout.setOrientation(LinearLayout.HORIZONTAL);
		statusLayout.setGravity(Gravity.CENTER_VERTICAL);
		statusLayout.setBackgroundResource(R.drawable.msg_status_bg);
		statusLayout.setPadding(AppController.scaleCeil(2f), 0, AppController.scaleCeil(2f), 0);

		LinearLayout.LayoutParams statusParams = ViewUtils.createWrapContentLinearParams();
		// The negative top margin of 20 pulls the time and status strip up so it overlaps the
		// bottom edge of the GIF, and END gravity pins it to the trailing corner.
		statusParams.setMargins(0, -AppController.scaleCeil(20f), AppController.scaleCeil(5f), 0);
		statusParams.gravity = Gravity.END;
		infoColumn.addView(statusLayout, statusParams);

		seenContainer = new LinearLayout(context);
		seenContainer.setOrientation(LinearLayout.HORIZONTAL);
		seenContainer.setGravity(Gravity.CENTER_VERTICAL);
		seenContainer.setVisibility(View.GONE);
		statusLayout.addView(seenContainer, ViewUtils.createWrapContentLinearParams());

		seenIcon = new ImageView(context);
		seenIcon.setImageResource(R.drawable.ic_seen_count);
		seenIcon.setColorFilter(0xffffffff);
		LinearLayout.LayoutParams iconParams = ViewUtils.createLinearParams(15, 15);
		iconParams.setMargins(0, 0, AppController.scaleCeil(3f), 0);
		seenContainer.addView(seenIcon, iconParams);

		seenCountText = new TextView(context);
		seenCountText.setTypeface(typeface);
		seenCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		seenCountText.setTextColor(0xffffffff);
		seenContainer.addView(seenCountText, ViewUtils.createWrapContentLinearParams());

		seenDivider = new View(context);
		seenDivider.setBackgroundColor(0xffffffff);
		LinearLayout.LayoutParams dividerParams = ViewUtils.createLinearParams(1, 12);
		dividerParams.setMargins(AppController.scaleCeil(3f), 0, AppController.scaleCeil(3f), 0);
		seenContainer.addView(seenDivider, dividerParams);

		editedLabel = new TextView(context);
		editedLabel.setTypeface(typeface);
		editedLabel.setVisibility(View.GONE);
		editedLabel.setTextColor(0xffffffff);
		editedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		editedLabel.setText(context.getString(R.string.edited));
		editedLabel.setPadding(0, 0, AppController.scaleCeil(2f), 0);
		statusLayout.addView(editedLabel, ViewUtils.createWrapContentLinearParams());

		timeText = new TextView(context);
		timeText.setTypeface(typeface);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		timeText.setTextColor(0xffffffff);
		statusLayout.addView(timeText, ViewUtils.createWrapContentLinearParams());

		statusIcon = new ImageView(context);
		statusIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		statusIcon.setVisibility(View.GONE);
		// SRC_IN tints only the icon's opaque pixels with the theme status colour; bind later
		// swaps both the icon and its tint per message status.
		statusIcon.setColorFilter(theme.getColor("key_messageStatusIcon"), PorterDuff.Mode.SRC_IN);
		LinearLayout.LayoutParams fifteenParams = ViewUtils.createLinearParams(15, 15);
		fifteenParams.setMargins(AppController.scaleCeil(3f), 0, 0, 0);
		statusLayout.addView(statusIcon, fifteenParams);
	}

	/**
	 * Fills this recycled view for one message. It resets per-message state, places the bubble,
	 * avatar and reactions for the message's direction, and sizes the image from the attachment's
	 * stored dimensions. It then registers for transfer progress, starts a thumbnail download when
	 * needed, sets the status icon, wires click handlers, and finally delegates reply, reactions,
	 * media loading and bubble shape to the helper methods.
	 */
	public void bind(ChatMessage chatMessage, int position, ChatMessageView.BubbleState bubbleState) {
		AccountProfile author = chatMessage.getAuthor();

		// Must be cleared before the file checks below; a recycled view could otherwise keep the
		// previous message's downloaded flag.
		downloaded = false;
		message = chatMessage;
		CallSession media = chatMessage.getAttachment();
		String url = media.getDisplayLocation();
		// The message's content type is later passed to handleClick into its parameter named type,
		// and the transfer state into typeMsg.
		int retryIndex = message.getContentType();
		int type = message.getTransferState();
		String msgId = message.getMessageId();

		// Reuses the content layout's existing params object, so rules left by a previous bind
		// stay unless they are explicitly cleared below.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();

		LayoutParams params = new LayoutParams(
				AppController.scaleCeil(40f),
				AppController.scaleCeil(40f)
		);
		LayoutParams params2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Negative top margin of 7 lifts the reaction row so it slightly overlaps the bubble's
		// bottom edge.
		params2.setMargins(0, -AppController.scaleCeil(7f), 0, 0);
		LayoutParams params3 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
		);
		// Outgoing messages are right-aligned with a 48 margin on the left and never show avatar
		// or name. Incoming ones are left-aligned and leave a 45 right margin.
		if (bubbleState.isOutgoing) {
			replyMessageText.setTextColor(theme.getColor("key_outMsgText"));
			replyMessageText.setTextColor(theme.getColor("key_outMsgText"));
			replyBar.setBackgroundColor(theme.getColor("key_outMsgReply"));
			reactionsText.setBackground(ViewUtils.createStrokedRoundedDrawable(
					theme.getColor("key_ReactionBgOut"),
					AppController.scaleCeil(15f),
					theme.getColor("key_ReactionLine")));
			layoutParams.setMargins(AppController.scaleCeil(48f), 0, 0, 0);
			// addRule with 0 removes ALIGN_PARENT_LEFT left from an earlier incoming bind; keeping
			// both rules would stretch the content across the row.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			contentLayout.setLayoutParams(layoutParams);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params3.addRule(RelativeLayout.ALIGN_PARENT_END);
			params2.addRule(RelativeLayout.BELOW, R.id.bubble_layout_id);
			params2.addRule(RelativeLayout.ALIGN_START, R.id.bubble_layout_id);
			avatar.setVisibility(View.GONE);
			senderName.setVisibility(View.GONE);
		} else {
			// In DM channels no left margin is reserved for an avatar, so incoming bubbles sit
			// flush left.
			boolean showAvatar = !channelType.equals("DM");
			replyMessageText.setTextColor(theme.getColor("key_incMsgText"));
			replyBar.setBackgroundColor(theme.getColor("key_incMsgReply"));
			reactionsText.setBackground(ViewUtils.createStrokedRoundedDrawable(
					theme.getColor("key_ReactionBgInc"),
					AppController.scaleCeil(15f),
					theme.getColor("key_ReactionLine")));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			// Example: in a group channel the incoming left margin is 48 pixels, which is room for
			// the 40 avatar plus a gap; in a DM it is 0.
			layoutParams.setMargins(showAvatar ? AppController.scaleCeil(48f) : 0, 0, AppController.scaleCeil(45f), 0);
			contentLayout.setLayoutParams(layoutParams);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params3.addRule(RelativeLayout.ALIGN_PARENT_START);
			params2.addRule(RelativeLayout.BELOW, R.id.bubble_layout_id);
			params2.addRule(RelativeLayout.ALIGN_END, R.id.bubble_layout_id);

			// Grouped messages follow one from the same sender, so the name and avatar appear only
			// on the first message of a run.
			if (bubbleState.isGrouped) {
				avatar.setVisibility(View.GONE);
				senderName.setVisibility(View.GONE);
				senderName.setText("");
			} else {
				// A null author in a non-DM channel hides both the name and the avatar rather than
				// showing a placeholder name.
				if (channelType.equals("DM")) {
					senderName.setVisibility(View.GONE);
					senderName.setText("");
				} else if (author != null) {
					senderName.setVisibility(View.VISIBLE);
					String name = author.getDisplayNameOrDefault(false);
					senderName.setText(name);
					senderName.setTextColor(nameColors.getColor(name));
					if (showAvatar) {
						avatar.setVisibility(View.VISIBLE);
						ManagerHelper.with(AppController.getInstance())
								.load(author.getFirstContactId())
								.circleCrop().placeholder(R.drawable.ic_avatar)
								.into(avatar);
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


		// Missing stored width or height falls back to the configured image size, so an attachment
		// without dimensions is treated as a square of targetWidth.
		double targetWidth = AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size);
		double width = media.getVolume() != null ? media.getVolume().doubleValue() : targetWidth;
		double height = media.getScore() != null ? media.getScore().doubleValue() : targetWidth;
		// The scaled ratio's numerator becomes the image width and its denominator the height; the
		// same values set the media container's minimum size, so the frame keeps its size before
		// the GIF loads.
		ViewUtils.Ratio ratio = ViewUtils.scaleRatio(targetWidth, new ViewUtils.Ratio(width, height));
		FrameLayout.LayoutParams imageParams = ViewUtils.createFrameParams((int) ratio.getNumerator(), (int) ratio.getDenominator(), 0);
		mediaContainer.setMinimumHeight((int) ratio.getDenominator());
		mediaContainer.setMinimumWidth((int) ratio.getNumerator());
		gifImage.setLayoutParams(imageParams);

		avatar.setLayoutParams(params);
		editedLabel.setVisibility(message.getEdited() == 1 ? View.VISIBLE : View.GONE);
		timeText.setText(DateTimeUtils.formatTime(message.getTimestamp()));
		// Transfer states 0 and 1 register this view for progress on the resolved URL, so the
		// radial indicator updates during a pending transfer.
		if (type <= 1) {
			FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(url), this);
		}

		String filePath;
		// downloaded depends only on the local image file existing; the description path checked
		// next is the thumbnail file.
		if (media.getImageUrl() != null) {
			filePath = media.getImageUrl();
			downloaded = new File(filePath).exists();
		}
		// When the thumbnail path is missing or its file is absent, a download is requested from
		// the caption URL, or from the fallback URL when there is no caption, with the "/small"
		// argument.
		if (media.getDescription() != null) {
			filePath = media.getDescription();
			if (!(new File(filePath).exists())) {
				FileTransferManager.getInstance().downloadFromUrl((media.getCaption() == null ? media.getFallbackUrl() : media.getCaption()),
						msgId, null, 2, "/small", true, true);
			}
		} else {
			FileTransferManager.getInstance().downloadFromUrl((media.getCaption() == null ? media.getFallbackUrl() : media.getCaption()),
					msgId, null, 2, "/small", true, true);
		}

		// Outgoing status mapping: below 1 is waiting, 10 is error in red, Saved and Broadcast
		// channels always show seen, and otherwise 1 is delivered, 2 is seen in info colour and
		// higher values are seen in the seen colour.
		int status = message.getStatus();
		if (bubbleState.isOutgoing) {
			statusIcon.setVisibility(View.VISIBLE);
			if (status < 1) {
				statusIcon.setImageResource(R.drawable.ic_status_waiting);
				statusIcon.setColorFilter(theme.getColor("key_outMsgInfo"));
			} else if (status == 10) {
				statusIcon.setImageResource(R.drawable.ic_error);
				statusIcon.setColorFilter(getResources().getColor(R.color.red));
			} else if (channelType.equals("Saved")) {
				statusIcon.setImageResource(R.drawable.ic_status_seen);
				statusIcon.setColorFilter(theme.getColor("key_msgSeenStatus"));
			} else if (channelType.equals("Broadcast")) {
				statusIcon.setImageResource(R.drawable.ic_status_seen);
				statusIcon.setColorFilter(0xffffffff);
			} else {
				if (status == 1) {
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
			// For incoming messages with status below 3 the delegate is told the message was
			// displayed; this fires on every bind while the status stays below 3.
			if (status < 3 && delegate != null) {
				delegate.onMessageShown(message);
			}
		}

		// The lambda captures values read at bind time, so a click always acts on the message
		// bound when the listener was set.
		bubbleLayout.setOnClickListener(view -> {
			handleClick(media, bubbleState, position, url, retryIndex, msgId, type, view);
		});
		OnLongClickListener onLongClickListener = view -> handleLongClick(chatMessage, position, view);
		bubbleLayout.setOnLongClickListener(onLongClickListener);
		// Top padding is added only when the name is hidden and a reply preview is present, so the
		// reply does not touch the bubble's top edge.
		bubbleLayout.setPadding(0, senderName.getVisibility() == View.GONE && this.message.getReplyId() != null
				? senderPadding : 0, 0, 0);
		// params3 carries the ALIGN_PARENT_START or END rule chosen above for this direction.
		bubbleLayout.setLayoutParams(params3);
		reactionsText.setLayoutParams(params2);
		// The order matters: setBubble reads message.getReplyId and the attachment caption, and
		// loadMedia reads downloaded, which was set earlier in this method.
		setReplyMessageData(bubbleState.isOutgoing);
		updateReactions();
		loadMedia(media, bubbleState.isOutgoing, type);
		setBubble(bubbleState);
	}

	@Override
	public int getObserverTag() {
		return observerTag;
	}

	public ChatMessage getCurrentMessage() {
		return message;
	}

	/**
	 * Chooses what the image view shows and which overlay icon the radial progress carries. With
	 * auto-play on and a playable source it loads the animated image from the local image path,
	 * showing the thumbnail first when that path is empty. Otherwise it shows the still thumbnail
	 * only. The overlay icon is then picked from direction, transfer state and downloaded.
	 */
	public final void loadMedia(CallSession media, boolean isOutgoing, int type) {
		// Auto-play defaults to true when the preference was never set.
		boolean autoPlay = AppController.getInstance().getBooleanPref("pref_auto_play", true);
		duration = media.getCapacity().intValue();
		// ignoreMedia is true when there is a caption but no location; the still thumbnail is then
		// shown even with auto-play on.
		boolean ignoreMedia = media.getLocation() == null && media.getCaption() != null;
		if (!ignoreMedia && autoPlay) {
			gifImage.setVisibility(View.VISIBLE);
			// A thumbnail request is built only when the image path is empty, so the description
			// thumbnail shows while the main load has nothing to decode; with a non-empty path the
			// thumbnail is null.
			BitmapThumbnailRequest request = TextUtils.isEmpty(media.getImageUrl()) ?
					ManagerHelper.with(AppController.getInstance())
							.asDrawable().load(media.getDescription())
							.centerCrop()
							.transform(new RoundedCornersTransform(1, 1))
					: null;
			// Disk caching is off, so each bind reads the file again; the 200 ms cross-fade
			// softens the swap from thumbnail to animation.
			GlideManager.with(AppController.getInstance())
					.load(media.getImageUrl())
					.thumbnail(request)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.transition(DrawableTransitionOptions.withCrossFade(200))
					.into(gifImage.imageView);
		} else {
			// Clears any overlay icon because the still thumbnail has nothing to play.
			gifImage.imageView.getRadialProgress().setIcon(null, false, true);
			GlideManager.with(AppController.getInstance())
					.load(media.getDescription())
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.transition(DrawableTransitionOptions.withCrossFade(200))
					.into(gifImage.imageView);
		}
		if (isOutgoing) {
            // Outgoing transfer state 3 with a local file shows no icon when auto-playing, or a
            // play icon otherwise. Without the file it offers a download at zero progress.
            if (type == 3) {
                if (downloaded) {
                    if (autoPlay) {
                        gifImage.imageView.getRadialProgress().setIcon(null, false, true);
                    } else {
                        gifImage.imageView.getRadialProgress().setIcon(
                                gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.PLAY),
                                false, true);
                    }
                } else {
                    gifImage.imageView.getRadialProgress().setIcon(gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
                    gifImage.imageView.getRadialProgress().setProgress(0, false);
                }
            } else if (type == 1) {
                // State 1 shows the cancel icon with progress 0.01, a small non-zero value so the
                // ring is visible before the first callback.
                gifImage.imageView.getRadialProgress().setIcon(gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
                gifImage.imageView.getRadialProgress().setProgress(0.01f, false);
            } else {
                // Any other outgoing transfer state offers a reload.
                gifImage.imageView.getRadialProgress().setIcon(gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.RELOAD), false, true);
            }
		} else if (downloaded) {
			// For incoming messages a file already on disk takes priority over the transfer state
			// when choosing the icon.
			if (autoPlay) {
				gifImage.imageView.getRadialProgress().setIcon(null, false, true);
			} else {
				gifImage.imageView.getRadialProgress().setIcon(gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.PLAY), false, true);
			}
		} else if (type <= 1) {
			// Incoming states 0 and 1 count as in progress and show cancel; any higher state
			// offers a download.
			gifImage.imageView.getRadialProgress().setIcon(gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL), true, true);
			gifImage.imageView.getRadialProgress().setProgress(0.01f, false);
		} else {
			gifImage.imageView.getRadialProgress().setIcon(gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD), false, true);
			gifImage.imageView.getRadialProgress().setProgress(0, false);
		}
	}

	/**
	 * Re-registers progress observation when a row comes back on screen, because
	 * onDetachedFromWindow unregisters it. Only transfer state 1 triggers this, and the cancel
	 * icon is shown again at 0.01.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (message != null && message.getAttachment() != null) {
			CallSession media = message.getAttachment();
			int type = message.getTransferState();

			if (type == 1) {
				gifImage.imageView.getRadialProgress().setIcon(gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL),
						true, true);
				gifImage.imageView.getRadialProgress().setProgress(0.01f, true);

				String url = media.getDisplayLocation();
				// When the current account authored the message and the local file exists,
				// progress is observed under the local image path, the key the upload uses.
				// Otherwise it is observed under the resolved display URL.
				if ((message.getAuthor().getId().equals(ChatManager.getAccountId())) && downloaded) {
					FileTransferManager.getInstance().addObserver(media.getImageUrl(), this);
				} else if (url != null) {
					FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(url), this);
				}
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops all callbacks to this view, so progress never reaches a view that has left the
		// window.
		FileTransferManager.getInstance().unregisterObserver(this);
	}

	/**
	 * Picks the bubble corner shape from grouping: a grouped message is END when last in its group
	 * and MIDDLE otherwise; an ungrouped one is NOT_ANGLE when last and START otherwise. The same
	 * shape and a 16-pixel radius are passed to the image so its corners match the bubble.
	 */
	public void setBubble(ChatMessageView.BubbleState bubbleState) {
		ChatMessageView.Bubble type;
		Drawable drawable;
		if (bubbleState.isGrouped) {
			type = bubbleState.isLastInGroup ? ChatMessageView.Bubble.END : ChatMessageView.Bubble.MIDDLE;
			drawable = ViewUtils.getBubbleDrawable(bubbleState.isOutgoing, type, false);
		} else {
			type = bubbleState.isLastInGroup ? ChatMessageView.Bubble.NOT_ANGLE : ChatMessageView.Bubble.START;
			drawable = ViewUtils.getBubbleDrawable(bubbleState.isOutgoing, type, false);
		}
		gifImage.setBubbleType(bubbleState.isOutgoing, AppController.scaleCeil(16f), type);
		// The bubble background is drawn only when there is a caption or a reply; otherwise it is
		// null and the GIF shows without a surrounding bubble.
		boolean isMedia = message.getAttachment().getCaption() != null;
		if (isMedia || message.getReplyId() != null) {
			bubbleLayout.setBackground(drawable);
		} else {
			bubbleLayout.setBackground(null);
		}
	}

	/**
	 * Builds the reaction text from up to three reaction names followed by the total count.
	 * Example: reactions A, B with counts 1 and 2 give "AB 3"; a single reaction counted once
	 * gives just "A".
	 */
	public final void updateReactions() {
		if (message.getReactions().size() > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			// Only reactions with a positive count contribute to the total.
			int count = message.getReactions().where().greaterThan("count", 0).sum("count").intValue();
			// At most the first three reactions are listed
			for (int i = 0; i < message.getReactions().size(); i++) {
				stringBuilder.append(message.getReactions().get(i).getName());
				if (i == 2) {
					break;
				}
			}
			// A total of 1 shows no number, since the name alone already stands for one reaction.
			if (count > 1) {
				stringBuilder.append(" ");
				stringBuilder.append(count);
			}
			reactionsText.setText(stringBuilder.toString());
			reactionsMeasureText.setText(stringBuilder.toString());
			reactionsText.setVisibility(View.VISIBLE);
			reactionsMeasureText.setVisibility(View.INVISIBLE);
		} else {
			reactionsText.setText("");
			reactionsMeasureText.setText("");
			reactionsText.setVisibility(View.GONE);
			reactionsMeasureText.setVisibility(View.GONE);
		}
	}

	/**
	 * Must be set before bind; bind and setReplyMessageData compare it with "DM", "Saved" and
	 * "Broadcast".
	 */
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public void setDelegate(ChatMessageView.MessageActionListener delegate) {
		this.delegate = delegate;
	}

	/**
	 * Both position arguments carry the same adapter position. Without a delegate the long click
	 * is not consumed.
	 */
	private boolean handleLongClick(ChatMessage message, int position, View v) {
		return delegate != null && delegate.onMessageLongClicked(message, true, position, position);
	}

	private void onAvatarClick(View v) {
		if (delegate != null && message != null) {
			delegate.onAvatarClicked(message);
		}
	}

    private void onReactionsClick(View v) {
        if (delegate != null) {
            delegate.onReactionsClicked(message);
        }
    }

	private void onReplyClick(View v) {
		if (delegate != null) {
			delegate.onReplyClicked(message.getReplyId());
		}
	}

	/**
	 * In this method, type holds the message content type and typeMsg the transfer state,
	 * following the argument order used in bind. Taps either open a downloaded GIF through the
	 * delegate, toggle a download, or for a message with status -1 cancel or retry its upload.
	 */
	private void handleClick(CallSession media, ChatMessageView.BubbleState bubbleState, int position, String url, int type, String msgId, int typeMsg, View v) {
		Log.d(TAG, "onClick: ");
		if (media != null) {
			if (bubbleState.isOutgoing) {
				// Status 1 or more means the outgoing message reached the server, so a tap behaves
				// like a tap on an incoming message: open or download.
				if (message.getStatus() >= 1) {
					if (downloaded) {
						if (delegate != null) {
							delegate.onMessageClicked(message, position);
						}
					} else {
						if (url != null) {
							// A cached entry means a download is already under way, so the tap
							// cancels it and restores the download icon; otherwise it starts one.
							if (FileTransferManager.getInstance().isCached(url)) {
								FileTransferManager.getInstance().cancelDownloadRequest(ApiConstants.resolveUrl(url), type);
								gifImage.imageView.getRadialProgress().setIcon(
										gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD),
										false, true);
							} else {
								// The file extension comes from the attachment's MIME type in
								// getSummary; the view then observes the resolved URL so progress
								// callbacks arrive.
								FileTransferManager.getInstance().downloadFromUrl(url, msgId, ViewUtils
										.getExtensionForMimeType(media.getSummary()), type, null, true, false);
								gifImage.imageView.getRadialProgress().setIcon(
										gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL),
										true, true);
								gifImage.imageView.getRadialProgress().setProgress(0.01f, true);
								if (delegate != null) {
									delegate.onDownloadRequested(msgId, 1);
								}
								FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(url), this);
							}
						}
					}
				} else if (message.getStatus() == -1 && media.getImageUrl() != null) {
					// For a message with status -1, transfer states 0 and 1 cancel the upload and
					// delete the local message. State 2 re-queues the upload from the local image
					// path and shows the cancel ring.
					if (typeMsg <= 1) {
						FileTransferManager.getInstance().cancelUploadRequest(media.getImageUrl());
						ChatManager.getInstance().deleteMessageLocal(msgId, true);
					} else if (typeMsg == 2) {
						if (delegate != null) {
							delegate.onDownloadRequested(msgId, 1);
						}
						FileTransferManager.getInstance().enqueueUpload(media.getImageUrl(), msgId, type, true);
						FileTransferManager.getInstance().addObserver(media.getImageUrl(), this);
						gifImage.imageView.getRadialProgress().setIcon(
								gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL),
								true, true);
						gifImage.imageView.getRadialProgress().setProgress(0.01f, true);
					}
				}
			} else {
				// For incoming messages with a local file, the tap only forwards to the delegate;
				// no transfer call is made.
				if (downloaded) {
					if (delegate != null) {
						delegate.onMessageClicked(message, position);
					}
				} else {
					if (url != null) {
						if (FileTransferManager.getInstance().isCached(url)) {
							FileTransferManager.getInstance().cancelDownloadRequest(ApiConstants.resolveUrl(url), type);
							gifImage.imageView.getRadialProgress().setIcon(
									gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.DOWNLOAD),
									false, true);
						} else {
							FileTransferManager.getInstance().downloadFromUrl(url, msgId, ViewUtils
									.getExtensionForMimeType(media.getSummary()), type, null, true, false);
							if (delegate != null) {
								delegate.onDownloadRequested(msgId, 1);
							}
							FileTransferManager.getInstance().addObserver(ApiConstants.resolveUrl(url), ChatMessageGifView.this);
							gifImage.imageView.getRadialProgress().setIcon(
									gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL),
									true, true);
							gifImage.imageView.getRadialProgress().setProgress(0.01f, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Looks up the replied-to message by id and shows its text, author name in a name-derived
	 * colour, and a thumbnail for content types 2, 3 and 11. When the id is null or the message is
	 * not found locally, the preview is hidden.
	 */
	private void setReplyMessageData(boolean isEmptyAuthor) {
		if (message.getReplyId() != null) {
			ChatMessage replyMessage = ChatManager.getInstance().getMessage(message.getReplyId());
			if (replyMessage != null) {
				replyMessageText.setText(
						ViewUtils.getMessageActionText(getContext(), replyMessage, channelType));
				if (replyMessage.getAuthor() != null) {
					String authorName = replyMessage.getAuthor().getDisplayNameOrDefault(false);
					replyAuthorText.setText(authorName);
					replyAuthorText.setTextColor(nameColors.getColor(authorName));
				}

				int type = replyMessage.getContentType();
				if ((type == 2 ||
						type == 3 ||
						type == 11) && replyMessage.getAttachment() != null) {
					CallSession media = replyMessage.getAttachment();
					replyImage.setVisibility(View.VISIBLE);
					String thumbnail = media.getDescription();
					// Type 2 falls back to the full image path when there is no thumbnail path.
					if (type == 2 && thumbnail == null) {
						thumbnail = media.getImageUrl();
					}
					ManagerHelper.with(this)
							.load(thumbnail)
							.placeholder(R.drawable.placeholder)
							.centerCrop()
							.into(replyImage);
				} else {
					replyImage.setVisibility(View.GONE);
				}
				// For message content types 2, 3 and 6 the preview is fixed to the image width, so
				// the reply line ellipsizes instead of widening the bubble past the media.
				if (message.getContentType() == 2 ||
						message.getContentType() == 3 ||
						message.getContentType() == 6) {
					LinearLayout.LayoutParams layoutParams = ViewUtils.createLinearParamsWeight(
							AppController.getDimensionPixelSizeRes(R.dimen.chat_item_view_image_size),
							LinearLayout.LayoutParams.WRAP_CONTENT, 0);
					replyLayout.setLayoutParams(layoutParams);
				}
				replyLayout.setVisibility(View.VISIBLE);
				replyLayout.setOnClickListener(this::onReplyClick);
				// Returning here keeps the final line, which hides the preview, from running once
				// it has been shown.
				return;
			}
		}
		replyLayout.setVisibility(View.GONE);
	}

	/**
	 * Skips updates when the total is below 1, which also avoids division by zero.
	 */
	@Override
	public void onUploadProgress(String contentUri, long totalBytes, long uploadedBytes) {
		if (totalBytes < 1) {
			return;
		}
		// Long integer division truncates before the value becomes a float. Example: 512 of 2048
		// bytes gives 51200 / 2048 = 25, clamped to the range 0 to 100.
		float progress = Math.max(Math.min(uploadedBytes * 100 / totalBytes, 100), 0);
		// Compares whole percentages so the ring is redrawn only when the displayed percent
		// actually changes.
		boolean set = (Math.round(gifImage.imageView.getRadialProgress().getProgress() * 100) != Math.round(progress));

		if (set) {
			gifImage.imageView.getRadialProgress().setProgress(progress > 0 ? progress / 100 : 0, true);
			// The delegate hears about progress only at multiples of 20, that is 0, 20, 40, 60, 80
			// and 100, and only when that percent is newly set.
			if (progress % 20 == 0 && delegate != null) {
				delegate.onMediaProgress(message);
			}
		}
	}

	@Override
	public void onDownloadProgress(String path, long totalSize, long currentSize) {
		// An unknown total size falls back to the attachment's stored value
		if (totalSize == -1) {
			totalSize = duration;
		}
		// A total still below 1 after the fallback, such as a capacity of 0, ends the update here.
		if (totalSize < 1) {
			return;
		}
		// Same truncating percent as the upload path; with a fallback total of 4000 and 1000
		// received, the result is 25.
		float progress = Math.max(Math.min(currentSize * 100 / totalSize, 100), 0);
		boolean set = (Math.round(gifImage.imageView.getRadialProgress().getProgress() * 100) != Math.round(progress));
		if (set) {
			// The cancel icon is set again with each change, so a view showing the download icon
			// switches to cancel once bytes arrive.
			gifImage.imageView.getRadialProgress().setIcon(
					gifImage.imageView.getProgressDrawable(ChatImageView.DrawableProgress.CANCEL),
					true, true);
			gifImage.imageView.getRadialProgress().setProgress(progress > 0 ? progress / 100 : 0, true);
		}
	}
}
