/*
 * Shows the user's direct channels from a Realm query in a RecyclerView, with a shimmer
 * placeholder and an empty-state text built in code. loadChats does the work once both the view
 * exists and the fragment has been shown: onCreateView calls it only if loaded is already set, and
 * setUserVisibleHint sets loaded and calls it, returning early while chatList is still null.
 * loadChats creates the adapter and attaches a Realm change listener, and dispatchChanges then
 * turns each change set into visibility updates and ranged adapter notifications. A long press
 * opens a menu whose chosen index drives pin, mute, clear or delete through ChatManager or socket
 * requests.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.protocols.ChannelMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

import io.realm.OrderedCollectionChangeSet;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowChatItem;
import tj.takom.salom.widgets.rows.RowChatLoader;
import io.realm.RealmResults;

public class ChatsFragment extends SessionFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Set the first time the fragment is reported visible, and never reset.
     */
    public boolean loaded = false;

    /*Recycler view*/
    public RecyclerView chatList;
    /**
     * Centered text with a drawable above it. It is shown only when the results are empty and the
     * shimmer is hidden, or by showEmptyState.
     */
    public TextView emptyView;

    /*Adapter*/
    public ChatsAdapter adapter;

    /*Layout manager*/
    public LinearLayoutManager layoutManager;

    /*Data source*/
    public RealmResults<Channel> chats;

    /*Shimmer*/
    public ShimmerFrameLayout shimmerLayout;

    /*LISTENERS*/
    public OrderedCollectionListener chatsListener;

    /**
     * Runs on the UI thread and hides the progress dialog that clearMessages showed. The local
     * channel is cleared only when the reply is the clear-messages result type; any other reply
     * brings up a retry alert and leaves local data untouched.
     */
    private void onClearResponse(WSObjects.WSObject response, String chatId) {
        ((BaseActivity) getActivity()).progressDialog.dismiss();
        if (response instanceof MessageMethods.Request.ClearMessages.Result) {
            ChatManager.getInstance().clearChannel(chatId, 0L);
        } else {
            ViewUtils.showAlertDialog(getActivity(), null, getString(R.string.request_error_repeat), false);
        }
    }

    private void handleClearResult(String chatId, WSObjects.WSObject response) {
        // Request callbacks are moved onto the UI thread before touching views; a fragment no
        // longer attached has none to touch.
        if (getActivity() != null) getActivity().runOnUiThread(() -> onClearResponse(response, chatId));
    }

    /**
     * Body of the Realm change listener. It first matches list, empty view and shimmer visibility
     * to the result size, then forwards the change set to the adapter. With no results, the empty
     * view appears only if the shimmer is already gone, so the placeholder keeps precedence during
     * a first load.
     */
    private void dispatchChanges(RealmResults r, final OrderedCollectionChangeSet changes) {
        if (r.size() > 0) {
            emptyView.setVisibility(View.GONE);
            chatList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.stopShimmer();

        } else {
            if (shimmerLayout.getVisibility() == View.GONE)
                emptyView.setVisibility(View.VISIBLE);
            chatList.setVisibility(View.GONE);
        }
        if (adapter != null) {
            //Initial
            if (changes.getState() == OrderedCollectionChangeSet.State.INITIAL) {
                // The first callback after registration carries no ranges, so the whole list is
                // rebound.
                adapter.notifyDataSetChanged();
                return;
            }

            //Deletions
            OrderedCollectionChangeSet.Range[] deletions = changes.getDeletionRanges();
            // Deletion ranges use positions from before the change. Walking them from last to
            // first keeps earlier start indices valid. Example: with ranges starting at 2 (length
            // 2) and at 7, removing 2..3 first would shift old 7 to 5, making a later notification
            // at 7 wrong. Removing 7 first leaves 2 correct.
            for (int i = deletions.length - 1; i >= 0; i--) {
                final OrderedCollectionChangeSet.Range range = deletions[i];
                adapter.notifyItemRangeRemoved(range.startIndex, range.length);
            }
            // Insertions and then modifications are sent only after every deletion, using
            // positions in the updated collection.
            for (OrderedCollectionChangeSet.Range range : changes.getInsertionRanges()) {
                adapter.notifyItemRangeInserted(range.startIndex, range.length);
            }
            for (OrderedCollectionChangeSet.Range range : changes.getChangeRanges()) {
                adapter.notifyItemRangeChanged(range.startIndex, range.length);
            }
        }
    }

    /**
     * Builds a FrameLayout holding the list, a centered empty text and a shimmer overlay of
     * placeholder rows, all hidden until loadChats or dispatchChanges decides what shows. Colors
     * are read from sessionStore by key. The lint suppression covers the restricted
     * AppCompatDrawableManager call.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ChatsFragment", "onCreateView");
        FrameLayout root = new FrameLayout(getContext());
        root.setLayoutParams(ViewUtils.createMatchParentParams());
        root.setBackgroundColor(sessionStore.getColor("key_whiteBackground"));

        chatList = new RecyclerView(getContext());
        root.addView(chatList, ViewUtils.createMatchParentParams());
        chatList.setClipToPadding(false);
        chatList.setVerticalFadingEdgeEnabled(true);

        emptyView = new TextView(getContext());
        FrameLayout.LayoutParams paramsEmpty = ViewUtils.createWrapContentParamsGravity(Gravity.CENTER);
        paramsEmpty.setMargins(AppController.scaleCeil(10.0F), 0, AppController.scaleCeil(10.0F), 0);
        root.addView(emptyView, paramsEmpty);

        emptyView.setTypeface(ViewUtils.getRobotoTypeface());
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.setPadding(AppController.scaleCeil(10.0F), 0, AppController.scaleCeil(10.0F), AppController.scaleCeil(50.0F));

        // The leading newline puts a blank line between the top drawable and the text.
        emptyView.setText(String.format("\n%s", getString(R.string.no_chats_found)));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        emptyView.setTextColor(sessionStore.getColor("key_greyColor"));
        emptyView.setVisibility(View.GONE);

        shimmerLayout = new ShimmerFrameLayout(getContext());
        shimmerLayout.setVisibility(View.GONE);

        // One shimmer sweep lasts 2300 ms.
        shimmerLayout.setShimmer(new Shimmer.AlphaHighlightBuilder().setDuration(2300L).build());

        root.addView(shimmerLayout, ViewUtils.createMatchParentParams());

        LinearLayout shimmerChild = new LinearLayout(getContext());
        shimmerChild.setOrientation(LinearLayout.VERTICAL);
        shimmerLayout.addView(shimmerChild, ViewUtils.createMatchWidthParams());

        // Ten loader rows fill the placeholder whatever the real number of chats turns out to be.
        for (int i = 0; i < 10; i++) {
            RowChatLoader v = new RowChatLoader(getContext());
            shimmerChild.addView(v, ViewUtils.createWrapHeightLinear());
        }

        // Sets only the top compound drawable and passes the other three through unchanged. If
        // loading the drawable fails, the text shows without an image.
        try {

            AppCompatDrawableManager manager = AppCompatDrawableManager.get();
            emptyView.setCompoundDrawablesWithIntrinsicBounds(emptyView.getCompoundDrawables()[0], manager.getDrawable(getActivity(), R.drawable.ic_not_chats), emptyView.getCompoundDrawables()[2], emptyView.getCompoundDrawables()[3]);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list's own size does not depend on its items, so item changes need no full relayout
        // of the RecyclerView.
        chatList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);


        chatList.setLayoutManager(layoutManager);
        // Dividers are inset by 72 scaled units from the start edge.
        chatList.addItemDecoration(new DividerDecoration(ViewUtils.createDividerDrawable(), AppController.scaleCeil(72.0F)));

        // Covers setUserVisibleHint having run before the view existed, when loadChats returned
        // early because chatList was null.
        if (loaded) loadChats();

        return root;
    }

    /**
     * Detaches the adapter and the Realm listener, so later result changes no longer reach this
     * fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (chatList != null) chatList.setAdapter(null);
        if (chats != null && chatsListener != null) {
            chats.removeChangeListener(chatsListener);
        }
    }

    /**
     * Observers exist only between onResume and onPause; status notifications arriving while
     * paused are not seen.
     */
    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.chatStatusChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.chatListChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.chatStatusChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.chatListChanged);
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * chatStatusChanged carries chat id, sender id and status text. Only visible rows showing that
     * chat are patched in place, without rebinding. chatListChanged carries an account number and
     * rebinds the whole list only when that number is 0. The casts assume these argument types and
     * order.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.chatStatusChanged) {

            final String upChatId = (String) args[0];
            final String upSenderId = (String) args[1];
            final String upText = (String) args[2];

            // Nothing is on screen to patch yet.
            if (adapter == null || adapter.getItemCount() <= 0 || layoutManager == null) {
                return;
            }

            try {
                String typText = ViewUtils.getUploadStatusText(upText);
                // Only on-screen positions are touched; off-screen rows get normal bound data
                // later.
                int startIdx = layoutManager.findFirstVisibleItemPosition();
                int endIdx = layoutManager.findLastVisibleItemPosition();
                for (int i = startIdx; i <= endIdx; i++) {
                    ChatsAdapter.ChatHolder vh = (ChatsAdapter.ChatHolder) chatList.findViewHolderForLayoutPosition(i);
                    if (vh == null) continue;
                    // A holder awaiting removal or rebind reports a negative position, which would
                    // read the wrong channel.
                    if (vh.getBindingAdapterPosition() < 0) continue;
                    Channel ch = adapter.getChat(vh.getBindingAdapterPosition());
                    if (ch != null && ch.isValid() && ch.getChannelId() != null && upChatId.equals(ch.getChannelId())) {
                        // DM rows show the status text alone. Other rows prefix the sender's
                        // display name and show the text lower-cased. They stay unchanged if the
                        // contacts repository has no account for the sender.
                        if ("DM".equals(ch.getType())) {
                            ((RowChatItem) vh.itemView).lastMessageView.setText(typText);
                            ((RowChatItem) vh.itemView).lastSenderView.setText("");
                        } else {
                            AccountProfile user = ContactsRepository.getInstance().getAccountByAccountId(upSenderId);
                            if (user != null) {
                                String _lexicon = user.getDisplayNameOrDefault(false);
                                ((RowChatItem) vh.itemView).lastSenderView.setText(String.format("%s: ", _lexicon));
                                typText = typText.toLowerCase();
                                ((RowChatItem) vh.itemView).lastMessageView.setText(typText);
                            }
                        }
                    }
                    // After three seconds the whole list is rebound, replacing the temporary
                    // status text with bound values. One such rebind is posted for every visible
                    // row that passed the checks above, whether or not it matched the chat.
                    AppController.postToMainDelayed(() -> notifyAdapter(), 3000);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        } else if (id == NotificationCenter.chatListChanged) {

            // The unboxing cast assumes args[0] is an Integer.
            int account = (Integer) args[0];
            if (account == 0) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Gives an empty first load five seconds; ticks only log. If the results are still empty then,
     * a connected socket requests all channels and shows the empty state when any reply comes.
     * Without a connection the empty state shows at once. If channels arrive earlier,
     * dispatchChanges has already hidden the shimmer.
     */
    public final void startShimmerTimeout() {
        new CountDownTimer(5000, 1000) {

            private void finishLoading() {
                showEmptyState();
            }

            // The reply's content is not inspected. Handling moves to the UI thread and is dropped
            // if the fragment has lost its activity.
            private void onChannelsResponse(WSObjects.WSObject response) {
                if (getActivity() != null) getActivity().runOnUiThread(() -> finishLoading());
            }

            @Override
            public void onTick(long l) {
                Log.d("ChatsFragment", "onTick: checkShimmer" + l);
            }

            @Override
            public void onFinish() {
                // chats is non-null here because loadChats assigns it before starting this timer.
                if (chats.size() == 0) {
                    if (WebSocketClient.connected) {
                        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetAllChannels, new ChannelMethods.Request.GetAllChannels(), response -> onChannelsResponse(response));
                    } else {
                        showEmptyState();
                    }
                }
            }

        }.start();
    }


    /**
     * A chat with no server channel id is cleared only locally, with no request. Otherwise the
     * request goes out only if the connection check passes, with a progress dialog shown until
     * onClearResponse runs.
     */
    public final void clearMessages(String chatId, String channelId) {
        if (channelId == null) {
            ChatManager.getInstance().clearChannel(chatId, 0L);
        } else {
            if (ViewUtils.checkServerConnectionOrShowDialog(getActivity())) {
                ((BaseActivity) getActivity()).progressDialog.show();
                WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestClearMessages, new MessageMethods.Request.ClearMessages(channelId), response -> handleClearResult(chatId, response));
            }
        }
    }

    public final void loadChats() {

        // Runs only once the view exists; the other trigger calls again later.
        if (chatList == null) return;

        // Each call replaces chats and, below, the adapter with new instances.
        chats = ChatManager.getInstance().queryDirectChannels();

        if (chats.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            // The shimmer starts only for an empty result while the stored open counter is 0 or 1.
            // For higher counts, an empty list shows neither shimmer nor empty text until
            // dispatchChanges or showEmptyState runs.
            int openCount = AppController.getInstance().getIntPref("pref_app_open_count", 0);
            if (openCount <= 1) {
                startShimmerTimeout();
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerLayout.startShimmer();
            }
        }

        adapter = new ChatsAdapter(getActivity(), chats);
        adapter.setClickListener(new AdapterListener() {

            // The channel is marked deleting and handed to ChatManager with both ids only if the
            // connection check passes; the dialog closes either way.
            private void onDeleteConfirmed(Channel channel, DialogInterface dialog, int which) {
                dialog.dismiss();
                if (ViewUtils.checkServerConnectionOrShowDialog(getActivity())) {
                    channel.markDeleting();
                    ChatManager.getInstance().deleteChannel(channel.getChatId(), channel.getChannelId());
                }
            }

            public void onMenuAction(Channel object, String gType, String chatName, int action) {
                handleMenuAction(object, gType, chatName, action);
            }

            // action is the index chosen in the menu built by onItemLongClick, so the branches
            // follow that menu's order: 0 mark as read, 1 flip pin, 2 notifications, 3 clear
            // history, 4 delete. Nothing happens if the fragment is detached or the Realm object
            // was deleted in the meantime.
            private void handleMenuAction(Channel object, String gType, String c_name, int action) {
                if (getActivity() != null && object.isValid()) {
                    if (action == 0) {
                        ChatManager.getInstance().onChatUpdated(object.getChatId());
                    } else if (action == 1) {
                        ChatManager.getInstance().setChatPinned(object.getChatId(), !object.isPinned());
                    } else if (action == 2) {
                        ChannelNotificationMenu.create((BaseActivity) getActivity()).applyMute(object, 3);
                    } else if (action == 3) {
                        clearMessages(object.getChatId(), object.getChannelId());
                    } else if (action == 4) {
                        // A chat known to the server needs confirmation, with a title chosen by
                        // chat type and a leave-group title as the fallback. A chat with no
                        // channel id is deleted locally at once.
                        if (object.getChannelId() != null) {
                            String titleString = getString(R.string.leave_group);
                            if ("Broadcast".equals(gType)) {
                                titleString = getString(R.string.leave_channel);
                            } else if ("DM".equals(gType)) {
                                titleString = String.format("%s %s?", getString(R.string.delete_dm), c_name);
                            } else if ("Saved".equals(gType)) {
                                titleString = String.format("%s %s?", getString(R.string.delete), getString(R.string.saved_messages).toLowerCase());
                            }
                            // Only the positive button acts; closing the dialog any other way
                            // leaves the chat as it is.
                            ViewUtils.createDialogBuilder(getActivity(), null, titleString).setPositiveButton(R.string.delete, (di, i) -> onDeleteConfirmed(object, di, i)).create().show();
                        } else {
                            ChatManager.getInstance().deleteChat(object.getChatId());
                        }
                    }
                }
            }

            @Override
            public void onSelectionChanged(ArrayList actions, Object object, boolean isLongTap) {

            }

            // Builds five entries in a fixed order that handleMenuAction reads by index, so any
            // change to this list must be mirrored there. The pin and notification labels flip
            // with the current state. The title is the DM peer's name or a new-chat label, a fixed
            // label for saved messages, or else the channel title with a channel or group
            // fallback.
            @Override
            public void onItemLongClick(Object object, int sender) {
                Channel channel = (Channel) object;
                if (channel != null) {
                    String gType = channel.getType();
                    String chatName;
                    ArrayList<AccountOption> menuOptions = new ArrayList<>();
                    menuOptions.add(new AccountOption(getString(R.string.mark_as_read), R.drawable.ic_status_delivered));
                    if (channel.isPinned()) {
                        menuOptions.add(new AccountOption(getString(R.string.unpin), R.drawable.ic_unpin));
                    } else {
                        menuOptions.add(new AccountOption(getString(R.string.pin), R.drawable.ic_pin));
                    }
                    if (channel.isNotificationsEnabled()) {
                        menuOptions.add(new AccountOption(String.format("%s %s", getString(R.string.disable), getString(R.string.notification).toLowerCase()), R.drawable.ic_volume_off_black_24dp));
                    } else {
                        menuOptions.add(new AccountOption(String.format("%s %s", getString(R.string.enable), getString(R.string.notification).toLowerCase()), R.drawable.ic_volume_up_black_24dp));
                    }
                    menuOptions.add(new AccountOption(getString(R.string.delete_chat_his), R.drawable.ic_clear_all_black_24dp));
                    menuOptions.add(new AccountOption(getString(R.string.delete), R.drawable.ic_delete_black_24dp));
                    if ("DM".equals(gType)) {
                        AccountProfile user = channel.getDmUser();
                        chatName = user != null ? user.getDisplayNameOrDefault(false) : null;
                        if (TextUtils.isEmpty(chatName)) {
                            chatName = getString(R.string.new_chat);
                        }
                    } else if ("Saved".equals(gType)) {
                        chatName = getString(R.string.saved_messages);
                    } else {
                        chatName = channel.getTitle();
                        if (TextUtils.isEmpty(chatName)) {
                            if ("Broadcast".equals(gType)) {
                                chatName = getResources().getString(R.string.channel);
                            } else {
                                chatName = getResources().getString(R.string.group);
                            }
                        }
                    }
                    // chatName is reassigned above, so the lambda needs this effectively final
                    // copy.
                    final String dialogTitle = chatName;
                    new AccountPickerDialog(getActivity(), chatName, menuOptions).show(action -> onMenuAction(channel, gType, dialogTitle, action));
                } else {
                    Log.e("ChatsFragment", "onItemLongClick: null");
                }
            }

            // Opens the chat screen by chat id. The cast assumes every item is a Channel.
            @Override
            public void onItemClick(Object object, int sender, String senderId) {
                Channel ch = (Channel) object;
                ChatActivity.start(getActivity(), ch.getChatId(), ChatActivity.actionOpenChat);
            }

            @Override
            public void onItemAction(Object object, int sender) {

            }

        });
        // Only the insert callback adds behaviour.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // When rows arrive at the top while the first row is on screen, the list scrolls
                // to 0 so the new row is not left above the viewport.
                if (positionStart == 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
                    chatList.scrollToPosition(0);
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }
        });
        chatList.setAdapter(adapter);

        // The listener is added after setAdapter, so dispatchChanges has an adapter to notify. It
        // is kept in chatsListener so onDestroy can remove it.
        if (chats != null && chats.isValid()) {
            chatsListener = (OrderedCollectionListener<RealmResults>) (r, changes) -> dispatchChanges(r, changes);
            chats.addChangeListener(chatsListener);
        }
    }

    /**
     * Ends the placeholder and shows the empty text, whatever the current result size.
     */
    public final void showEmptyState() {
        shimmerLayout.setVisibility(View.GONE);
        shimmerLayout.stopShimmer();
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible call loads; later visibility changes do nothing here.
        if (isVisibleToUser && !loaded) {
            loaded = true;
            loadChats();
        }
    }

}
