/*
 * ChatActivity shows one chat channel. It builds its whole view tree in code, binds a list of
 * Realm messages sorted by timeStamp to a RecyclerView through the inner MessageAdapter, and
 * passes the user's sends, reactions, pins, edits, deletions, joins and calls on to ChatManager or
 * to WebSocketClient requests. init must run after the views exist: it reads the channel id from
 * the intent, loads the Channel, calls setupMessages to fetch history and sort the messages, and
 * then creates the adapter and the change listeners, which call updateHeader to redraw the
 * toolbar, pinned bar and input area. Socket replies go through runOnUiThread before they touch
 * views or progressDialog. NotificationCenter observers are added in onStart and removed in
 * onStop. releaseChat, called from onBackPressed and onDestroy, removes the listeners and stores
 * the draft.
 */
package tj.takom.salom.activities.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.utils.protocols.ApiMethods;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.google.android.material.appbar.AppBarLayout;

import io.realm.OrderedCollectionChangeSet;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import tj.takom.salom.R;
import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.PhotoViewerActivity;
import tj.takom.salom.activities.SelectContactActivity;
import tj.takom.salom.activities.WebViewActivity;
import tj.takom.salom.activities.settings.EditAccountActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.app.AppMediaController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.voip.CallActivity;
import tj.takom.salom.voip.CallObject;
import tj.takom.salom.widgets.RadialProgressView;
import tj.takom.salom.widgets.chat.ChatActionView;
import tj.takom.salom.widgets.chat.ChatEmptyView;
import tj.takom.salom.widgets.chat.ChatEnterView;
import tj.takom.salom.widgets.chat.ChatMessageGifView;
import tj.takom.salom.widgets.chat.ChatMessagePaymentView;
import tj.takom.salom.widgets.chat.ChatMessageView;
import tj.takom.salom.widgets.chat.ChatStickerView;
import tj.takom.salom.widgets.chat.ChatTextView;
import tj.takom.salom.widgets.emoji.Emoji;
import tj.takom.salom.widgets.rows.RowActionBar;

import unnamed.AccountOption;
import unnamed.AvatarHelper;
import unnamed.DateTimeUtils;
import unnamed.ChatSmoothScroller;
import unnamed.Channel;
import unnamed.GifPicker;
import unnamed.EmojiPickerDialog;
import unnamed.CallSession;
import unnamed.ManagerHelper;
import unnamed.ActionCallbacks;
import unnamed.ChatMessage;
import unnamed.AccountPickerDialog;
import unnamed.ChatManager;
import unnamed.LinkItem;
import unnamed.AccountDetails;
import io.realm.RealmModel;
import unnamed.CallManager;
import unnamed.PhoneFormatter;
import unnamed.FileTransferManager;
import unnamed.ReactionManager;
import io.realm.RealmResults;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ChatRoom;
import unnamed.AccountProfile;
import unnamed.ViewUtils;
import io.realm.ObjectChangeSet;
import unnamed.ReactionPickerDialog;
import unnamed.NotificationCenter;
import unnamed.OrderedCollectionListener;
import unnamed.ReplySwipeCallback;
import unnamed.AppNotificationManager;
import unnamed.BaseActivity;
import unnamed.RealmStringValue;

/**
 * The activity is its own ChatEnterView delegate, so every send, voice, media, SMS and edit
 * callback from the input bar lands in the send* and on* overrides below. It is also the
 * SwipeRefreshLayout listener, so a pull-down gesture calls onRefresh, which loads older history.
 */
public class ChatActivity extends BaseActivity implements ChatEnterView.ChatEnterDelegate, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Intent extra that start writes and init reads back. If it is missing, init finishes the
     * activity at once.
     */
    public static String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";
    public static String ACTION_OPEN_CHAT = "ACTION_OPEN_CHAT";
    /** The name most callers use for ACTION_OPEN_CHAT. */
    public static final String actionOpenChat = "ACTION_OPEN_CHAT";
    /**
     * Holds this activity so lambdas and anonymous listeners can pass it as a Context or Activity
     * without writing ChatActivity.this.
     */
    public ChatActivity activity = this;
    /**
     * Request codes for the contact picker used to forward and for the chat details screen.
     * onActivityResult handles these two itself and hands every other code to
     * chatEnterView.onActivityResult.
     */
    public final int REQUEST_FORWARD = 555;
    public final int REQUEST_CHAT_DETAILS = 556;
    /**
     * Item ids for the options menu. onCreateOptionsMenu adds them depending on chat type and
     * permissions, and onOptionsItemSelected matches them.
     */
    public final int MENU_CLEAR_CHAT = 1, MENU_CALL = 2, MENU_VIDEO_CALL = 3, MENU_CHAT_MEDIA = 4, MENU_CONTACT_INFO = 5;
    /**
     * loadOlderMessages sets this to false. The next scrollToBottom call then does nothing except
     * set it back to true, so the list update caused by older messages does not jump the view to
     * the bottom.
     */
    public boolean autoScroll = true;
    /**
     * Flags that came with committedContent. onSaveInstanceState stores them with the content and
     * onCreate restores them together.
     */
    public int committedContentFlags;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RowActionBar actionBarRow;
    public RecyclerView recyclerView;
    public ChatEnterView chatEnterView;
    public ChatActionView floatingDateView;
    public LinearLayout bottomPanel;
    public TextView bottomButton, returnToCallView;
    public LinearLayout pinnedLayout;
    public ImageView pinnedImage, pinnedClose;
    public ChatTextView pinnedText;
    public RadialProgressView progressView;
    public FrameLayout mentionsLayout;
    public TextView mentionsCount;
    public TextView unreadCount;
    public MessageAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Kept in a field so releaseChat can remove the same listener object from recyclerView.
     */
    public RecyclerView.OnScrollListener scrollListener;
    public FrameLayout overlayContainer;

    public Channel chat;
    /**
     * Keyboard content (for example an image inserted from the soft keyboard) whose file was last
     * copied and sent. onCommitContent releases its URI permission before taking the next one.
     */
    public InputContentInfoCompat committedContent;

    /**
     * Actions offered in the long-press menu. onMessageLongClicked builds a list of these in the
     * same order as the visible option labels, and handleContextMenu switches on the chosen one.
     */
    public enum ContextMenuId {
        COPY, FORWARD, DELETE, SHARE, SAVE, CALL, INFO, SEND_AS_SMS, PIN, REPLY, EDIT, RESEND
    }

    /**
     * Set only for direct chats in init. updateHeader reads it for the title, avatar and online
     * status, and releaseChat removes its listeners.
     */
    public AccountProfile peerProfile;
    /**
     * All messages of the chat, sorted by ascending timeStamp. Adapter positions are indices into
     * this live Realm result, so the adapter reads the field directly and follows Realm's change
     * sets.
     */
    public RealmResults<ChatMessage> messages;
    public String myAccountId;
    public String channelId;
    /**
     * True while a date row has scrolled under the top edge and the floating date stands in for
     * it. While it is true, hideDateHeader refuses to hide the floating date.
     */
    public boolean dateHeaderPinned;
    /**
     * True when the topmost visible child is neither a ChatMessageView nor a ChatActionView,
     * including when there is no child at all. The floating date is not faded in while this holds.
     */
    public boolean topIsEmpty;
    public boolean isDragging;
    /**
     * The fade animation of floatingDateView that is running now, if any. Each animator's end
     * listener clears this field only when it still refers to that same animator.
     */
    public AnimatorSet dateAnimator;

    /**
     * Swipe-to-reply on message rows. updateHeader attaches it only when the current role has
     * permission 1 and detaches it otherwise. The position is checked against messages.size()
     * because the live list may have shrunk since the swipe began.
     */
    public final ItemTouchHelper swipeReplyHelper = new ItemTouchHelper(new ReplySwipeCallback(new ReplySwipeCallback.SwipeActionListener() {
        @Override
        public void onActionTriggered(int position) {
            if (position >= 0 && chat.isValid()) {
                ChatMessage message = (position < messages.size())
                        ? messages.get(position) : null;
                if (message != null) {
                    chatEnterView.setReplyMessage(message, chat.getType());
                }

            }
        }
    }));
    /**
     * Created on first use in setStatusText and posted 3000 ms after each typing update. When it
     * runs, restoreStatusText puts statusText back in place of the typing text.
     */
    public Runnable restoreStatusRunnable = null;
    public Animation typingAnimation = null;
    /**
     * The last non-typing subtitle. setStatusText stores it even while typing text is showing, so
     * restoreStatusText can bring it back later.
     */
    public String statusText = "";
    /**
     * The role of the current account in this channel, found again by each updateHeader call. Its
     * permission numbers control the input bar, the menu items, pinning, replying, resending and
     * delete-for-everyone. When it is null, none of the permission-gated options appear.
     */
    public AccountDetails channelRole = null;
    /**
     * Local id of the message the context menu last acted on. The forward flow in onActivityResult
     * and onChannelSelected reads it and then sets it back to null, so one selection is forwarded
     * once.
     */
    public String selectedMessageId = null;
    /**
     * Id of the active call on this channel, set by updateReturnToCall. The return-to-call banner
     * opens this call.
     */
    public String activeCallId = null;
    /**
     * Local id of the first message, among those the Realm query returns, that is from another
     * account, is not of type 100 and has status 2, as found by setupMessages. Only the row with
     * this id shows its unread label.
     */
    public String lastReadMessageId = null;
    /**
     * Reset to false each time the delete dialog opens and toggled by its checkbox. deleteMessage
     * puts it in the request, and onDeleteMessageResult passes it to ChatManager.
     */
    public boolean deleteForEveryone = false;
    /**
     * Set while a history request is in flight and cleared by both result handlers.
     * loadOlderMessages returns early while it is true.
     */
    public boolean loadingMessages = false;
    public Timer timer = null;
    /**
     * Adapter position of a row waiting to be tinted, or -1 when there is none. clearHighlight
     * sets it back to -1 only once that row is actually on screen.
     */
    public int highlightPosition = -1;
    /**
     * The highest timeStamp among messages that have been shown. It only ever grows, and it is
     * sent to ChatManager as the seen mark.
     */
    public long lastReadTimestamp = 0;
    /**
     * Guards scheduleReadUpdate, so that at most one delayed seen update is pending at a time.
     */
    public boolean readUpdateScheduled = false;


    public ChatActivity() {

    }

    /**
     * A plain holder. All per-row state lives in the item view itself, so the adapter decides how
     * to bind or release a row by testing itemView with instanceof.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public MessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface InputDelegate {
        void accept(String text);
    }

    /**
     * Binds the outer messages field rather than a copy of it. The view type comes from each
     * message's type, and Realm change sets are turned into item-level notifications so rows
     * animate instead of the whole list being rebuilt.
     */
    public class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        public final Context context;
        public final OrderedCollectionListener<RealmResults<ChatMessage>> changeListener;
        public ChatMessageView.MessageActionListener delegate;
        public int selectedPosition = -1;

        /**
         * Stable ids start off here. init turns them on before setAdapter, because RecyclerView
         * throws if setHasStableIds is called once the adapter has observers.
         */
        public MessageAdapter(Context context, ChatMessageView.MessageActionListener delegate) {
            this.context = context;
            setHasStableIds(false);
            changeListener = createChangeListener();
            this.delegate = delegate;
        }

        public final OrderedCollectionListener<RealmResults<ChatMessage>> createChangeListener() {
            return (collection, changeSet) ->
                    onMessagesChanged(collection, changeSet);
        }

        /**
         * Unread badges are recomputed on every change before any row is notified. An INITIAL
         * change set means nothing was shown yet, so the whole list is refreshed. Exceptions are
         * printed and swallowed so a bad change set cannot crash the chat screen.
         */
        private void onMessagesChanged(RealmResults collection,
                                       OrderedCollectionChangeSet changeSet) {
            try {
                updateUnreadCounters();
                if (changeSet.getState() == OrderedCollectionChangeSet.State.INITIAL) {
                    notifyDataSetChanged();
                    return;
                }

                OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                // Removal ranges are replayed from last to first, so removing a later block never
                // shifts the start of an earlier block that is still to be reported. Example:
                // blocks at 2 (1 item) and 5 (2 items) in the old list; removing 5–6 first leaves
                // 2 valid, while removing 2 first would move the second block to 4. Each range
                // gives its start as range.startIndex and its count as range.length.
                for (int i = deletions.length - 1; i >= 0; i--) {
                    final OrderedCollectionChangeSet.Range range = deletions[i];
                    notifyItemRangeRemoved(range.startIndex, range.length);
                }
                // Insertion and change ranges use indices in the new list, so they are reported
                // after all removals, in ascending order.
                for (final OrderedCollectionChangeSet.Range range : changeSet.getInsertionRanges()) {
                    notifyItemRangeInserted(range.startIndex, range.length);
                }
                for (final OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges()) {
                    notifyItemRangeChanged(range.startIndex, range.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * releaseChat uses this to remove the exact listener object that onAttachedToRecyclerView
         * registered.
         */
        public OrderedCollectionListener<RealmResults<ChatMessage>> getChangeListener() {
            return changeListener;
        }

        /**
         * False before setupMessages has assigned the results, or once Realm has invalidated them.
         * Item count and view types then fall back to empty or default values.
         */
        public final boolean hasMessages() {
            return messages != null && messages.isValid();
        }

        @Override
        public int getItemCount() {
            return hasMessages() ? messages.size() : 0;
        }

        @Override
        public long getItemId(int i) {
            // The stable id is the hashCode of the local id, so a row keeps its id while older
            // messages are inserted above it and positions shift. It is used only while stable ids
            // are on.
            return messages.get(i).getLocalId().hashCode();
        }

        @Override
        public int getItemViewType(int i) {
            // Hidden messages get view type 1005, which onCreateViewHolder sends to the branch for
            // values above 11 and so to a ChatActionView. A position outside the list gets the
            // default type 0, which ends up as a ChatMessageView.
            if (hasMessages() && messages.size() > i) {
                ChatMessage message = messages.get(i);
                return message.isHidden() ? 1005 : message.getType();
            }
            return super.getItemViewType(i);
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {

            final ChatMessage message = messages.get(position);

            if (message != null) {

                // Binding the last row while the chat has a known last message asks the server for
                // the next page after that message. Every bind of the last row sends such a
                // request while the socket is connected.
                if (position + 1 == messages.size() && chat.getLastMessage() != null) {
                    if (message.getMessageId() != null) {
                        getMessages(message.getMessageId(), "after");
                    }

                }

                if (holder.itemView instanceof ChatMessageView) {
                    ChatMessageView messageView = (ChatMessageView) holder.itemView;
                    // ChatManager works out the bubble state from the message and its neighbours
                    // in messages, which is why the whole list is passed and not just the single
                    // message.
                    ChatMessageView.BubbleState bubbleState = ChatManager.bubbleStateOf(messages, message);
                    messageView.bind(message, holder.getBindingAdapterPosition(), bubbleState, activity);

                    // Only the row whose localId equals lastReadMessageId shows the unread
                    // divider. All other rows hide it, so a recycled view cannot keep the label
                    // from an earlier bind.
                    if (lastReadMessageId != null) {
                        messageView.unreadLabel.setVisibility(lastReadMessageId.equals(message.getLocalId()) ? View.VISIBLE : View.GONE);
                    } else {
                        messageView.unreadLabel.setVisibility(View.GONE);
                    }

                } else if (holder.itemView instanceof ChatActionView) {
                    ChatActionView view = (ChatActionView) holder.itemView;
                    // Alpha is reset because updateFloatingDate sets a date row's alpha to 0 while
                    // the floating date covers it, and a recycled view would otherwise stay
                    // invisible.
                    view.setAlpha(1.0f);
                    view.setMessage(message, holder.getBindingAdapterPosition());
                } else if (holder.itemView instanceof ChatEmptyView) {
                    ChatEmptyView view = (ChatEmptyView) holder.itemView;
                    view.onItemClick(message, holder.getBindingAdapterPosition());
                } else if (holder.itemView instanceof ChatStickerView) {

                    ChatStickerView messageView = (ChatStickerView) holder.itemView;

                    ChatMessageView.BubbleState bubbleState = ChatManager.bubbleStateOf(messages, message);

                    // Unlike the other bubble views, the sticker view also receives the adapter's
                    // selectedPosition.
                    messageView.bind(message, selectedPosition, holder.getBindingAdapterPosition(), bubbleState);
                } else if (holder.itemView instanceof ChatMessageGifView) {
                    ChatMessageGifView messageView = (ChatMessageGifView) holder.itemView;
                    ChatMessageView.BubbleState bubbleState = ChatManager.bubbleStateOf(messages, message);
                    messageView.bind(message, holder.getBindingAdapterPosition(), bubbleState);

                    if (lastReadMessageId != null) {
                        messageView.unreadText.setVisibility(lastReadMessageId.equals(message.getLocalId()) ? View.VISIBLE : View.GONE);
                    } else {
                        messageView.unreadText.setVisibility(View.GONE);
                    }

                } else if (holder.itemView instanceof ChatMessagePaymentView) {
                    ChatMessagePaymentView messageView = (ChatMessagePaymentView) holder.itemView;
                    ChatMessageView.BubbleState bubbleState = ChatManager.bubbleStateOf(messages, message);
                    messageView.bind(message, holder.getBindingAdapterPosition(), bubbleState);

                    if (lastReadMessageId != null) {
                        messageView.unreadLabel.setVisibility(lastReadMessageId.equals(message.getLocalId()) ? View.VISIBLE : View.GONE);
                    } else {
                        messageView.unreadLabel.setVisibility(View.GONE);
                    }

                }

            }
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            // Choice by view type, traced: 1005 goes to ChatActionView; 102 in a DM goes to
            // ChatEmptyView and in other chats to ChatActionView; 8 goes to ChatStickerView; 11 to
            // ChatMessageGifView; 300 to ChatMessagePaymentView; 200 and every value from 0 to 10
            // except 8 go to ChatMessageView. Each view gets the shared delegate, and all except
            // ChatEmptyView also get the channel type.
            if (viewType > 11 && viewType != 200 && viewType != 300) {
                if (viewType == 102 && "DM".equals(chat.getType())) {
                    ChatEmptyView view = new ChatEmptyView(context);
                    view.setDelegate(delegate);
                    return new MessageViewHolder(view);
                } else {
                    ChatActionView view = new ChatActionView(context);
                    view.setDelegate(delegate);
                    view.setChannelType(chat.getType());
                    return new MessageViewHolder(view);
                }
            } else if (viewType == 8) {

                ChatStickerView view = new ChatStickerView(context);
                view.setDelegate(delegate);
                view.setChannelType(chat.getType());
                return new MessageViewHolder(view);

            } else if (viewType == 11) {

                ChatMessageGifView view = new ChatMessageGifView(context);
                view.setDelegate(delegate);
                view.setChannelType(chat.getType());
                return new MessageViewHolder(view);

            } else if (viewType == 300) {
                ChatMessagePaymentView view = new ChatMessagePaymentView(context);
                view.setDelegate(delegate);
                view.setChannelType(chat.getType());
                return new MessageViewHolder(view);
            } else {

                ChatMessageView view;

                // reuse a pre-inflated message view when one is available
                if (!ViewUtils.messageViewPool.isEmpty()) {
                    view = ViewUtils.messageViewPool.remove(0);
                    ViewUtils.preloadMessageViews(false);
                } else {
                    view = new ChatMessageView(context);
                }
                view.setDelegate(delegate);
                view.setChannelType(chat.getType());
                return new MessageViewHolder(view);
            }
        }

        @Override
        public void onViewAttachedToWindow(MessageViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(MessageViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewRecycled(MessageViewHolder holder) {
            // The image requests on the row's image views are cleared before the holder goes back
            // to the pool, and the reply thumbnail's URI is reset, so the row starts empty at its
            // next bind.
            releaseImages(holder);
            super.onViewRecycled(holder);
        }

        @Override
        public boolean onFailedToRecycleView(MessageViewHolder holder) {
            // Returning true tells RecyclerView to recycle the holder even when its view still has
            // transient state, such as a running animation, instead of throwing it away.
            return true;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // The Realm listener is registered only when the results already exist. init calls
            // setupMessages before setAdapter, so the listener is normally added here and removed
            // in onDetachedFromRecyclerView.
            super.onAttachedToRecyclerView(recyclerView);
            if (hasMessages()) {
                messages.addChangeListener(changeListener);
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            if (hasMessages()) {
                messages.removeChangeListener(changeListener);
            }
        }

        /**
         * Clears the image requests that belong to each kind of bubble. Rows of other view types
         * hold no images and are left untouched.
         */
        public final void releaseImages(MessageViewHolder holder) {
            if (holder.itemView instanceof ChatMessageView) {

                ChatMessageView view = (ChatMessageView) holder.itemView;

                ManagerHelper.withContext(AppController.getInstance()).clear(view.mediaView);
                ManagerHelper.withContext(AppController.getInstance()).clear(view.avatar);
                ManagerHelper.withContext(AppController.getInstance()).clear(view.replyThumb);

                view.replyThumb.setImageURI(null);

            } else if (holder.itemView instanceof ChatStickerView) {
                ChatStickerView view = (ChatStickerView) holder.itemView;
                ManagerHelper.withContext(AppController.getInstance()).clear(view.stickerImage);
            } else if (holder.itemView instanceof ChatMessageGifView) {
                ChatMessageGifView view = (ChatMessageGifView) holder.itemView;
                ManagerHelper.withContext(AppController.getInstance()).clear(view.gifImage);
                ManagerHelper.withContext(AppController.getInstance()).clear(view.avatar);
                ManagerHelper.withContext(AppController.getInstance()).clear(view.replyImage);

                view.replyImage.setImageURI(null);

            }

        }
    }

    /**
     * Runs 3000 ms after the latest typing update. It stops the blinking animation and shows
     * statusText again; when statusText is null the typing text stays in place.
     */
    private void restoreStatusText() {
        actionBarRow.subtitleView.clearAnimation();
        String text = statusText;
        if (text != null) {
            actionBarRow.subtitleView.setText(text);
        }
    }

    /**
     * Builds the intent that init expects: the channel id under KEY_CHANNEL_ID, plus the given
     * action.
     */
    public static void start(Context context, String channelId, String action) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(KEY_CHANNEL_ID, channelId);
        intent.setAction(action);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that BaseActivity already sees it as false while its own
        // onCreate runs.
        useDefaultLayout = false;
        super.onCreate(savedInstanceState);
        // Read once here. Author checks, role lookups and membership checks all compare against
        // this value.
        myAccountId = ChatManager.getAccountId();
        FrameLayout nn = new FrameLayout(this);
        // The root frame nn holds overlayContainer and, above it, the vertical column lm. The
        // column stacks the app bar, the scrolling area, chatEnterView and bottomPanel from top to
        // bottom.
        setContentView(nn, ViewUtils.matchParent());

        nn.addView(overlayContainer = new FrameLayout(this), ViewUtils.matchParentFrame());


        LinearLayout lm = new LinearLayout(this);
        lm.setOrientation(LinearLayout.VERTICAL);
        nn.addView(lm, ViewUtils.matchParent());

        // The app bar holds, in this order, the toolbar, the return-to-call banner and the pinned
        // message bar.
        AppBarLayout appBarLayout = new AppBarLayout(this);
        appBarLayout.setBackgroundColor(theme.getColor("key_actionBar"));
        lm.addView(appBarLayout, ViewUtils.matchWidthLinear());

        final Toolbar toolbar = new Toolbar(this);
        appBarLayout.addView(toolbar);
        toolbar.setBackgroundColor(theme.getColor("key_actionBar"));
        toolbar.setTitleTextColor(theme.getColor("key_actionBarText"));

        // The toolbar must be the support action bar before setupToolbar configures it and before
        // getSupportActionBar is used below.
        setSupportActionBar(toolbar);
        setupToolbar("", true);

        if (toolbar.getOverflowIcon() != null) {
            toolbar.getOverflowIcon().setColorFilter(theme.getColor("key_actionBarText"), PorterDuff.Mode.MULTIPLY);
        }
        // getSupportActionBar can return null. The resulting exception is logged and the app bar
        // simply keeps its default elevation.
        try {
            getSupportActionBar().setElevation(3);
        } catch (Exception e) {
            Log.e("ChatActivity", "onCreate: " + e.getMessage());
        }
        // Hidden until updateReturnToCall finds a call on this channel whose state is not ENDED.
        // Tapping it opens that call.
        returnToCallView = new TextView(this);
        returnToCallView.setText(getString(R.string.retrun_to));
        returnToCallView.setTextColor(Color.WHITE);
        returnToCallView.setBackgroundColor(AppController.getColorRes(R.color.btn_color));
        returnToCallView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        returnToCallView.setPadding(0, AppController.scaleCeil(2), 0, AppController.scaleCeil(2));
        returnToCallView.setGravity(Gravity.CENTER);
        returnToCallView.setVisibility(View.GONE);

        returnToCallView.setTypeface(ViewUtils.getTypeface());
        appBarLayout.addView(returnToCallView);
        returnToCallView.setOnClickListener(this::onReturnToCallClicked);

        int halfPadding = AppController.scaleCeil(5);
        int padding = AppController.scaleCeil(10);

        // The pinned bar holds an accent strip, an optional thumbnail, a label with the preview
        // text, and a close button. updatePinnedMessage fills and shows it. The close button is
        // made visible only for roles with permission 4.
        appBarLayout.addView(pinnedLayout = new LinearLayout(this));
        pinnedLayout.setVisibility(View.GONE);
        pinnedLayout.setGravity(Gravity.CENTER_VERTICAL);
        pinnedLayout.setOrientation(LinearLayout.HORIZONTAL);
        pinnedLayout.setPadding(padding, halfPadding, padding, halfPadding);
        pinnedLayout.setBackgroundColor(theme.getColor("key_actionBar"));
        pinnedLayout.setOnClickListener(this::onPinnedClicked);

        View view = new View(this);
        view.setBackgroundColor(theme.getColor("key_tamosColor"));
        // A thin vertical accent strip, 2 by 40 in ViewUtils.linearSize units, placed at the start
        // of the pinned bar.
        pinnedLayout.addView(view, ViewUtils.linearSize(2, 40));

        pinnedImage = new ImageView(this);
        LinearLayout.LayoutParams L_params = ViewUtils.linearSize(40, 40);
        L_params.setMargins(halfPadding, 0, 0, 0);
        pinnedLayout.addView(pinnedImage, L_params);
        pinnedImage.setVisibility(View.GONE);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(halfPadding, 0, halfPadding, 0);
        LinearLayout.LayoutParams ll_params = ViewUtils.matchWidthLinear();
        ll_params.weight = 1;
        pinnedLayout.addView(ll, ll_params);

        TextView text_tv = new TextView(this);
        ll.addView(text_tv);
        text_tv.setText(R.string.pinned_message);
        text_tv.setTextColor(theme.getColor("key_tamosColor"));
        text_tv.setTypeface(ViewUtils.getTypeface(), Typeface.BOLD);
        text_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        ll.addView(pinnedText = new ChatTextView(this));
        pinnedText.setTextColor(theme.getColor("key_greyColor"));
        pinnedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        pinnedText.setSingleLine(true);
        pinnedText.setMaxLines(1);
        pinnedText.setEllipsize(TextUtils.TruncateAt.END);

        pinnedClose = new ImageView(this);
        pinnedClose.setImageResource(R.drawable.ic_close);
        pinnedClose.setColorFilter(theme.getColor("key_tamosColor"));
        pinnedClose.setClickable(true);
        pinnedClose.setFocusable(true);
        pinnedClose.setVisibility(View.GONE);
        pinnedClose.setBackgroundResource(ViewUtils.selectableBorderlessBackground(ChatActivity.this));
        pinnedLayout.addView(pinnedClose, ViewUtils.linearSize(22, 22));
        // Unpinning always goes through a confirmation dialog first, which then calls
        // unpinMessage.
        pinnedClose.setOnClickListener(view1 -> showUnpinDialog(view1));

        // The custom header row sits inside the toolbar. A tap on the avatar opens the photo
        // viewer, and a tap anywhere else on the row opens profile, details or media.
        toolbar.addView(actionBarRow = new RowActionBar(this));
        actionBarRow.avatarView.setOnClickListener(this::onAvatarClick);
        actionBarRow.setOnClickListener(this::onHeaderClick);


        // Pulling down calls onRefresh, which loads older messages. Every failure path turns the
        // spinner off again.
        swipeRefreshLayout = new SwipeRefreshLayout(this);
        swipeRefreshLayout.setColorSchemeColors(theme.getColor("key_tamosColor"));
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(theme.getColor("key_blockView"));
        swipeRefreshLayout.setBackgroundColor(theme.getColor("key_whiteBackground"));
        swipeRefreshLayout.setOnRefreshListener(this);
        // Width -1 means match parent. A height of 0 with weight 1 lets this area fill all the
        // height left between the app bar and the input bar.
        lm.addView(swipeRefreshLayout, new LinearLayout.LayoutParams(-1, 0, 1f));


        FrameLayout frameLayout = new FrameLayout(this);
        swipeRefreshLayout.addView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A LayoutTransition animates children that are shown or hidden here, such as the progress
        // indicator and the buttons at the bottom corner.
        frameLayout.setLayoutTransition(new LayoutTransition());

        ImageView backImg = new ImageView(this);
        backImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first so the wallpaper stays behind the list. -1, -1 fills the frame.
        frameLayout.addView(backImg, -1, -1);
        // Posted so the wallpaper is loaded after onCreate has returned, not during the first
        // layout.
        backImg.post(() -> {
            loadBackground(backImg);
        });

        progressView = new RadialProgressView(this);
        progressView.setVisibility(View.GONE);
        progressView.setProgressColor(theme.getColor("key_tamosColor"));
        frameLayout.addView(progressView, ViewUtils.frameWithGravity(-2, -2, Gravity.CENTER));


        // The column holding the list. It is also passed to chatEnterView.setUpPopups, which lays
        // its popups over this area.
        LinearLayout eList = new LinearLayout(this);
        eList.setLayoutTransition(new LayoutTransition());
        eList.setBackgroundColor(AppController.getColorRes(R.color.transparent));
        eList.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(eList, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        recyclerView = new RecyclerView(this);

        // With clipToPadding off, rows scroll through the small top and bottom padding instead of
        // being cut off at it.
        recyclerView.setClipToPadding(false);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setPadding(0, AppController.scaleCeil(4), 0, AppController.scaleCeil(4));
        recyclerView.setLayoutAnimation(null);
        eList.addView(recyclerView, new LinearLayout.LayoutParams(-1, 0, 1f));


        int badgePadding = AppController.scaleCeil(2);
        // A column at the bottom-end corner. The mentions button sits above the scroll-down
        // button, and both hide until needed.
        LinearLayout bottom_btn = new LinearLayout(this);
        bottom_btn.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams B_params = ViewUtils.wrapFrame(Gravity.BOTTOM | Gravity.END);
        bottom_btn.setPadding(0, 0, AppController.scaleCeil(15), 0);
        frameLayout.addView(bottom_btn, B_params);

        mentionsLayout = new FrameLayout(this);
        mentionsLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams mention_params = ViewUtils.wrapLinear();
        mention_params.setMargins(0, 0, 0, padding);
        bottom_btn.addView(mentionsLayout, mention_params);

        // Jump-to-mention button. onMentionsClicked scrolls to the oldest unread message that
        // mentions this account.
        ImageView up_btn = new ImageView(this);
        up_btn.setClickable(true);
        up_btn.setImageResource(R.drawable.ic_baseline_email);

        up_btn.setBackground(ViewUtils.statefulBackground(theme.getColor("key_actionBar"), theme.getColor("key_deviderGrey")));
        up_btn.setColorFilter(theme.getColor("key_tamosColor"));
        up_btn.setPadding(padding, 0, padding, 0);
        FrameLayout.LayoutParams focus_params = ViewUtils.frameSize(40, 40);
        focus_params.topMargin = AppController.scaleCeil(12);


        mentionsLayout.addView(up_btn, focus_params);
        up_btn.setOnClickListener(this::onMentionsClicked);

        mentionsCount = new TextView(this);
        // Badge layout shared by mentionsCount and unreadCount: wrapped width, a height of 22
        // scaled units, centred horizontally over its button. updateUnreadCounters sets both
        // badges.
        FrameLayout.LayoutParams focus__text_params = ViewUtils.frameWithGravity(-2, AppController.scaleCeil(22), Gravity.CENTER_HORIZONTAL);
        mentionsLayout.addView(mentionsCount, focus__text_params);
        mentionsCount.setBackground(ViewUtils.circleBackground(theme.getColor("key_tamosColor")));
        mentionsCount.setGravity(Gravity.CENTER);
        mentionsCount.setMinimumWidth(AppController.scaleCeil(22));
        mentionsCount.setTextColor(theme.getColor("key_whiteColor"));
        mentionsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mentionsCount.setVisibility(View.GONE);
        mentionsCount.setPadding(badgePadding, badgePadding, badgePadding, badgePadding);
        mentionsCount.setTypeface(ViewUtils.getTypeface());

        // Holds the scroll-down button and the unread badge. The scroll listener shows it only
        // when the list is far enough from its end.
        FrameLayout O_frame = new FrameLayout(this);

        O_frame.setVisibility(View.GONE);
        bottom_btn.addView(O_frame, mention_params);

        ImageView down_btn = new ImageView(this);
        down_btn.setClickable(true);
        down_btn.setImageResource(R.drawable.ic_down);
        down_btn.setBackground(ViewUtils.statefulBackground(theme.getColor("key_actionBar"), theme.getColor("key_deviderGrey")));
        down_btn.setColorFilter(theme.getColor("key_tamosColor"));
        down_btn.setPadding(padding, 0, padding, 0);
        O_frame.addView(down_btn, focus_params);
        // Despite its name, onUpClicked scrolls to the newest message with a forced smooth scroll.
        down_btn.setOnClickListener(this::onUpClicked);

        unreadCount = new TextView(this);
        O_frame.addView(unreadCount, focus__text_params);
        unreadCount.setBackground(ViewUtils.circleBackground(theme.getColor("key_tamosColor")));
        unreadCount.setGravity(Gravity.CENTER);
        unreadCount.setMinimumWidth(AppController.scaleCeil(22));
        unreadCount.setTextColor(theme.getColor("key_whiteColor"));
        unreadCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        unreadCount.setVisibility(View.GONE);
        unreadCount.setPadding(badgePadding, badgePadding, badgePadding, badgePadding);
        unreadCount.setTypeface(ViewUtils.getTypeface());


        // The input bar gets the root frame so its popups can be attached there, and this activity
        // as its delegate for every send action.
        lm.addView(chatEnterView = new ChatEnterView(nn, this), ViewUtils.matchWidthLinear());
        chatEnterView.setUpPopups(eList, this);
        chatEnterView.setDelegate(this);

        // A 48-unit bar that replaces the input bar when the chat is removed, when the peer is
        // deleted, when the role lacks send rights, or when this account is not a member. Its
        // single button either deletes the chat or joins it, as decided in onJoinClicked.
        lm.addView(bottomPanel = new LinearLayout(this), -1, AppController.scaleCeil(48));
        bottomPanel.setBackgroundColor(theme.getColor("key_blockView"));
        bottomPanel.setVisibility(View.GONE);

        bottomPanel.addView(bottomButton = new TextView(this), ViewUtils.matchLinear());
        bottomButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bottomButton.setGravity(Gravity.CENTER);
        bottomButton.setTextColor(Color.RED);

        bottomButton.setBackgroundResource(ViewUtils.selectableBackground(this));
        bottomButton.setAllCaps(true);
        bottomButton.setClickable(true);
        bottomButton.setPadding(0, AppController.scaleCeil(10), 0, AppController.scaleCeil(10));
        bottomButton.setOnClickListener(this::onJoinClicked);

        // Every smooth scroll, including the one in scrollToItem, runs through ChatSmoothScroller.
        // Predictive item animations are turned off for this list.
        layoutManager = new LinearLayoutManager(this) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                ChatSmoothScroller scroller = new ChatSmoothScroller(recyclerView.getContext());
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Stacking from the end anchors the content at the bottom, so a short chat sits just above
        // the input bar and new rows appear at the bottom.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isDragging = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isDragging = false;
                    // When scrolling stops, the floating date fades out 500 ms later, unless a
                    // date row is pinned under it.
                    hideDateHeader(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ChatActivity.this.recyclerView.invalidate();

                // The floating date fades in only while the user drags, when there is a message
                // row at the top, and when it is not already shown. Tag 1 marks it as shown, and
                // hideDateHeader clears the tag.
                if (dy != 0 && isDragging && !topIsEmpty && floatingDateView.getTag() == null) {
                    if (dateAnimator != null) {
                        dateAnimator.cancel();
                    }
                    floatingDateView.setTag(1);
                    dateAnimator = new AnimatorSet();
                    dateAnimator.setDuration(150);
                    dateAnimator.playTogether(ObjectAnimator.ofFloat(floatingDateView, "alpha", 1.0f));
                    dateAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Comparing with the field stops an older animator's end callback from
                            // clearing a newer animator that replaced it.
                            if (animator.equals(dateAnimator)) {
                                dateAnimator = null;
                            }
                        }
                    });
                    dateAnimator.start();
                }

                // Retries a pending highlight on each scroll step, so the target row is tinted
                // once it actually scrolls into view.
                highlightMessage();
                updateFloatingDate();
                if (chat != null && chat.isValid() && chat.isLoaded()) {
                    // Example: with 100 messages, first visible 40 and last fully visible 50, 50 -
                    // 40 + 3 = 13 < 100, and 51 < 99 also holds, so the button shows. With 10
                    // messages, first visible 0 and last fully visible 8, 8 - 0 + 3 = 11 is not
                    // below 10, so it hides.
                    int size = messages.size();
                    // show the scroll-down button when the list is far enough from its end
                    if (layoutManager.findLastCompletelyVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 3 < size
                            && layoutManager.findLastVisibleItemPosition() < size - 1) {
                        O_frame.setVisibility(View.VISIBLE);
                    } else {
                        O_frame.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Starts fully transparent at the top centre. updateFloatingDate sets its date and its
        // vertical offset, and the scroll listener and hideDateHeader fade it in and out.
        floatingDateView = new ChatActionView(this);
        floatingDateView.setAlpha(0.0f);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER | Gravity.TOP);
        params1.setMargins(0, AppController.scaleCeil(4), 0, 0);

        frameLayout.addView(floatingDateView, params1);

        // Restores held keyboard content under the same keys that onSaveInstanceState writes.
        // InputContentInfoCompat.wrap returns null for a missing entry, in which case nothing is
        // restored.
        if (savedInstanceState != null) {
            InputContentInfoCompat inputContentInfo =
                    InputContentInfoCompat.wrap(savedInstanceState.getParcelable("COMMIT_CONTENT_INPUT_CONTENT_INFO"));
            int flags = savedInstanceState.getInt("COMMIT_CONTENT_FLAGS");
            if (inputContentInfo != null) {
                committedContent = inputContentInfo;
                committedContentFlags = flags;
            }
        }
        // init may call finish and return early; setupWindow still runs afterwards.
        init();
        setupWindow();
    }

    public final void init() {
        // channelId is assigned inside the condition. Without an intent or the extra, the activity
        // finishes before any chat state is touched.
        if (getIntent() == null || (channelId = getIntent().getStringExtra(KEY_CHANNEL_ID)) == null) {
            finish();
            return;
        }
        // An unknown or unloaded channel finishes the activity. The rest of the class relies on
        // chat being set and loaded.
        chat = ChatManager.getInstance().findChat(channelId);
        if (chat == null || !chat.isLoaded()) {
            finish();
            return;
        }

        // A first label for the bottom button. updateHeader sets it again for DMs and other chats,
        // and to join or no-permission where those apply.
        if (chat.getType().equals("DM")) {
            bottomButton.setText(R.string.delete_this_chat);
        } else if (chat.getType().equals("Group")) {
            bottomButton.setText(R.string.delete_this_group);
        } else if (chat.getType().equals("Broadcast")) {
            bottomButton.setText(R.string.delete_this_channel);
        }
        // Tells AppNotificationManager which chat is open. onPause clears this and onResume sets
        // it again.
        AppNotificationManager.getInstance().setCurrentChatId(chat.getId());
        // Must run before the adapter is created, so that messages exists when the adapter
        // attaches and registers its Realm listener.
        setupMessages();

        adapter = new MessageAdapter(this, new ChatMessageView.MessageActionListener() {

            @Override
            public void onMediaProgress(ChatMessage message) {
                // Media progress is reported to the channel as an action: type 2 sends
                // uploadingImage, 3 sends uploadingVideo and 9 sends uploadingDocument. Other
                // types send nothing.
                if (message != null) {
                    switch (message.getType()) {
                        case 2:
                            onChannelAction("uploadingImage");
                            break;
                        case 3:
                            onChannelAction("uploadingVideo");
                            break;
                        case 9:
                            onChannelAction("uploadingDocument");
                            break;
                    }
                }
            }

            @Override
            public void onMessageShown(ChatMessage message) {
                // The seen mark only moves forward. Example: showing a message stamped 1000 and
                // then one stamped 900 leaves lastReadTimestamp at 1000, and only the first
                // triggers scheduleReadUpdate.
                if (message != null && message.isValid()) {
                    long timeStamp = message.getTimeStamp();

                    if (timeStamp > lastReadTimestamp) {
                        lastReadTimestamp = timeStamp;
                        scheduleReadUpdate();
                    }

                    // A shown message that mentions this account has its row queued for the
                    // highlight tint.
                    if (message.getMentions().where().equalTo("value", ChatManager.getAccountId()).count() > 0) {
                        highlightPosition = messages.indexOf(message);
                        highlightMessage();
                    }
                }
            }

            @Override
            public void onDownloadRequested(String messageId, int fileType) {
                ChatManager.getInstance().downloadFile(messageId, fileType);
            }

            @Override
            public void onReplyClicked(String messageId) {
                if (messageId != null) {
                    scrollToMessage(messageId, true);
                }
            }

            @Override
            public void onMentionClicked(LinkItem entity) {

                if (entity != null) {

                    switch (entity.getType()) {
                        case 5:
                        case 6:
                            if (!TextUtils.isEmpty(entity.getValue())) {
                                WebViewActivity.start(activity, entity.getValue(), false, null, 0);
                            }
                            break;
                        case 1:
                            AccountProfile profile = ContactsRepository.getInstance().getAccountByAccountId(entity.getValue());
                            if (profile != null) {
                                if (profile.getAccountId().equals(myAccountId))
                                    startActivity(new Intent(activity, EditAccountActivity.class));
                                else {
                                    ContactDetailsActivity.start2(activity, profile.getAccountId(), null, null, false);
                                }
                            } else {
                                Toast.makeText(activity, R.string.user_not_found, Toast.LENGTH_LONG).show();
                            }

                            break;
                        case 0:
                            if (entity.getValue() != null) {
                                AccountProfile profile2 = ContactsRepository.getInstance().findAccountByUsername(entity.getValue());
                                if (profile2 != null) {

                                    if (profile2.getAccountId().equals(myAccountId))
                                        startActivity(new Intent(activity, EditAccountActivity.class));
                                    else {
                                        ContactDetailsActivity.start2(activity, profile2.getAccountId(), null, null, false);
                                    }
                                }
                            }
                            break;
                    }
                }

            }


            @Override
            public void onReactionsClicked(ChatMessage message) {
                // Reactions need a connection. The picked emoji is sent through ReactionManager
                // for this channel.
                if (message != null && message.isValid() && ViewUtils.checkConnection(activity)) {
                    ReactionManager.get(activity).showReactionPicker(message, (emoji) -> {
                        handleAction(message, emoji);
                    });
                }
            }

            @Override
            public void onAvatarClicked(ChatMessage message) {
                if (message != null && message.getAuthor() != null) {
                    if (message.getAuthor().getAccountId().equals(myAccountId)) {
                        startActivity(new Intent(activity, EditAccountActivity.class));
                    } else {
                        ContactDetailsActivity.start2(activity, message.getAuthor().getAccountId(), null, null, false);
                    }
                }
            }

            private void handleAction(ChatMessage message, String emoji) {
                ReactionManager.get(activity).sendReaction(chat.getChannelId(), message, emoji);
            }

            @Override
            public void onCallIconClicked(ChatMessage message) {
                // Tapping the call icon on a call message starts a new call of the same kind,
                // video or voice, as recorded in the attachment.
                if (message != null && message.getAttachment() != null) {

                    CallSession object = message.getAttachment();
                    startCall(object.isVideoCall());
                }
            }

            @Override
            public boolean onMessageLongClicked(ChatMessage message, boolean isSameSelection, int xOffset, int yOffset) {
                // Permission number 1 decides both the resend option and the reply option.
                Integer FORWARD_ = 1;

                if (message != null && isSameSelection) {

                    ArrayList<AccountOption> arrayList = new ArrayList<>();
                    ArrayList<ContextMenuId> ids = new ArrayList<>();

                    int type = message.getType();

                    // Status 10 messages can be sent again, but only by roles that hold permission
                    // 1.
                    if (message.getStatus() == 10 && channelRole != null && channelRole.getPermissions().contains(FORWARD_)) {
                        arrayList.add(new AccountOption(getString(R.string.send_again), R.drawable.ic_resend));
                        ids.add(ContextMenuId.RESEND);
                    }

                    // Info appears only in groups, and only for messages that have a server id and
                    // are not of type 107.
                    if (type != 107 && message.getMessageId() != null && chat.getType().equals("Group")) {
                        arrayList.add(new AccountOption(getString(R.string.info), R.drawable.ic_info_black_24dp));
                        ids.add(ContextMenuId.INFO);
                    }

                    switch (type) {
                        case 1:
                            arrayList.add(new AccountOption(getString(R.string.copy), R.drawable.ic_content_copy_black_24dp));
                            ids.add(ContextMenuId.COPY);
                            arrayList.add(new AccountOption(getString(R.string.resend), R.drawable.ic_forvard_black_24dp));
                            ids.add(ContextMenuId.FORWARD);
                            //Edit message
                            if (message.getMessageId() != null && myAccountId.equals(message.getAuthor().getAccountId())
                                    && System.currentTimeMillis() - message.getTimeStamp() < 24 * 60 * 60 * 1000) {
                                arrayList.add(new AccountOption(getString(R.string.edit), R.drawable.ic_edit));
                                ids.add(ContextMenuId.EDIT);
                            }

                            // Send as SMS requires a DM, a role with permission 12, your own
                            // message, and at least one stored phone for the peer.
                            if ("DM".equals(chat.getType()) && message.getMessageId() != null && message.getAuthor() != null
                                    && chat.getPeer() != null && channelRole != null && channelRole.getPermissions().contains(12)) {
                                AccountProfile profile = message.getAuthor();
                                RealmResults<ChatRoom> numbers = ContactsRepository.getInstance().findPhonesByAccountId(chat.getPeer().getAccountId());

                                if (myAccountId.equals(profile.getAccountId()) && numbers.size() > 0) {
                                    arrayList.add(new AccountOption(getString(R.string.send_as_sms), R.drawable.ic_sms2));
                                    ids.add(ContextMenuId.SEND_AS_SMS);
                                }
                            }
                            break;
                        case 2:
                        case 3:
                            arrayList.add(new AccountOption(getString(R.string.resend), R.drawable.ic_forvard_black_24dp));
                            ids.add(ContextMenuId.FORWARD);
                            // Share and save appear only when the attachment's local file exists
                            // on disk.
                            if (message.getAttachment() != null && message.getAttachment().getLocalPath() != null && new File(message.getAttachment().getLocalPath()).exists()) {
                                arrayList.add(new AccountOption(getString(R.string.share_file), R.drawable.ic_share_black_24dp));
                                ids.add(ContextMenuId.SHARE);
                                arrayList.add(new AccountOption(getString(R.string.save_to_gallery), R.drawable.ic_save_black_24dp));
                                ids.add(ContextMenuId.SAVE);
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 8:
                            arrayList.add(new AccountOption(getString(R.string.resend), R.drawable.ic_forvard_black_24dp));
                            ids.add(ContextMenuId.FORWARD);
                            break;
                        case 7:
                            arrayList.add(new AccountOption(getString(R.string.copy), R.drawable.ic_content_copy_black_24dp));
                            ids.add(ContextMenuId.COPY);
                            arrayList.add(new AccountOption(getString(R.string.resend), R.drawable.ic_forvard_black_24dp));
                            ids.add(ContextMenuId.FORWARD);
                            arrayList.add(new AccountOption(getString(R.string.call_to), R.drawable.ic_call_black_24dp));
                            ids.add(ContextMenuId.CALL);
                            break;
                        case 9:
                            arrayList.add(new AccountOption(getString(R.string.resend), R.drawable.ic_forvard_black_24dp));
                            ids.add(ContextMenuId.FORWARD);
                            if (message.getAttachment() != null && message.getAttachment().getLocalPath() != null && new File(message.getAttachment().getLocalPath()).exists()) {
                                arrayList.add(new AccountOption(getString(R.string.share_file), R.drawable.ic_share_black_24dp));
                                ids.add(ContextMenuId.SHARE);
                                arrayList.add(new AccountOption(getString(R.string.save), R.drawable.ic_save_black_24dp));
                                ids.add(ContextMenuId.SAVE);
                            }
                            break;
                        case 10:
                            arrayList.add(new AccountOption(getString(R.string.copy), R.drawable.ic_content_copy_black_24dp));
                            ids.add(ContextMenuId.COPY);
                            arrayList.add(new AccountOption(getString(R.string.resend), R.drawable.ic_forvard_black_24dp));
                            ids.add(ContextMenuId.FORWARD);
                            break;
                        default:
                            break;
                    }

                    // Pin and reply need a server id, a type other than 107, and a role. Pin also
                    // needs permission 4, and reply permission 1.
                    if (message.getMessageId() != null && type != 107 && channelRole != null) {

                        if (channelRole.getPermissions().contains(4)) {
                            // The label switches between pin and unpin, but both add
                            // ContextMenuId.PIN. handleContextMenu compares the pinned id again to
                            // decide which one to do.
                            if (chat.getPinnedMessage() != null && chat.getPinnedMessage().getMessageId().equals(message.getMessageId())) {
                                // Pinned
                                arrayList.add(new AccountOption(getString(R.string.unpinn), R.drawable.ic_unpin));
                            } else {
                                arrayList.add(new AccountOption(getString(R.string.pinn), R.drawable.ic_pin));
                            }
                            ids.add(ContextMenuId.PIN);
                        }

                        if (channelRole.getPermissions().contains(FORWARD_)) {
                            arrayList.add(new AccountOption(getString(R.string.reply), R.drawable.ic_reply));
                            ids.add(ContextMenuId.REPLY);
                        }
                    }

                    // Delete is added last for every message, so ids is never empty at the check
                    // below.
                    arrayList.add(new AccountOption(getString(R.string.delete), R.drawable.ic_delete_black_24dp));
                    ids.add(ContextMenuId.DELETE);

                    if (ids.isEmpty()) {
                        return false;
                    }

                    ReactionPickerDialog reactionDialog = new ReactionPickerDialog(activity, null, arrayList, message.getMessageId() != null);
                    reactionDialog.showWithListener(new ActionCallbacks.ActionListener() {

                        @Override
                        public void onItemSelected(int index) {
                            // The index is checked against ids so an out-of-range pick from the
                            // dialog does nothing.
                            if (index >= 0 && index < ids.size()) {
                                handleContextMenu(message, ids.get(index));
                            }
                        }

                        @Override
                        public void onReactionSelected(String emoji, boolean isMoreEmoji) {
                            if (ViewUtils.checkConnection(activity)) {
                                // The extra-emoji choice opens the full EmojiPickerDialog. The
                                // emoji picked there is sent as a reaction to the same message.
                                if (isMoreEmoji) {
                                    EmojiPickerDialog.create(activity, true).setListener((item) -> {
                                        onEmojiPicked(item);
                                    }).show();
                                } else {
                                    ReactionManager.get(activity).sendReaction(chat.getChannelId(), message, emoji);
                                }
                            }
                        }

                        private void onEmojiPicked(Emoji item) {
                            ReactionManager.get(activity).sendReaction(chat.getChannelId(), message, item.getUnicode());
                        }
                    });
                }
                return true;
            }

            @Override
            public void onMessageClicked(ChatMessage message, int quickBubblePosition) {

                // Tapping a message acts only on messages with an attachment. Types 2, 3 and 11
                // open the photo viewer for this channel; 5 toggles audio; 9 opens the file; 7
                // opens the contact; 6 opens the map; 107 scrolls to the referenced message.
                if (message != null && message.isValid() && message.getAttachment() != null) {

                    CallSession object = message.getAttachment();

                    switch (message.getType()) {
                        case 2:
                        case 3:
                        case 11:

                            try {
                                PhotoViewerActivity.start(activity, 2, null, 0, null, channelId, message.getLocalId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;

                        case 5:

                            // Pauses when this message is playing and not paused. Otherwise it
                            // plays from the local path and passes whether the author is this
                            // account.
                            if (AppMediaController.getInstance().isPlaying(message.getLocalId()) && !AppMediaController.getInstance().isPaused()) {
                                AppMediaController.getInstance().pause(message.getLocalId());
                            } else {
                                AppMediaController.getInstance().play(message.getLocalId(), object.getLocalPath(), message.getAuthor().getAccountId().equals(myAccountId));
                            }
                            break;

                        case 9:
                            try {
                                ViewUtils.openFile(new File(object.getLocalPath()), activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 7:
                            ChatRoom contact = ContactsRepository.getInstance().findPhoneByNumber(object.getPhone());
                            // A contact linked to several accounts opens the first linked account.
                            if (contact != null && contact.getAccounts().size() > 0) {
                                ContactDetailsActivity.start2(activity, ((RealmStringValue) contact.getAccounts().first()).getAccountId(), null, null, false);
                            }
                            break;

                        case 6:
                            MapActivity.launch(activity, false, object.getLatitude(), object.getLongitude(), object.getName());
                            break;

                        case 107:
                            if (message.getAttachment().getReferenceId() != null) {
                                scrollToMessage(message.getAttachment().getReferenceId(), false);
                            }
                            break;
                    }

                }
            }

        });

        // On open, when the newest message is from someone else and its type is at most 1000, the
        // loop walks back to the newest message that has status 3 or is your own, and scrolls
        // there with an offset of 10. Example: [own A, B status 2, C status 2] stops at A, index
        // 0. If nothing matches, no scroll happens and stackFromEnd shows the end.
        if (messages != null && messages.size() > 0) {
            if (!myAccountId.equals(messages.last().getAuthor().getAccountId()) && messages.last().getType() <= 1000) {
                for (int i = (int) (messages.size() - 1); i >= 0; i--) {
                    if (messages.get(i).getStatus() == 3 || messages.get(i).getAuthor().getAccountId().equals(myAccountId)) {
                        layoutManager.scrollToPositionWithOffset(i, 10);
                        break;
                    }
                }
            }
        }

        // Must come before setAdapter; RecyclerView rejects setHasStableIds once the adapter has
        // observers.
        adapter.setHasStableIds(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        // Every change to the Channel runs onLastMessageChanged, which may follow new messages to
        // the bottom and always refreshes the header.
        chat.addChangeListener((l, changeSet) -> onLastMessageChanged(l, changeSet));
        if (chat.isDirect()) {
            this.peerProfile = chat.getPeer();
            if (this.peerProfile != null) {
                // In direct chats, changes to the peer's profile (name, photo, status, deletion)
                // redraw the header.
                this.peerProfile.addChangeListener((l, changeSet) -> onChatChanged(l, changeSet));
            }
        }

        requestChannelIfNeeded();
        updateHeader();

        // Restores the draft that releaseChat stored with setDraftMessage.
        if (!TextUtils.isEmpty(chat.getDraft())) {
            chatEnterView.inputField.setText(chat.getDraft());
        }

        // A peer who is not registered cannot receive app messages, so the input is set up for
        // SMS.
        if (chat.isDirect() && this.peerProfile != null && !this.peerProfile.isRegistered()) {
            chatEnterView.prefillSms();
        }
    }

    /**
     * Keeps the list at the bottom for own or nearly visible new messages and refreshes the header.
     */
    private void onLastMessageChanged(RealmModel l, ObjectChangeSet changeSet) {
        // Your own new message always scrolls to the bottom. A message from someone else scrolls
        // only when the last visible row is within the last two positions. Example: with 50
        // messages, adapter position 48 scrolls and 47 does not.
        if (messages != null && messages.size() > 0) {
            if (messages.last().getAuthor().getAccountId().equals(myAccountId)) {
                scrollToBottom(false);
            } else {
                MessageViewHolder cell = (MessageViewHolder) recyclerView.findViewHolderForLayoutPosition(layoutManager.findLastVisibleItemPosition());
                if (cell != null && cell.getBindingAdapterPosition() >= messages.size() - 2) {
                    scrollToBottom(false);
                }
            }
        }
        updateHeader();
    }

    /**
     * Requests missing history and binds the message list.
     **/
    public final void setupMessages() {
        // Picks how to fetch history. With a known last message, it loads after the last loaded id
        // if there is one; otherwise it resets to the last message and loads before it. Without a
        // last message and with fewer than 20 local messages, it loads before the oldest message
        // that has a server id and is not of type 1000.
        if (chat == null || !chat.isValid()) {
            return;
        }

        // Each request asks for 50 messages in the given direction. The results reach the list
        // through Realm, not through a return value.
        if (chat.getLastMessage() != null) {

            if (chat.getLastLoadedMessageId() != null) {
                getMessages(chat.getLastLoadedMessageId(), "after");
            } else {
                ChatManager.getInstance().resetToLastMessage(chat);
                getMessages(chat.getLastMessage().getMessageId(), "before");
            }

        } else if (chat.getMessages().size() < 20) {
            ChatMessage message = chat.getMessages().where().isNotNull("messageId").notEqualTo("type", 1000).sort("timeStamp", Sort.ASCENDING).findFirst();
            if (message != null) {
                // has message to load
                getMessages(message.getMessageId(), "before");
            }
        }

        // A new sorted result is created here. The adapter reads this field, so it must be set
        // before the adapter attaches.
        messages = chat.getMessages().sort("timeStamp", Sort.ASCENDING);
        updateUnreadCounters();

        ChatMessage lastIncomingMessage = messages.where().notEqualTo("author.accountId", myAccountId).notEqualTo("type", 100).equalTo("status", 2).findFirst();
        if (lastIncomingMessage != null) {
            lastReadMessageId = lastIncomingMessage.getLocalId();
        }
    }

    @Override
    public void editMessage(String messageId, String text, ArrayList<MessageMethods.MessageEntity> entities) {
        if (messageId != null && text != null && chat.isValid() && ViewUtils.checkConnection(this)) {
            String serverChannelId = chat.getChannelId();
            ArrayList<LinkItem> mentions = ChatManager.getInstance().parseMentions(null, chat, text, entities);
            MessageMethods.MessageEntity[] entityArray = ChatManager.toMessageEntities(mentions);
            MessageMethods.Request.EditMessage editMessage = new MessageMethods.Request.EditMessage(serverChannelId, messageId, text, entityArray, 1);
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestMessageEdit, editMessage, 10000L,
                    object -> onEditMessageResultUi(serverChannelId, messageId, text, mentions, object));
        }
    }

    public void onSendVoice(String path, String replyMsgId) {
        // The voice note is sent only when requestStoragePermission returns true; 99 is the
        // request code for the permission dialog.
        if (ViewUtils.requestStoragePermission(this, 99)) {
            ChatManager.getInstance().sendVoice(channelId, path, replyMsgId);
        }
    }

    public void onSendSticker(String messageId, String text) {
        ChatManager.getInstance().sendSticker(channelId, messageId, text);
    }

    public void onSendLocalSticker(String messageId, String text, String stickerLocal) {
        ChatManager.getInstance().sendSticker(channelId, messageId, text);
    }

    @Override
    public void sendGif(ApiMethods.TenorMedia tenorMedia, String text) {
        ChatManager.getInstance().sendTinyVideo(chat.getId(), tenorMedia.tinygif.url, tenorMedia.tinymp4, text);
    }

    @Override
    public void onLocationRequested() {
        // Despite its name, this opens the GIF picker sheet. A picked GIF goes through the private
        // sendGif below.
        GifPicker.create(this).showSheet(this, media -> sendGif(media), true);
    }

    /**
     * Reads the reply target and then clears it, so the reply does not carry over to the next
     * message.
     */
    private void sendGif(ApiMethods.TenorMedia tenorMedia) {
        final String replyChatId = chatEnterView.getReplyMsgId();
        sendGif(tenorMedia, replyChatId);
        chatEnterView.clearReply();
    }

    @Override
    public void sendLocation(String messageId, double lat, double lng, String text) {
        ChatManager.getInstance().sendLocation(channelId, messageId, lat, lng, text);
    }

    @Override
    public void onEditRequested(CallSession object, String replyMsgId) {
        ChatManager.getInstance().sendVoice(channelId, object, replyMsgId);
    }

    @Override
    public void onReplyClicked(String msgId) {
        if (msgId != null) {
            scrollToMessage(msgId, true);
        }
    }

    @Override
    public void sendDocuments(ArrayList<String> objects, String replyMsgId) {
        if (ViewUtils.requestStoragePermission(this, 99)) {
            ChatManager.getInstance().sendFiles(channelId, objects, replyMsgId);
        }
    }

    @Override
    public void sendPhotos(ArrayList<String> objects, String replyMsgId) {
        if (ViewUtils.requestStoragePermission(this, 99)) {
            ChatManager.getInstance().sendPhotos(channelId, objects, replyMsgId);
        }
    }

    @Override
    public void sendContact(String name, String phone, String contactId, String replyMsgId) {
        ChatManager.getInstance().sendNumber(channelId, name, contactId, phone, replyMsgId);
    }

    @Override
    public void sendMessage(String text, String messageId, ArrayList<MessageMethods.MessageEntity> entities) {
        ChatManager.getInstance().sendTextMessage(text, channelId, messageId, entities);
    }

    /**
     * The URI permission of the previous content is released first. The finally block clears the
     * field even when the release throws, and the new content is then copied and sent.
     */
    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags) {
        try {
            if (committedContent != null) {
                committedContent.releasePermission();
            }
        } catch (Exception e) {
            Log.e("ChatActivity", "onCommitContent: ", e);
        } finally {
            committedContent = null;
        }


        return commitContent(inputContentInfo, flags);
    }


    /**
     * When the read-grant flag is set, permission is requested first; failing that returns false.
     * The content is copied into a new file in media directory 0, named by ViewUtils from the MIME
     * type's extension, and sent as a photo together with any reply target. The content and flags
     * are then held so the next commit can release them and a restart can restore them.
     */
    public final boolean commitContent(InputContentInfoCompat inputContentInfo, int flags) {

        final String mimeType = inputContentInfo.getDescription().getMimeType(0);

        if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfo.requestPermission();
            } catch (Exception e) {
                Log.e("ChatActivity", "InputContentInfoCompat#requestPermission() failed.", e);
                return false;
            }
        }
        File file = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            file = new File(FileTransferManager.getInstance().getMediaDir(0), ViewUtils.generateFileName(11, ViewUtils.getExtension(mimeType)));
            inputStream = getContentResolver().openInputStream(inputContentInfo.getContentUri());
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int bt;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((bt = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bt);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed copy the partial file is deleted, so the exists check in finally
            // skips sending it.
            if (file != null) {
                file.delete();
            }
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }

            // This runs in finally, so on success the file is sent after the streams are closed.
            // The reply target is consumed only when one was set.
            if (file != null && file.exists()) {
                ArrayList<String> files = new ArrayList<>();
                files.add(file.getPath());
                String replyId = chatEnterView.getReplyMsgId();
                if (replyId != null) chatEnterView.clearReply();
                ChatManager.getInstance().sendPhotos(channelId, files, replyId);
            }
        }


        committedContent = inputContentInfo;
        committedContentFlags = flags;

        return true;
    }

    @Override
    public void onBackPressed() {
        // chatEnterView can take the back press, for example to close an open panel. Only when it
        // allows closing are listeners released and the screen left.
        if (chatEnterView.canCloseOnBack(true)) {
            releaseChat();
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (chatEnterView != null) {
            chatEnterView.onConfigChanged();
        }

    }

    /**
     * Runs only while the socket is connected. It shows the progress indicator and asks for 50
     * messages before or after msgId, with a 15000 ms timeout. The answer is moved to the UI
     * thread and handed to ChatManager.handleMessagesResult, and the list updates through its
     * Realm listener.
     */
    public void getMessages(String msgId, String direction) {
        Log.d("ChatActivity", "getMessages: " + loadingMessages);
        if (WebSocketClient.connected) {
            progressView.setVisibility(View.VISIBLE);
            loadingMessages = true;
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetMessage, new MessageMethods.Request.GetMessage(chat.getChannelId(), msgId, 50, direction), 15000L, response -> {
                onMessagesLoadedWithCursor(direction, response);
            });
        }
    }

    private void onMessagesLoadedWithCursor(String direction, WSObjects.WSObject response) {
        runOnUiThread(() -> {
            onMessagesLoadedWithId(response, direction);
        });
    }

    /**
     * Gives up, turning the refresh spinner off, when offline, when a load is in flight, when the
     * chat is invalid, or when no message with a server id exists. Otherwise it asks for 50
     * messages before the oldest message that has a server id and is not of type 1000.
     */
    public final void loadOlderMessages() {
        if (!WebSocketClient.connected || loadingMessages || chat == null || !chat.isValid()) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        ChatMessage message = chat.getMessages().where().isNotNull("messageId").notEqualTo("type", 1000).sort("timeStamp", Sort.ASCENDING).findFirst();
        if (message == null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        // Skips the next scrollToBottom, so inserting older messages at the top does not yank the
        // view to the newest one.
        autoScroll = false;
        loadingMessages = true;
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetMessage, new MessageMethods.Request.GetMessage(chat.getChannelId(), message.getMessageId(), 50, "before"), response -> onMessagesLoadedUi(response));

    }

    private void onMessagesLoadedUi(WSObjects.WSObject response) {
        runOnUiThread(() -> {
            onMessagesLoaded(response);
        });
    }

    /**
     * Hides both progress indicators and clears loadingMessages before the result type is checked,
     * so a failed request does not leave the screen stuck in loading.
     */
    private void onMessagesLoaded(WSObjects.WSObject response) {
        progressView.setVisibility(View.GONE);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        loadingMessages = false;
        if (response instanceof MessageMethods.Request.GetMessage.Result) {
            MessageMethods.Request.GetMessage.Result result = (MessageMethods.Request.GetMessage.Result) response;
            ChatManager.getInstance().handleMessagesResult(result, true, "before");
        }
    }

    private void onMessagesLoadedWithId(WSObjects.WSObject response, String direction) {
        progressView.setVisibility(View.GONE);
        loadingMessages = false;
        if (response instanceof MessageMethods.Request.GetMessage.Result) {
            MessageMethods.Request.GetMessage.Result result = (MessageMethods.Request.GetMessage.Result) response;
            ChatManager.getInstance().handleMessagesResult(result, true, direction);
        }
    }

    @Override
    public void sendChatAction(String action) {
        onChannelAction(action);
    }

    @Override
    public void sendVideo(String path, String replyMsgId) {
        if (ViewUtils.requestStoragePermission(this, 99)) {
            ChatManager.getInstance().sendLocalVideo(channelId, path, replyMsgId);
        }
    }

    @Override
    public void sendSms(String message, String smsPhone, String replyMsgId) {
        ChatManager.getInstance().sendSms(channelId, replyMsgId, smsPhone, message);
    }

    /**
     * An emoji picked alone goes out as a text message.
     */
    @Override
    public void sendEmojiText(String text, String replyMsgId) {
        sendMessage(text, replyMsgId, null);
    }

    /**
     * Channel actions are sent as fire-and-forget requests, and never for Broadcast chats. The
     * channel must be loaded and have a server id, and the socket must be connected.
     */
    public void onChannelAction(final String key) {
        if (WebSocketClient.connected && chat != null && chat.isLoaded() && !chat.getType().equals("Broadcast") && chat.getChannelId() != null) {
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelAction, new ChannelMethods.Request.ChannelAction(chat.getChannelId(), key));

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        chatEnterView.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Uses the chat wallpaper when ImageUtils returns one; it is cast to BitmapDrawable. Otherwise
     * it uses the color stored under pref_chat_bg_color, with the theme's white background as the
     * default.
     */
    private void loadBackground(ImageView backImg) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ImageUtils.getChatWallpaper();
        if (bitmapDrawable != null) {
            backImg.setImageDrawable(bitmapDrawable);
        } else {
            backImg.setBackgroundColor(AppController.getInstance().getIntPref("pref_chat_bg_color", theme.getColor("key_whiteBackground")));
        }

    }

    /**
     * Makes one pass over the attached rows. It finds the row nearest the top to take the floating
     * date from, and separately the topmost date row, a ChatActionView whose message type is 1000.
     * It then either pins the floating date in place of a date row that has gone under the top
     * edge, or lets it slide up as the next date row approaches.
     */
    public final void updateFloatingDate() {
        if (recyclerView == null) {
            return;
        }
        int count = recyclerView.getChildCount();

        recyclerView.getMeasuredHeight();

        View view_min = null;
        View topChild = null;

        int minPositive = Integer.MAX_VALUE;
        int chatBottomViewTop = Integer.MAX_VALUE;
        View chatBottomView = null;

        for (int a = 0; a < count; a++) {
            View child = recyclerView.getChildAt(a);
            // Children whose bottom is at or above the top padding are fully scrolled out and are
            // skipped.
            if (child.getBottom() <= recyclerView.getPaddingTop()) {
                continue;
            }
            // Despite its name, childTop holds the child's bottom edge. The smallest bottom among
            // visible children marks the row at the top.
            int childTop = child.getBottom();
            if (childTop < minPositive) {
                if (child instanceof ChatMessageView || child instanceof ChatActionView) {
                    view_min = child;
                }
                topChild = child;
                minPositive = childTop;
            }
            if (child instanceof ChatActionView) {
                ChatActionView msg = (ChatActionView) child;
                // Every visible date row is first made fully opaque, so only the one chosen below
                // can end up hidden.
                if (msg.getCurrentMessage() != null && msg.getCurrentMessage().isLoaded() && msg.getCurrentMessage().getType() == 1000) {

                    if (child.getAlpha() != 1.0f) {
                        child.setAlpha(1.0f);
                    }

                    if (childTop < chatBottomViewTop) {
                        chatBottomView = child;
                        chatBottomViewTop = childTop;
                    }
                }
            }
        }

        if (view_min != null) {
            ChatMessage message;
            if (view_min instanceof ChatMessageView) {
                message = ((ChatMessageView) view_min).getCurrentMessage();
            } else {
                message = ((ChatActionView) view_min).getCurrentMessage();
            }
            if (message.isLoaded()) {
                floatingDateView.setCustomDate(message.getTimeStamp());
            }
        }

        dateHeaderPinned = false;
        topIsEmpty = !(topChild instanceof ChatMessageView) && !(topChild instanceof ChatActionView);

        // the floating date replaces the date row that scrolled under the top edge
        if (chatBottomView != null) {
            // The date row has reached the top edge. It is hidden, the floating date is shown at
            // once with any running fade cancelled, and dateHeaderPinned stops hideDateHeader from
            // fading it out.
            if ((chatBottomView.getTop() <= recyclerView.getPaddingTop()) && !topIsEmpty) {
                if (chatBottomView.getAlpha() != 0.0f) {
                    chatBottomView.setAlpha(0.0f);
                }

                if (dateAnimator != null) {
                    dateAnimator.cancel();
                    dateAnimator = null;
                }
                if (floatingDateView.getTag() == null) {
                    floatingDateView.setTag(1);
                }
                if (floatingDateView.getAlpha() != 1.0f) {
                    floatingDateView.setAlpha(1.0f);
                }
                dateHeaderPinned = true;
            } else {
                if (chatBottomView.getAlpha() != 1.0f) {
                    chatBottomView.setAlpha(1.0f);
                }
                hideDateHeader(!topIsEmpty);
            }
            // The push effect. Let h be the floating date's height and d the date row's bottom
            // minus the top padding. When d lies between h and 2h, the floating date moves up by
            // 2h - d. Example: h = 30 and d = 45 give a translation of -15. Outside that range it
            // sits at 0.
            int dateHeaderTop = chatBottomView.getBottom() - recyclerView.getPaddingTop();
            if (dateHeaderTop > floatingDateView.getMeasuredHeight() && dateHeaderTop < floatingDateView.getMeasuredHeight() * 2) {
                floatingDateView.setTranslationY(-floatingDateView.getMeasuredHeight() * 2 + dateHeaderTop);
            } else {
                floatingDateView.setTranslationY(0.0f);
            }

        } else {
            hideDateHeader(true);
            floatingDateView.setTranslationY(0.0f);
        }
    }

    /**
     * Acts only while the floating date is shown (tag set) and not pinned, and only when the user
     * is not dragging or there is no message row at the top. The animated path fades it out over
     * 150 ms after a 500 ms delay; the other path hides it at once.
     */
    public final void hideDateHeader(boolean animated) {
        if (floatingDateView.getTag() != null && !dateHeaderPinned && (!isDragging || topIsEmpty)) {
            floatingDateView.setTag(null);
            if (animated) {
                dateAnimator = new AnimatorSet();
                dateAnimator.setDuration(150);
                dateAnimator.playTogether(ObjectAnimator.ofFloat(floatingDateView, "alpha", 0.0f));
                dateAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (animator.equals(dateAnimator)) {
                            dateAnimator = null;
                        }
                    }
                });
                dateAnimator.setStartDelay(500);
                dateAnimator.start();
            } else {
                if (dateAnimator != null) {
                    dateAnimator.cancel();
                    dateAnimator = null;
                }
                floatingDateView.setAlpha(0.0f);
            }
        }
    }

    /**
     * Groups seen updates. The first call posts a task 300 ms ahead, and later calls in that
     * window only raise lastReadTimestamp. Example: three messages shown within 300 ms lead to one
     * updateMessageStatusSeenAsync call with the largest timestamp.
     */
    public final void scheduleReadUpdate() {
        if (readUpdateScheduled) return;
        readUpdateScheduled = true;
        AppController.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                readUpdateScheduled = false;
                if (lastReadTimestamp > 0) {
                    ChatManager.getInstance().updateMessageStatusSeenAsync(channelId, lastReadTimestamp);
                }
            }
        }, 300);
    }

    /**
     * Redraws the title, avatar, subtitle and pinned bar for the three kinds of chat (Saved, DM,
     * other). It then chooses between the input bar and the bottom panel, and applies the role's
     * permissions. Finally it refreshes the call banner and rebuilds the options menu so the menu
     * sees the new channelRole.
     */
    public final void updateHeader() {
        if (chat == null || !chat.isLoaded()) {
            return;
        }
        updatePinnedMessage(); //Pinned update
        String titleKey;
        Object avatar;

        if ("Saved".equals(chat.getType())) {
            //Saved Messages
            actionBarRow.badgeIcon.setVisibility(View.GONE);
            actionBarRow.subtitleView.setVisibility(View.GONE);
            avatar = R.drawable.ic_saved_messages;
            titleKey = getString(R.string.saved_messages);

        } else if ("DM".equals(chat.getType())) {

            actionBarRow.badgeIcon.setVisibility(View.VISIBLE);
            if (peerProfile != null) {
                titleKey = peerProfile.getDisplayName(false);
                if (peerProfile.isDeleted()) {
                    avatar = R.drawable.ic_deleted_account;
                } else {
                    avatar = peerProfile.getAvatar();
                }
                if (peerProfile.isRegistered()) {

                    if (WebSocketClient.connected) {
                        String status = "";
                        // An OFF status shows the last-seen time. Any other status shows the
                        // optional prefix followed by the custom status text, or the online string
                        // when that text is empty.
                        if (peerProfile.getStatus().equals("OFF")) {
                            status += ViewUtils.getPostedTimeText(this, peerProfile.getLastSeen());
                        } else {
                            status += (TextUtils.isEmpty(peerProfile.getStatusPrefix()) ? "" : peerProfile.getStatusPrefix() + " ") + (TextUtils.isEmpty(peerProfile.getStatusText()) ? getString(R.string.online) : peerProfile.getStatusText());
                        }

                        setStatusText(null, status, false, null);
                        actionBarRow.subtitleView.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
                        actionBarRow.subtitleView.setSelected(true);
                        actionBarRow.badgeIcon.setImageResource(AvatarHelper.getStatusIcon(peerProfile.getStatus()));
                    } else {
                        actionBarRow.badgeIcon.setImageResource(R.drawable.ic_invisible);
                        actionBarRow.subtitleView.setVisibility(View.GONE);
                    }

                } else {
                    actionBarRow.badgeIcon.setImageResource(R.drawable.ic_invisible);
                    actionBarRow.subtitleView.setVisibility(View.GONE);
                }
            } else {
                actionBarRow.badgeIcon.setVisibility(View.GONE);
                actionBarRow.subtitleView.setVisibility(View.GONE);
                avatar = null;
                titleKey = "";
            }

            if (TextUtils.isEmpty(titleKey)) {
                titleKey = getResources().getString(R.string.user);
            }

            bottomButton.setText(R.string.delete_this_chat);
        } else {
            actionBarRow.badgeIcon.setVisibility(View.GONE);
            titleKey = chat.getTitle();
            String photo = chat.getPhotoPath();
            avatar = photo;

            if (chat.getPhotoFile() != null) {
                // Has photo to Download
                if (TextUtils.isEmpty(photo) || !new File(photo).exists()) {
                    // The group photo is downloaded when a photo file is known but the local path
                    // is empty or points to a missing file.
                    FileTransferManager.getInstance().downloadFromUrl(chat.getPhotoFile(), chat.getId(), null, 131, "/small", true, true);
                }
            }

            // Falls back to the chat's own photo value when there is no local photo path.
            if (avatar == null) avatar = chat.getPhoto();

            if (titleKey == null) {
                titleKey = ("Broadcast".equals(chat.getType()) ? getResources().getString(R.string.channel) : getResources().getString(R.string.group));
            }

            // The plural form is picked from the size of the loaded members list, while the number
            // shown comes from getMembersCount.
            setStatusText(titleKey, String.format(getResources().getQuantityString(R.plurals.mebers_count, chat.getMembers().size()), chat.getMembersCount()), false, null);
            bottomButton.setText("Broadcast".equals(chat.getType()) ? R.string.delete_this_channel : R.string.delete_this_group);
        }

        actionBarRow.titleView.setText(titleKey);
        // Loads the avatar as a bitmap with Glide's DiskCacheStrategy.AUTOMATIC and crops it to a
        // circle. A letter avatar built from the title is shown until it loads, or in its place
        // when avatar is null.
        ManagerHelper.with(this).asBitmap().load(avatar).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(ImageUtils.createTextAvatar(titleKey)).circleCrop().into(actionBarRow.avatarView);

        // A removed chat or a deleted peer swaps the input bar for the bottom panel, whose button
        // then offers deletion.
        if (chat.isRemoved() || (peerProfile != null && peerProfile.isDeleted())) {
            chatEnterView.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.VISIBLE);
        } else {
            chatEnterView.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.GONE);
            // Direct chats count as membership. Other chats need this account among the members,
            // and non-members get the join button instead.
            if (chat.isDirect() || chat.getMembers().where().equalTo("accountId", myAccountId).findFirst() != null) {
                channelRole = chat.getRoles().where().equalTo("accountIds.value", myAccountId).findFirst();

                if (channelRole != null) {

                    // Permission checks, traced: with 1, sending, attachments and swipe-to-reply
                    // are on. Without 1 but with 12, attachments are off. Without either, the
                    // input is hidden and the panel shows a disabled no-permission button.
                    if (channelRole.getPermissions().contains(1)) {
                        chatEnterView.setVisibility(View.VISIBLE);
                        chatEnterView.attachButton.setEnabled(true);
                        swipeReplyHelper.attachToRecyclerView(recyclerView);
                    } else {
                        swipeReplyHelper.attachToRecyclerView(null);
                        if (channelRole.getPermissions().contains(12)) {
                            //disable attach button
                            chatEnterView.attachButton.setEnabled(false);
                        } else {
                            chatEnterView.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.VISIBLE);
                            bottomButton.setText(R.string.no_permission);
                            bottomButton.setEnabled(false);
                        }

                    }
                    if (channelRole.getPermissions().contains(4)) {
                        pinnedClose.setVisibility(View.VISIBLE);
                    } else {
                        pinnedClose.setVisibility(View.GONE);
                    }

                    // The remaining input features follow permissions 2, 12 (direct chats only), 3
                    // and 11.
                    chatEnterView.setPermissions(chat,
                            channelRole.getPermissions().contains(2),
                            chat.isDirect() && channelRole.getPermissions().contains(12),
                            channelRole.getPermissions().contains(3),
                            channelRole.getPermissions().contains(11)
                    );

                } else {
                    // no role in this chat: nothing is permitted
                    chatEnterView.setPermissions(chat, false, false, false, false);
                }
            } else {
                swipeReplyHelper.attachToRecyclerView(null);
                chatEnterView.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);

                bottomButton.setText(R.string.join);
            }
        }

        updateReturnToCall();
        invalidateOptionsMenu();
    }

    private void onUpClicked(View view) {
        if (recyclerView != null) {
            scrollToBottom(true);
        }
    }

    /**
     * Finds the oldest message that mentions this account, is from someone else and does not have
     * status 3, and scrolls to it by server id without highlighting.
     */
    private void onMentionsClicked(View v) {
        if (messages != null && messages.isLoaded()) {
            ChatMessage message = messages.where().notEqualTo("author.accountId", ChatManager.getAccountId())
                    .notEqualTo("status", 3).equalTo("mentions.value", ChatManager.getAccountId()).sort("timeStamp", Sort.ASCENDING).findFirst();
            if (message != null) {
                scrollToMessage(message.getMessageId(), false);
            }

        }
    }

    private void onPinnedClicked(View v) {
        if (chat != null && chat.isValid() && chat.getPinnedMessage() != null) {
            scrollToMessage(chat.getPinnedMessage().getMessageId(), true);
        }
    }

    /**
     * Saved chats open the media screen, DMs open the peer's contact details, and other chats open
     * the details screen for a result. A returned delete flag then finishes this activity.
     */
    private void onHeaderClick(View v) {
        if (chat == null || !chat.isLoaded() || chat.isRemoved()) {
            return;
        }
        if (chat.getType().equals("Saved")) {
            ChatMediaActivity.start(this, chat.getId());
        } else if (chat.getType().equals("DM")) {
            if (chat.getPeer() != null) {
                ContactDetailsActivity.start2(activity, chat.getPeer().getAccountId(), null, null, false);
            }
        } else {
            ChatDetailsActivity.launch(activity, chat.getId(), REQUEST_CHAT_DETAILS);
        }
    }

    /**
     * The photo viewer opens only when a large photo source exists. It uses mode 5 with the peer's
     * account id for DMs and mode 4 with the chat id for groups and broadcasts.
     */
    private void onAvatarClick(View v) {
        if (chat != null && chat.isLoaded()) {
            if ("DM".equals(chat.getType())) {
                if (peerProfile != null && (peerProfile.getPhotoLarge() != null || peerProfile.getPhotoUrl() != null || peerProfile.getPhotoFile() != null)) {
                    // Has photo-big
                    PhotoViewerActivity.start(activity, 5, null, 0, null, peerProfile.getAccountId(), null);
                }
            } else {
                if ("Group".equals(chat.getType()) || "Broadcast".equals(chat.getType())) {
                    if (chat.getPhoto() != null || chat.getPhotoFile() != null) {
                        // Has photo-big
                        PhotoViewerActivity.start(activity, 4, null, 0, null, chat.getId(), null);
                    }
                }
            }
        }

    }

    /**
     * When autoScroll is false, this call does nothing except set it back to true.
     */
    public final void scrollToBottom(boolean force) {
        if (autoScroll) {
            if (adapter.getItemCount() > 0) {
                scrollToItem(adapter.getItemCount() - 1, force);
            }
        } else {
            autoScroll = true;
        }
    }

    /**
     * Forced scrolls jump close to the target first, so the smooth scroll covers at most about 15
     * rows. Example: first visible 10 and target 100 give 90 > 15, so the list jumps to 85 and
     * then glides the last 15 rows. First visible 40 and target 2 give -38, so it jumps to 17 and
     * glides up.
     */
    public final void scrollToItem(int position, boolean force) {
        if (force) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int s = position - firstVisibleItem;
            int limit = 15;
            int newPos = -1;

            if (s > limit) {
                newPos = Math.max(0, position - limit);
            } else if (s < -limit) {
                newPos = Math.min(layoutManager.getItemCount() - 1, position + limit);
            }

            if (newPos != -1) {
                recyclerView.scrollToPosition(newPos);
            }
            recyclerView.smoothScrollToPosition(position);
        } else
            recyclerView.scrollToPosition(position);
    }

    /**
     * Detaches everything this screen registered: all Channel listeners, the adapter's Realm
     * listener, the peer's listeners and the scroll listener. It saves the draft first, while the
     * chat is still valid.
     */
    public final void releaseChat() {
        if (chat != null && chat.isValid() && chat.isLoaded()) {

            chat.removeAllChangeListeners();

            if (adapter != null && messages != null) {
                messages.removeChangeListener(adapter.getChangeListener());
            }

            layoutManager.findFirstVisibleItemPosition();

            layoutManager.findFirstVisibleItemPosition();

            ChatManager.getInstance().setDraftMessage(chat.getId(), chatEnterView.inputField.getText().toString());
        }
        if (peerProfile != null && peerProfile.isValid()) {
            peerProfile.removeAllChangeListeners();
        }

        recyclerView.removeOnScrollListener(scrollListener);
        chatEnterView.onDetach();
    }

    private void onReturnToCallClicked(View view) {
        if (activeCallId != null) {
            CallActivity.startCall(activity, activeCallId);
        } else {
            returnToCallView.setVisibility(View.GONE);
        }
    }

    private void onClearMessagesResultUi(String channelId, WSObjects.WSObject object) {
        runOnUiThread(() -> {
            onClearMessagesResult(object, channelId);
        });
    }

    /**
     * Local history is cleared only after the server confirms. Any other reply shows a retry alert
     * and leaves the messages in place.
     */
    private void onClearMessagesResult(WSObjects.WSObject object, String channelId) {
        progressDialog.dismiss();
        if (object instanceof MessageMethods.Request.ClearMessages.Result) {
            ChatManager.getInstance().clearChannel(channelId, 0L);
        } else {
            ViewUtils.showAlert(this, null, getString(R.string.request_error_repeat), false);
        }
    }

    /**
     * Without a server channel id, the chat is cleared only on the device. Otherwise a connection
     * is required, and the local clear waits for the server's confirmation.
     */
    public final void clearMessages(String channelId, String clearId) {
        if (clearId == null) {
            ChatManager.getInstance().clearChannel(channelId, 0L);
        } else {
            if (ViewUtils.checkConnection(this)) {
                progressDialog.show();

                WebSocketClient.getInstance().sendRequest(
                        ProtocolMethods.requestClearMessages,
                        new MessageMethods.Request.ClearMessages(clearId),
                        object -> {
                            onClearMessagesResultUi(channelId, object);
                        });
            }
        }
    }

    private void confirmClearChat(DialogInterface dialog, int which) {
        if (chat != null && chat.isLoaded()) {
            clearMessages(chat.getId(), chat.getChannelId());
        }
    }

    public final void startPeerCall(final String mediaType, final String userId, final boolean isVideo) {
        ViewUtils.startCall(activity, mediaType, null, userId, chat.getChannelId(), isVideo, null);
    }

    /**
     * An ongoing call on this channel is reopened. Otherwise, with audio permission (request code
     * 33): a deleted peer gets no call; video in a DM starts a peer2peer call; a voice call to a
     * registered peer with a stored phone offers app call or GSM; with no stored phone it calls in
     * the app; an unregistered peer is dialled only if a phone is stored. Non-direct chats start a
     * conference.
     */
    public final void startCall(boolean isVideo) {
        if (chat == null || !chat.isLoaded()) {
            return;
        }
        CallObject call = CallManager.getInstance().findCallByChannel(chat.getChannelId());
        if (call != null) {
            CallActivity.startCall(activity, chat.getChannelId());
        } else {
            if (ViewUtils.requestAudioPermission(this, 33)) {

                if (chat.isDirect()) {
                    AccountProfile user = chat.getPeer();

                    if (user.isDeleted()) {
                        return;
                    }

                    final String userId = user.getAccountId();

                    if (isVideo) {
                        startPeerCall("peer2peer", userId, true);
                    } else {

                        String phone = null;
                        ChatRoom contact = ContactsRepository.getInstance().findPhoneByAccountId(userId);
                        if (contact != null) {
                            phone = contact.getPhone();
                        }

                        if (user.isRegistered()) {
                            // if user joined and we have phone number ask how to call
                            if (phone != null) {
                                ArrayList<AccountOption> items = new ArrayList<>();
                                items.add(new AccountOption(getString(R.string.call_to_app)));
                                items.add(new AccountOption(getString(R.string.call_to_gsm)));

                                AccountPickerDialog dialog = new AccountPickerDialog(activity, PhoneFormatter.formatInternational(phone), items);
                                dialog.show(which -> onCallOptionChosen(userId, contact, which));

                            } else {
                                startPeerCall("peer2peer", userId, false);
                            }
                        } else {
                            if (phone != null) {
                                ViewUtils.dialPhone(activity, contact.getPhone(), true);
                            }
                        }
                    }
                } else {
                    startPeerCall("conference", null, isVideo);
                }
            }
        }
    }

    /**
     * Info is added only for non-direct chats, while media and clear are added for every loaded
     * chat that has not been removed. Call items need permission 10. In DMs they need a loaded,
     * non-deleted peer, and the video item also needs a registered peer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (chat != null && chat.isLoaded() && !chat.isRemoved()) {
            if (!chat.isDirect()) {
                menu.add(0, MENU_CONTACT_INFO, 0, R.string.contact_info).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            menu.add(0, MENU_CHAT_MEDIA, 0, R.string.chat_media).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.add(0, MENU_CLEAR_CHAT, 0, R.string.clear_chat).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            if (channelRole != null && channelRole.getPermissions().contains(10)) {
                if (chat.isDirect()) {
                    AccountProfile profile = chat.getPeer();
                    if (profile != null && profile.isLoaded()) {
                        if (!profile.isDeleted()) {
                            menu.add(0, MENU_CALL, 0, R.string.call).setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_call_black_24dp)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            if (profile.isRegistered()) {
                                menu.add(0, MENU_VIDEO_CALL, 0, R.string.video_call).setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_video_camera)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                            }
                        }
                    }
                } else {
                    menu.add(0, MENU_CALL, 0, R.string.conference_call).setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_call_black_24dp)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }

        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        releaseChat();
        super.onDestroy();
    }

    /**
     * While paused, AppNotificationManager is told that no chat is open.
     */
    @Override
    public void onPause() {
        Log.d("ChatActivity", "onPause");
        super.onPause();
        if (chat != null && chat.isLoaded()) {
            AppNotificationManager.getInstance().setCurrentChatId(null);
        }
        chatEnterView.onPause();
    }

    /**
     * Rebinding every row on resume refreshes state that may have changed while the screen was
     * hidden, such as play icons and unread labels.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("ChatActivity", "onResume");
        if (chat != null && chat.isLoaded()) {
            AppNotificationManager.getInstance().setCurrentChatId(chat.getId());
            updateReturnToCall();
        }
        if (chatEnterView != null) {
            chatEnterView.onResume();
        }
        try {
            RecyclerView.Adapter messageAdapter = adapter;
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        if (WebSocketClient.connected) {
            loadOlderMessages();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops audio playback and removes exactly the eight observers that onStart adds, so no
     * notification reaches a stopped screen.
     */
    @Override
    public void onStop() {
        Log.d("ChatActivity", "onStop");

        AppMediaController.getInstance().stopPlayback();

        chatEnterView.canCloseOnBack(false);
        swipeRefreshLayout.setRefreshing(false);

        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.userTyping);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.audioProgressChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.audioPlaybackCompleted);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.audioPlayingStateChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.audioPlaybackStarted);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.refreshStopped);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.callStateChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.bubbleStateChanged);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        Log.d("ChatActivity", "onStart");
        super.onStart();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.userTyping);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.audioProgressChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.audioPlaybackCompleted);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.audioPlayingStateChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.audioPlaybackStarted);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.refreshStopped);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.callStateChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.bubbleStateChanged);
    }

    /**
     * Typing events carry the channel id, the typing account id and a status text in args 0 to 2.
     * In DMs the base status is last seen or online, or today's date label when no peer is loaded.
     * In groups the typist's display name is put in front of the lowercased status.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        super.didReceivedNotification(id, args);
        if (id == NotificationCenter.userTyping) {
            String chatId = (String) args[0];
            String typingAccountId = (String) args[1];
            String statusTxt = (String) args[2];
            if (chat != null && chat.isLoaded() && chat.getChannelId() != null && chatId.equals(chat.getChannelId())) {
                statusTxt = ViewUtils.formatTypingStatus(statusTxt);
                if (chat.getType().equals("DM")) {
                    String dateStr = DateTimeUtils.formatDayLabel(new Date().getTime()).toString();
                    setStatusText(null, chat.getPeer() != null && peerProfile != null
                            ? peerProfile.getStatus().equals("OFF") ? ViewUtils.getPostedTimeText(this, peerProfile.getLastSeen()) : getString(R.string.online)
                            : dateStr, true, statusTxt);
                } else {

                    AccountProfile user = ContactsRepository.getInstance().getAccountByAccountId(typingAccountId);
                    if (user != null) {
                        String nameStr = user.getDisplayName(false);
                        if (nameStr != null) {
                            statusTxt = String.format("%s %s", nameStr, statusTxt.toLowerCase());
                        }
                    }

                    setStatusText(null, String.format(getResources().getQuantityString(R.plurals.mebers_count, chat.getMembers().size()), chat.getMembersCount()), true, statusTxt);
                }
            }
        } else if (id == NotificationCenter.audioPlayingStateChanged) {
            String chatId = (String) args[0];
            if (recyclerView == null) {
                return;
            }
            int count = recyclerView.getChildCount();

            for (int i = 0; i < count; i++) {
                View view = recyclerView.getChildAt(i);
                if (view instanceof ChatMessageView) {
                    ChatMessageView messageView = (ChatMessageView) view;
                    ChatMessage messageObject = messageView.getCurrentMessage();
                    if (messageObject != null && chatId != null && chatId.equals(messageObject.getLocalId())) {
                        Log.e("ChatActivity", "receivedNotification: AudioPlayingStateChanged" + AppMediaController.getInstance().isPlaying(chatId));
                        if (AppMediaController.getInstance().isPlaying(chatId) && !AppMediaController.getInstance().isPaused()) {
                            messageView.setPlayState(R.drawable.ic_pause_black_24dp, false);
                        } else {
                            messageView.setPlayState(R.drawable.ic_play_arrow_black_24dp, false);
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.audioProgressChanged) {
            String chatId = (String) args[0];
            int playedDuration = (Integer) args[1];
            float playedPercent = (Float) args[2];
            if (recyclerView == null) {
                return;
            }
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = recyclerView.getChildAt(i);
                if (view instanceof ChatMessageView) {
                    ChatMessageView messageView = (ChatMessageView) view;
                    ChatMessage messageObject = messageView.getCurrentMessage();
                    if (messageObject != null && chatId.equals(messageObject.getLocalId())) {
                        messageView.onVoiceProgress(playedDuration, playedPercent);
                    }
                }
            }

        } else if (id == NotificationCenter.audioPlaybackStarted) {
            String chatId = (String) args[0];
            if (recyclerView == null) {
                return;
            }
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = recyclerView.getChildAt(i);
                if (view instanceof ChatMessageView) {
                    ChatMessageView messageView = (ChatMessageView) view;
                    ChatMessage messageObject = messageView.getCurrentMessage();
                    if (messageObject != null && chatId.equals(messageObject.getLocalId())) {
                        messageView.setPlayState(R.drawable.ic_pause_black_24dp, false);
                    }

                }
            }

        } else if (id == NotificationCenter.audioPlaybackCompleted) {
            String chatId = (String) args[0];
            if (recyclerView == null) {
                return;
            }
            int count = recyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = recyclerView.getChildAt(i);
                if (view instanceof ChatMessageView) {
                    ChatMessageView messageView = (ChatMessageView) view;
                    ChatMessage messageObject = messageView.getCurrentMessage();
                    if (messageObject != null && chatId.equals(messageObject.getLocalId())) {
                        messageView.setPlayState(R.drawable.ic_play_arrow_black_24dp, true);
                    }

                }
            }

        } else if (id == NotificationCenter.refreshStopped) {

            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

        } else if (id == NotificationCenter.callStateChanged) {

            updateReturnToCall();

        } else if (id == NotificationCenter.bubbleStateChanged && (args.length > 1 && args[1] != null)) {
            String chatId = (String) args[0];
            ChatMessageView.BubbleState bubbleState = (ChatMessageView.BubbleState) args[1];

            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                final MessageViewHolder cell = (MessageViewHolder) recyclerView.findViewHolderForLayoutPosition(i);
                if (cell != null && cell.getBindingAdapterPosition() >= 0) {

                    int position = cell.getBindingAdapterPosition();
                    if (position >= messages.size()) {
                        continue;
                    }
                    ChatMessage message = messages.get(position);

                    if (message != null && chatId.equals(message.getLocalId())) {
                        if (cell.itemView instanceof ChatMessageView) {

                            ((ChatMessageView) cell.itemView).applyBubbleStyle(message.getType(), bubbleState);
                            return;

                        } else if (cell.itemView instanceof ChatMessageGifView) {
                            ((ChatMessageGifView) cell.itemView).setBubble(bubbleState);
                        }
                        return;

                    }
                }
            }
        }
    }


    /**
     * Shows the banner and remembers the call id when a call on this channel is not ENDED. Chats
     * without a server channel id leave the banner as it is.
     */
    public final void updateReturnToCall() {
        if (chat.getChannelId() != null) {
            CallObject call = CallManager.getInstance().findCallByChannel(chat.getChannelId());
            if (call != null && !"ENDED".equals(call.callState)) {
                activeCallId = call.callId;
                returnToCallView.setVisibility(View.VISIBLE);
            } else {
                returnToCallView.setVisibility(View.GONE);
            }
        }
    }

    private void onDeleteForEveryoneChecked(DialogInterface dialog, int which, boolean isChecked) {
        deleteForEveryone = isChecked;
    }

    /**
     * The local delete runs only after a success reply, with the same for-everyone choice as the
     * request. Any other reply shows a toast.
     */
    private void onDeleteMessageResult(WSObjects.WSObject object, ChatMessage message) {
        progressDialog.dismiss();
        if (object instanceof MessageMethods.Request.EditMessage.Result) {
            ChatManager.getInstance().deleteMessage(chat.getChannelId(), message.getMessageId(), deleteForEveryone);
        } else {
            Toast.makeText(activity, R.string.error_delete_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletion goes out as an EditMessage with no text and no entities, carrying 2 when
     * for-everyone is ticked and null otherwise.
     */
    private void deleteMessage(ChatMessage message, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (ViewUtils.checkConnection(activity)) {
            progressDialog.show();
            MessageMethods.Request.EditMessage editMessage = new MessageMethods.Request.EditMessage(
                    chat.getChannelId(), message.getMessageId(), null, null, deleteForEveryone ? 2 : null);

            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestMessageEdit, editMessage, object -> {
                        onDeleteMessageResultUi(message, object);
                    });
        }
    }

    private void onDeleteMessageResultUi(ChatMessage message, WSObjects.WSObject object) {
        runOnUiThread(() -> {
            onDeleteMessageResult(object, message);
        });
    }

    /**
     * On success the new text and mentions are stored locally. Any other reply shows an alert. In
     * both cases the input bar's reply/edit state is cleared.
     */
    private void onEditMessageResult(WSObjects.WSObject object, String channelId, String messageId, String text, ArrayList<LinkItem> mentions) {
        if (object instanceof MessageMethods.Request.EditMessage.Result) {
            ChatManager.getInstance().editMessage(channelId, messageId, text, mentions);
        } else {
            WSObjects.WSError error = (WSObjects.WSError) object;
            ViewUtils.showAlert(activity, getString(R.string.edit_message), getString(R.string.error_edit_message), false);
        }
        chatEnterView.clearReply();
    }

    private void onEditMessageResultUi(String channelId, String messageId, String text, ArrayList<LinkItem> mentions, WSObjects.WSObject object) {
        runOnUiThread(() -> onEditMessageResult(object, channelId, messageId, text, mentions));
    }


    public Channel getChat() {
        return chat;
    }

    /**
     * Runs when the pin confirmation from the context menu is accepted, and pins that message.
     */
    private void onUnpinConfirmed(ChatMessage message, DialogInterface dialog, int which) {
        pinMessage(message.getMessageId());
    }

    /**
     * A single stored phone is used straight away. Several phones open a picker that lists only
     * the non-null ones. A single stored entry with a null phone does nothing.
     */
    public final void sendAsSms(ChatMessage message) {
        if (chat == null || !chat.isLoaded()) {
            return;
        }
        if (chat.getPeer() != null) {
            String accountId = chat.getPeer().getAccountId();
            if (accountId != null) {
                RealmResults<ChatRoom> numbers = ContactsRepository.getInstance().findPhonesByAccountId(accountId);
                if (numbers.size() > 0) {
                    if (numbers.size() == 1 && numbers.first().getPhone() != null) {
                        final String phoneNumber = numbers.first().getPhone();
                        sendSmsTo(message.getMessageId(), phoneNumber);
                    } else {
                        if (numbers.size() > 1) {
                            ArrayList<AccountOption> items = new ArrayList<>();
                            for (ChatRoom contactRecord : numbers) {
                                if (contactRecord.getPhone() != null) {
                                    items.add(new AccountOption(contactRecord.getPhone(), R.drawable.ic_phone_android_black_24dp));
                                }
                            }
                            AccountPickerDialog dialog = new AccountPickerDialog(this, getString(R.string.select_number), items);
                            dialog.show(which -> sendAsSmsChosen(numbers, message, which));

                        }
                    }
                }
            }
        }
    }

    /**
     * The selected local id is recorded before the switch so a forward finished later in
     * onActivityResult knows which message to send.
     */
    public final void handleContextMenu(final ChatMessage message, ContextMenuId id) {
        selectedMessageId = message.getLocalId();
        int type = message.getType();
        ClipboardManager clipboard;
        ClipData clip = null;
        switch (id) {
            case RESEND: {
                ChatManager.getInstance().resendMessage(selectedMessageId);
            }
            break;
            case COPY: {
                try {
                    clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Types 1 and 10 copy the message text and type 7 copies the attachment's
                    // phone. Other types leave the clipboard unchanged.
                    if (type == 1 || type == 10) {
                        clip = ClipData.newPlainText(message.getText(), message.getText());
                    } else if (type == 7) {
                        if (message.getAttachment() != null && message.getAttachment().getPhone() != null) {
                            clip = ClipData.newPlainText(message.getAttachment().getPhone(), message.getAttachment().getPhone());
                        }
                    }
                    if (clip != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                } catch (Exception e) {
                    AppController.logError("copyText", e.getMessage());
                }
            }
            break;
            case FORWARD:
                // Opens the contact picker with REQUEST_FORWARD. The forward itself happens in
                // onActivityResult.
                SelectContactActivity.launchForResult(this, "ACTION_SHARE_TO", null, null, REQUEST_FORWARD);
                break;
            case DELETE:
                // A message that never got a server id is deleted only on the device, without a
                // dialog.
                if (message.getMessageId() == null) {
                    ChatManager.getInstance().deleteMessageLocal(message.getLocalId(), true);
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                    builder1.setTitle(R.string.delete_message);
                    builder1.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
                    deleteForEveryone = false;
                    boolean forAll = false;
                    // Delete for everyone is allowed for your own messages, or for others'
                    // messages when the role has permission 7.
                    if (!message.getAuthor().getAccountId().equals(myAccountId)) {
                        if (channelRole != null && channelRole.getPermissions().contains(7)) {
                            forAll = true;
                        }
                    } else {
                        forAll = true;
                    }
                    int deleteTextId = R.string.delete_for_me;
                    // Within 24 hours of sending (86,400,000 ms), and when allowed, the dialog
                    // shows the for-everyone checkbox and an OK button. Otherwise it offers delete
                    // for me only.
                    if (System.currentTimeMillis() - message.getTimeStamp() < 24 * 60 * 60 * 1000 && forAll) {
                        deleteTextId = R.string.ok;
                        builder1.setMultiChoiceItems(new String[]{
                                getString(R.string.delete_for_everyone)}, new boolean[]{deleteForEveryone}, (dialogInterface, i, isChecked) -> onDeleteForEveryoneChecked(dialogInterface, i, isChecked));
                    }
                    builder1.setPositiveButton(deleteTextId, (dialogInterface, i) -> deleteMessage(message, dialogInterface, i));
                    alertDialog = builder1.create();
                    alertDialog.show();
                }
                break;
            case SHARE:
                shareFile(message.getAttachment().getLocalPath(), type);
                break;
            case SAVE:
                // 5555 is the request code for write permission. Types 2, 3 and 9 are saved with
                // ImageUtils modes 0, 1 and 2; only mode 2 also gets the file name and MIME type.
                if (ViewUtils.checkWritePermission(this, 5555)) {
                    if (type == 2) {
                        ImageUtils.saveFile(message.getAttachment().getLocalPath(), this, 0, null, null);
                    } else if (type == 3) {
                        ImageUtils.saveFile(message.getAttachment().getLocalPath(), this, 1, null, null);
                    } else if (type == 9) {
                        ImageUtils.saveFile(message.getAttachment().getLocalPath(), this, 2, message.getAttachment().getName(), ViewUtils.getMimeType(new File(message.getAttachment().getLocalPath())));
                    }
                }

                break;
            case CALL:
                if (message.getAttachment().getPhone() != null) {
                    ViewUtils.dialPhone(activity, message.getAttachment().getPhone(), true);
                }
                break;
            case INFO:
                if (ViewUtils.checkConnection(this)) {
                    if (chat.isLoaded() && !chat.getType().equals("Broadcast")) {
                        MessageInfoActivity.start(this, chat.getChannelId(), message.getMessageId(), chat.getMembersCount());
                    }
                }
                break;
            case SEND_AS_SMS:
                sendAsSms(message);
                break;
            // Already pinned asks to unpin; anything else asks to pin.
            case PIN:
                if (chat.getPinnedMessage() != null && chat.getPinnedMessage().getMessageId().equals(message.getMessageId())) {

                    confirmUnpin();

                } else {
                    ViewUtils.showConfirmDialog(activity, getString(R.string.pin_message), getString(R.string.pin_message_text), (dialog, which) -> onUnpinConfirmed(message, dialog, which));
                }
                break;
            case REPLY:
                chatEnterView.setReplyMessage(message, chat.getType());
                break;
            case EDIT:
                chatEnterView.setEditMessage(message);
                break;
            default:
                break;

        }

    }

    /**
     * Both this and showUnpinDialog end in unpinMessage when confirmed.
     */
    public void confirmUnpin() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(R.string.unpin_message);
        builder1.setMessage(R.string.unpin_text);
        builder1.setPositiveButton(R.string.unpinn, (dialog, which) -> unpinFromDialog(dialog, which));
        builder1.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        alertDialog = builder1.create();
        alertDialog.show();
    }

    private void unpinFromDialog(DialogInterface dialog, int which) {
        unpinMessage();
    }

    private void onUnpinDialogConfirmed(DialogInterface dialog, int which) {
        unpinMessage();
    }

    private void showUnpinDialog(View v) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(R.string.unpin_message);
        builder1.setMessage(R.string.unpin_text);
        builder1.setPositiveButton(R.string.unpinn, (dialog, which) -> onUnpinDialogConfirmed(dialog, which));
        builder1.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * Sends a ChannelUpdate with pinnedId set to an empty string and a 15000 ms timeout. A failure
     * reply opens a retry dialog in unpinResult.
     */
    public void unpinMessage() {
        if (ViewUtils.checkConnection(this)) {
            progressDialog.show();
            ChannelMethods.Request.ChannelUpdate channelUpdate = new ChannelMethods.Request.ChannelUpdate(chat.getChannelId());
            channelUpdate.pinnedId = "";
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, channelUpdate, 15000L, object -> {
                onUnpinResultUi(object);
            });
        }
    }


    /**
     * Shows the pinned preview text. Types 2, 3 and 11 get a thumbnail; type 2 falls back to the
     * local file when there is no thumbnail. Other types hide the image.
     */
    public final void updatePinnedMessage() {
        if (chat == null || !chat.isValid()) {
            return;
        }
        if (chat.getPinnedMessage() != null) {
            ChatMessage message = chat.getPinnedMessage();
            pinnedText.setText(ViewUtils.getMessagePreview(this, message, chat.getType()));
            CallSession object = message.getAttachment();

            pinnedImage.setVisibility(View.VISIBLE);
            int type = message.getType();
            if (type == 2 || type == 3 || type == 11) {
                String imageKey = object.getThumbnail();
                if (message.getType() == 2 && imageKey == null) {
                    imageKey = object.getLocalPath();
                }

                // Padding and color filter are cleared before an image is loaded into the
                // thumbnail.
                pinnedImage.setPadding(0, 0, 0, 0);
                pinnedImage.setColorFilter(null);
                ManagerHelper.with(this).load(imageKey).placeholder(R.drawable.placeholder).centerCrop().into(pinnedImage);
            } else {
                pinnedImage.setVisibility(View.GONE);
            }
            pinnedLayout.setVisibility(View.VISIBLE);
        } else {
            pinnedLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == MENU_CLEAR_CHAT) {
            alertDialog = ViewUtils.createDialog(this, getResources().getString(R.string.clear_chat), getResources().getString(R.string.clear_chat_msg))
                    .setPositiveButton(getResources().getString(R.string.clear_chat), (dialog, which) -> {
                        confirmClearChat(dialog, which);
                    }).create();
            alertDialog.show();
            return true;
        } else if (id == MENU_CALL) {
            startCall(false);
            return true;
        } else if (id == MENU_VIDEO_CALL) {
            startCall(true);
        } else if (id == MENU_CONTACT_INFO) {
            if (chat != null && chat.isLoaded()) {
                if (chat.getType().equals("DM")) {
                    if (chat.getPeer() != null) {
                        ContactDetailsActivity.start2(activity, chat.getPeer().getAccountId(), null, null, false);
                    }
                } else {
                    ChatDetailsActivity.launch(this, chat.getId(), REQUEST_CHAT_DETAILS);
                }
            }
            return true;
        } else if (id == MENU_CHAT_MEDIA) {
            ChatMediaActivity.start(activity, channelId);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Details reporting a delete finish this screen. A forward result uses the chosen channel
     * directly, or, when exactly one account was picked, creates a DM first and forwards in its
     * callback. Other request codes go to chatEnterView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CHAT_DETAILS) {
            if (resultCode == RESULT_OK && intent != null && intent.getBooleanExtra("EXTRA_RETURN_DELETE", false)) {
                finish();
            }
        } else if (requestCode == REQUEST_FORWARD && resultCode == RESULT_OK && intent != null) {
            String fromId = intent.getStringExtra("RESULT_EXTRA_LOCAL_CHANNEL_ID");
            if (fromId != null && selectedMessageId != null) {
                ChatManager.getInstance().forwardMessage(fromId, selectedMessageId);
                selectedMessageId = null;
                return;
            }
            final ArrayList<String> ids = intent.getStringArrayListExtra("RESULT_EXTRA_ACCOUNTIDS");
            if (ids != null && ids.size() > 0 && ids.size() == 1) {
                ChatManager.getInstance().createNewDM(ids.get(0), channelId -> {
                    onChannelSelected(channelId);
                });
            }
        } else {
            chatEnterView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Called with the DM channel created for a forward. The selection is cleared after use, so a
     * second callback would not forward again.
     */
    private void onChannelSelected(String channelId) {
        if (channelId != null && selectedMessageId != null) {
            ChatManager.getInstance().forwardMessage(channelId, selectedMessageId);
            selectedMessageId = null;
        }
    }

    public final void shareFile(String filePath, int type) {
        if (filePath != null) {
            try {
                File f = new File(filePath);
                if (f.exists()) {
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                    if (type == 3) {
                        shareIntent.setType("video/*");
                    } else if (type == 2) {
                        shareIntent.setType("image/*");
                    } else {
                        shareIntent.setType("file/*");
                    }
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_file)));
                }
            } catch (Exception e) {
                AppController.logError("fileShare", e.getMessage());
            }
        }
    }

    /**
     * Unread counts messages from other accounts whose status is not 3. Mentions of this account
     * among those are counted only when unread is above zero, so both badges hide together when
     * nothing is unread.
     */
    public final void updateUnreadCounters() {
        long unread = messages.where().notEqualTo("author.accountId", ChatManager.getAccountId()).notEqualTo("status", 3).count();
        if (unread > 0) {
            unreadCount.setVisibility(View.VISIBLE);
            unreadCount.setText(String.valueOf(unread));
            long unread_mentions = messages.where().notEqualTo("author.accountId", ChatManager.getAccountId()).notEqualTo("status", 3).equalTo("mentions.value", ChatManager.getAccountId()).count();
            if (unread_mentions > 0) {
                mentionsLayout.setVisibility(View.VISIBLE);
                mentionsCount.setVisibility(View.VISIBLE);
                mentionsCount.setText(String.valueOf(unread_mentions));
            } else {
                mentionsLayout.setVisibility(View.GONE);
                mentionsCount.setVisibility(View.GONE);
            }
        } else {
            unreadCount.setVisibility(View.GONE);
            mentionsLayout.setVisibility(View.GONE);
            mentionsCount.setVisibility(View.GONE);
        }
    }

    /**
     * statusText is stored on every call. Typing text blinks with an alpha animation (400 ms,
     * reversing, endless). Each new typing event cancels the pending restore and posts it again,
     * so the status returns 3000 ms after the last event. A non-typing call stops the animation
     * and shows the status.
     */
    public final void setStatusText(String title, String status, boolean typing, String typingText) {
        statusText = status;
        if (title != null) {
            actionBarRow.titleView.setText(title);
        }
        if (restoreStatusRunnable == null) {
            restoreStatusRunnable = () -> restoreStatusText();
        }
        if (typingAnimation == null) {
            typingAnimation = new AlphaAnimation(0.0f, 1.0f);
            typingAnimation.setDuration(400);
            typingAnimation.setStartOffset(10);
            typingAnimation.setRepeatMode(Animation.REVERSE);
            typingAnimation.setRepeatCount(Animation.INFINITE);
            typingAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (TextUtils.isEmpty(statusText)) {
                        actionBarRow.subtitleView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
        if (typing) {
            actionBarRow.subtitleView.setVisibility(View.VISIBLE);
            actionBarRow.subtitleView.setText(typingText);
            if (actionBarRow.subtitleView.getAnimation() != null && actionBarRow.subtitleView.getAnimation().hasStarted()) {
                AppController.removeFromMain(restoreStatusRunnable);
            } else {
                actionBarRow.subtitleView.startAnimation(typingAnimation);
            }
            AppController.postToMainDelayed(restoreStatusRunnable, 3000);
        } else if (status != null) {
            if (actionBarRow.subtitleView.getAnimation() != null) {
                actionBarRow.subtitleView.clearAnimation();
            }
            actionBarRow.subtitleView.setVisibility(View.VISIBLE);
            actionBarRow.subtitleView.setText(status);
        }
    }

    /**
     * Since && binds tighter than ||, this asks for the channel when it has neither messages nor a
     * last message, or when it has no peer. It also requires a connection and a server channel id.
     */
    public final void requestChannelIfNeeded() {
        if (WebSocketClient.connected && chat.getChannelId() != null
                && (chat.getMessages().size() == 0 && chat.getLastMessage() == null || chat.getPeer() == null)) {
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetChannel,
                    new ChannelMethods.Request.GetChannel(new String[]{chat.getChannelId()}));
        }
    }

    /**
     * Posts clearHighlight 220 ms later whenever a highlight is pending; it runs on every scroll
     * step and after scrollToMessage.
     */
    public final void highlightMessage() {
        if (highlightPosition != -1 && layoutManager != null) {
            AppController.postToMainDelayed(() -> clearHighlight(), 220);

        }
    }

    /**
     * If the target row is on screen, the highlight is consumed and the row tinted with alpha 59
     * of the theme's accent color, then made transparent again 2500 ms later. Otherwise the
     * highlight stays pending for a later scroll.
     */
    private void clearHighlight() {

        View view = layoutManager.findViewByPosition(highlightPosition);
        if (view != null) {
            highlightPosition = -1;
            int color = theme.getColor("key_tamosColor");
            view.setBackgroundColor(Color.argb(59, Color.red(color), Color.green(color), Color.blue(color)));
            AppController.postToMainDelayed(() -> view.setBackgroundColor(Color.TRANSPARENT), 2500);
        }

    }

    /**
     * Finds the message by server id among the loaded messages only. highlightPosition is set even
     * when save is false, so the row is still tinted by the highlightMessage calls that the scroll
     * itself triggers.
     */
    public final void scrollToMessage(final String msgId, boolean save) {
        if (messages != null && messages.size() > 0) {
            ChatMessage message = messages.where().equalTo("messageId", msgId).findFirst();
            if (message != null) {
                int index = messages.indexOf(message);
                highlightPosition = index;

                if (index != -1) {
                    scrollToItem(index, true);
                }

                if (save) {
                    highlightMessage();
                }

            }
        }
    }

    /**
     * Retry path from the pin error dialog; it sends the same pin request again.
     */
    private void confirmPin(String messageId, DialogInterface dialog, int which) {
        dialog.dismiss();
        pinMessage(messageId);
    }


    /**
     * Deleted or empty change sets are ignored so updateHeader never reads a deleted profile.
     */
    private void onChatChanged(RealmModel realmModel, ObjectChangeSet changeSet) {
        if (changeSet == null || changeSet.isDeleted()) {
            return;
        }
        updateHeader();
    }

    private void onUnpinResultUi(WSObjects.WSObject object) {
        runOnUiThread(() -> unpinResult(object));
    }

    /**
     * Error id -2 is reported as a timeout and any other error as a server error. OK retries the
     * unpin. A success reply only closes the progress dialog.
     */
    private void unpinResult(WSObjects.WSObject object) {
        progressDialog.dismiss();
        if (!(object instanceof ChannelMethods.Request.ChannelUpdate.Result)) {
            WSObjects.WSError error = (WSObjects.WSError) object;
            String msg;
            if (error.id.intValue() == -2) {
                msg = getString(R.string.request_timeout);
            } else {
                msg = getString(R.string.server_error);
            }
            AlertDialog.Builder dialog = ViewUtils.createDialog(activity, null, msg);
            dialog.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
            dialog.setPositiveButton(R.string.ok, (dialog12, which) -> onRetryUnpin(dialog12, which));
            alertDialog = dialog.create();
            alertDialog.show();
        }
    }
    private void onRetryUnpin(DialogInterface dialog, int which) {
        dialog.dismiss();
        unpinMessage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only held content is saved, and the fields are cleared afterwards. onCreate keeps a
        // saved entry as the held content with the same flags.
        if (committedContent != null) {
            outState.putParcelable("COMMIT_CONTENT_INPUT_CONTENT_INFO",
                    (Parcelable) committedContent.unwrap());
            outState.putInt("COMMIT_CONTENT_FLAGS", committedContentFlags);
        }
        committedContent = null;
        committedContentFlags = 0;
        super.onSaveInstanceState(outState);
    }

    private void confirmJoin(DialogInterface dialog, int which) {
        joinChannel();
    }

    /**
     * When the bottom button shows a delete label (member or direct chat), the channel is deleted
     * and the screen finished. Otherwise it joins, after an NSFW confirmation when the chat is
     * flagged.
     */
    private void onJoinClicked(View v) {
        if (chat != null && chat.isValid()) {
            if (chat.isDirect() || chat.getMembers().where().equalTo("accountId", myAccountId).findFirst() != null) {
                if (ViewUtils.checkConnection(this)) {
                    chat.removeAllChangeListeners();
                    ChatManager.getInstance().deleteChannel(chat.getId(), chat.getChannelId());
                    finish();
                }
            } else {
                if (ViewUtils.checkConnection(activity)) {
                    if (chat.isNsfw()) {
                        int typeStringId = "Broadcast".equals(chat.getType()) ? R.string.channel : R.string.group;
                        AlertDialog.Builder dialog = ViewUtils.createDialog(activity, null, String.format("%s %s", getString(typeStringId), getString(R.string.nsfw_content)));
                        dialog.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
                        dialog.setPositiveButton(R.string.join, (dialog12, which) -> {
                            confirmJoin(dialog12, which);
                        });
                        alertDialog = dialog.create();
                        alertDialog.show();
                    } else {
                        joinChannel();
                    }
                }
            }
        }
    }

    /**
     * Sends the join request with a 10000 ms timeout; the result is handled on the UI thread.
     */
    public final void joinChannel() {
        progressDialog.show();
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestJoinChannel,
                new ChannelMethods.Request.JoinChannel(chat.getChannelId()), 10000L,
                object -> {
                    onJoinResultUi(object);
                });
    }

    private void onJoinResultUi(WSObjects.WSObject object) {
        runOnUiThread(() -> {
            onJoinResult(object);
        });
    }

    /**
     * Local membership changes only after a JoinChannel result. Any other reply shows the group or
     * channel failure text.
     */
    private void onJoinResult(WSObjects.WSObject object) {
        progressDialog.dismiss();
        if (object instanceof ChannelMethods.Request.JoinChannel.Result) {
            ChatManager.getInstance().joinChannel(chat.getChannelId());
        } else {
            ViewUtils.showAlert(activity, null, getString("Broadcast".equals(chat.getType()) ? R.string.failed_join_channel : R.string.failed_join_group), false);
        }
    }

    /**
     * Pins the given message in the channel
     */
    public void pinMessage(final String messageId) {
        // Needs a connection and waits up to 15000 ms. A failure reply opens a dialog whose OK
        // retries through confirmPin.
        if (ViewUtils.checkConnection(this)) {
            progressDialog.show();
            ChannelMethods.Request.ChannelUpdate channelUpdate = new ChannelMethods.Request.ChannelUpdate(chat.getChannelId());
            channelUpdate.pinnedId = messageId;
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, channelUpdate, 15000L, object -> {
                onPinResultUi(messageId, object);
            });
        }
    }

    private void onPinResultUi(String messageId, WSObjects.WSObject object) {
        runOnUiThread(() -> {
            onChannelUpdateError(object, messageId);
        });
    }

    /**
     * Handles the pin reply. Success only closes the progress dialog; an error picks the timeout
     * or server text by error id -2 and offers a retry.
     */
    private void onChannelUpdateError(WSObjects.WSObject object, String messageId) {
        progressDialog.dismiss();
        if (!(object instanceof ChannelMethods.Request.ChannelUpdate.Result)) {
            WSObjects.WSError error = (WSObjects.WSError) object;
            String msg;
            if (error.id.intValue() == -2) {
                msg = getString(R.string.request_timeout);
            } else {
                msg = getString(R.string.server_error);
            }
            AlertDialog.Builder dialog = ViewUtils.createDialog(activity, null, msg);
            dialog.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
            dialog.setPositiveButton(R.string.ok, (dialog12, which) -> confirmPin(messageId, dialog12, which));
            alertDialog = dialog.create();
            alertDialog.show();
        }
    }


    /**
     * Maps the picker index back to a phone by counting only non-null phones, as the picker list
     * did. Example: phones [a, null, b] with which = 1 skip a at count 0, skip null without
     * counting it, and choose b.
     */
    private void sendAsSmsChosen(RealmResults named, ChatMessage message, int which) {
        String number = null;
        int index = 0;
        for (Object record : named) {
            String phone = ((ChatRoom) record).getPhone();
            if (phone != null && index++ == which) {
                number = phone;
                break;
            }
        }
        ChatActivity.this.sendSmsTo(message.getMessageId(), number);
    }

    private void onSmsResultUi(String messageId, String number, WSObjects.WSObject object) {
        runOnUiThread(() -> {
            onSmsResult(object, messageId, number);
        });
    }

    /**
     * Success records the SMS locally through sendSms with no text. Any other reply shows a retry
     * alert.
     */
    private void onSmsResult(WSObjects.WSObject object, String messageId, String number) {
        progressDialog.dismiss();
        if (object instanceof MessageMethods.Request.MessageToSms.Result) {
            ChatManager.getInstance().sendSms(channelId, messageId, number, null);
        } else {
            ViewUtils.showAlert(activity, null, getString(R.string.request_error_repeat), false);
        }
    }

    /**
     * Asks the server to deliver an existing message by SMS to the given number. The local record
     * is made only after a success reply.
     */
    public final void sendSmsTo(String messageId, String phoneNumber) {
        if (ViewUtils.checkConnection(this)) {
            progressDialog.show();

            MessageMethods.Request.MessageToSms messageToSms = new MessageMethods.Request.MessageToSms(
                    messageId, chat.getChannelId(), phoneNumber);

            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestMessageToSms, messageToSms, object -> {
                onSmsResultUi(messageId, phoneNumber, object);
            });
        }
    }

    /**
     * Option 0 is an in-app voice call; any other choice dials the contact's phone over GSM.
     */
    public void onCallOptionChosen(String userId, ChatRoom named, int which) {
        if (which == 0) {
            startPeerCall("peer2peer", userId, false);
        } else {
            ViewUtils.dialPhone(activity, named.getPhone(), true);
        }
    }

}
