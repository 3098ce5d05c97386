/*
 * Backs a RecyclerView list of Channel items, each row a RowChatItem. onBindViewHolder fills the
 * row according to the channel type ("Saved", "DM", or otherwise group or "Broadcast"): title,
 * avatar loaded through the image loader, time, notify state, last-message preview and send-status
 * icon. getSectionName gives the fast scroller a one-letter label built from similar title rules.
 * setItems swaps the list, tells the EmptyStateListener whether it is empty and refreshes every
 * row. Clicks and long clicks go to the AdapterListener with the row's current adapter position.
 */
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.RecyclerViewFastScroller;
import tj.takom.salom.widgets.rows.RowChatItem;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> implements RecyclerViewFastScroller.SectionTitleProvider {


    /**
     * Replaced by reference in setItems; entries may be null, and both bind and getSectionName
     * handle a null entry.
     */
    public List<Channel> items;
    public AdapterListener clickListener;
    public EmptyStateListener emptyListener;
    public Context context;
    public ThemeManager theme;

    public ChatListAdapter(Context context) {
        super();
        items = new ArrayList<>();
        theme = ThemeManager.getInstance();
        this.context = context;
        setHasStableIds(false);
    }


    public static class ChatViewHolder extends RecyclerView.ViewHolder {

        public ChatViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Returns the upper-cased first character of the row's title, or "" for an empty list, a
     * negative position or a null item; for example, title "anna" gives "A".
     */
    @Override
    public String getSectionName(int position) {

        if (getItemCount() > 0) {
            if (position >= 0) {
                Channel chatList = items.get(position);
                if (chatList != null) {
                    String headerName;


                    // Direct messages use the contact's name, falling back to new_chat when there
                    // is no account, no name, or the name is "#".
                    if (chatList.getType().equals("DM")) {

                        if (chatList.getAccount() != null) {
                            headerName = ContactsRepository.getInstance().getContactName(chatList.getAccount().getAccountId(), false);
                        } else {
                            headerName = null;
                        }

                        if (headerName == null || headerName.equals("#")) {
                            headerName = context.getResources().getString(R.string.new_chat);

                        }

                    } else {
                        headerName = chatList.getTitle();

                        // Here an empty title also falls back to channel or group, while
                        // onBindViewHolder falls back only on a null title.
                        if (TextUtils.isEmpty(headerName)) {

                            if (chatList.getType().equals("Broadcast")) {
                                headerName = context.getString(R.string.channel);
                            } else {
                                headerName = context.getString(R.string.group);
                            }
                        }

                    }

                    return String.valueOf(headerName.charAt(0)).toUpperCase();
                }
            }
        }

        return "";
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {

        Channel chat = items.get(position);

        RowChatItem itemView = (RowChatItem) holder.itemView;
        // Row views are reused, so text and the badge are cleared first; otherwise a row bound to
        // a null chat would keep the previous chat's values.
        itemView.unreadBadge.setVisibility(View.GONE);
        itemView.lastMessageView.setText("");
        itemView.titleView.setText("");
        itemView.timeView.setText("");
        itemView.unreadBadge.setText("");

        Object chatImageToLoad = null;
        String chatTitle = null;

        if (chat != null) {

            String chatType = chat.getType();
            itemView.setChannelType(chatType);

            if ("Saved".equals(chatType)) {

                chatTitle = context.getString(R.string.saved_messages);
                itemView.invisibleBadge.setVisibility(View.GONE);

                chatImageToLoad = R.drawable.ic_saved_messages;

            } else if ("DM".equals(chatType)) {

                AccountProfile account = chat.getAccount();
                String extraToLoad;
                if (account != null) {
                    // The account is fetched again by ID, so presence, name and deleted state come
                    // from ContactsRepository rather than from the copy held by the channel.
                    account = ContactsRepository.getInstance().getAccountByAccountId(account.getAccountId());

                    extraToLoad = account.getPresenceStatus();
                    chatTitle = account.getDisplayNameOrDefault(false);

                    if (account.isDeleted()) {
                        chatImageToLoad = R.drawable.ic_deleted_account;
                    } else {
                        chatImageToLoad = account.getAvatar();
                    }

                    itemView.invisibleBadge.setVisibility(account.isPresenceVisible() ? View.VISIBLE : View.GONE);


                } else {
                    extraToLoad = null;
                }

                if (TextUtils.isEmpty(chatTitle)) {
                    chatTitle = context.getResources().getString(R.string.user);
                }

                // While the socket is disconnected the icon is ic_invisible whatever the presence;
                // otherwise AvatarHelper maps the status, which is null when the chat has no
                // account.
                itemView.invisibleBadge.setImageResource(WebSocketClient.connected ? AvatarHelper.getStatusIcon(extraToLoad) : R.drawable.ic_invisible);


            } else {

                if (chat.getTitle() != null) {
                    chatTitle = chat.getTitle();
                } else {

                    if ("Broadcast".equals(chatType)) {
                        chatTitle = context.getString(R.string.channel);
                    } else {
                        chatTitle = context.getString(R.string.group);
                    }
                }

                // A chat image takes precedence over the avatar.
                if (chat.getChatImage() != null) {
                    chatImageToLoad = chat.getChatImage();
                } else {
                    chatImageToLoad = chat.getAvatar();
                }
            }


            itemView.titleView.setText(chatTitle);
            itemView.setNotify(chat.getNotify());
            // The text avatar made from chatTitle is the placeholder shown while the image loads.
            ManagerHelper.with(AppController.getInstance()).asDrawable().load(chatImageToLoad).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .circleCrop().placeholder(ImageUtils.createTextAvatar(chatTitle)).into(itemView.avatarView);
            itemView.unreadBadge.setVisibility(View.GONE);
            itemView.pinIcon.setVisibility(View.GONE);

            itemView.timeView.setText(DateTimeUtils.formatMessageDate(chat.getLastUpdate()));

            // Only the first message in the channel's message list is previewed.
            if (chat.getMessages().size() > 0) {
                ChatMessage message = chat.getMessages().first();
                if (message != null) {

                    // Starts as "you" and stays that way when the sender is null; system messages
                    // and other senders replace it.
                    String senderName = context.getString(R.string.you);

                    if (message.isSystem()) {
                        senderName = context.getString(R.string.system);
                    } else {

                        if (message.getSender() != null) {

                            if (ChatManager.getAccountId().equals(message.getSender().getAccountId())) {

                                itemView.sendStatusIcon.setVisibility(View.VISIBLE);

                                int currentStatus = message.getStatus();

                                // For own messages, status 1 shows a grey delivered mark, 2 a grey
                                // seen mark, and 3 or 4 a tamosColor seen mark. Statuses 5 to 9,
                                // and any value outside 1 to 9, show no icon. In Saved chats,
                                // every status from 1 to 9 shows the tamosColor seen mark.
                                if (currentStatus > 0 && currentStatus < 10) {
                                    if (chatType.equals("Saved")) {
                                        itemView.sendStatusIcon.setImageResource(R.drawable.ic_status_seen);
                                        itemView.sendStatusIcon.setColorFilter(theme.getColor("key_tamosColor"));
                                    } else if (currentStatus == 1) {
                                        itemView.sendStatusIcon.setImageResource(R.drawable.ic_status_delivered);
                                        itemView.sendStatusIcon.setColorFilter(theme.getColor("key_greyColor"));

                                    } else if (currentStatus == 2) {
                                        itemView.sendStatusIcon.setImageResource(R.drawable.ic_status_seen);
                                        itemView.sendStatusIcon.setColorFilter(theme.getColor("key_greyColor"));

                                    } else if (currentStatus == 3 || currentStatus == 4) {
                                        itemView.sendStatusIcon.setImageResource(R.drawable.ic_status_seen);
                                        itemView.sendStatusIcon.setColorFilter(theme.getColor("key_tamosColor"));
                                    } else {
                                        itemView.sendStatusIcon.setImageDrawable(null);
                                    }
                                } else {
                                    itemView.sendStatusIcon.setImageDrawable(null);
                                }
                            } else {
                                senderName = message.getSender().getDisplayNameOrDefault(true);
                                itemView.sendStatusIcon.setVisibility(View.GONE);
                            }
                        }
                    }

                    // The "Name: " prefix is dropped for message type 2, for a sender name of "#",
                    // and when the chat hides senders.
                    if (message.getMessageType() == 2 || senderName.equals("#") || chat.isSenderHidden()) {
                        itemView.lastSenderView.setText("");
                    } else {
                        itemView.lastSenderView.setText(String.format("%s: ", senderName));
                    }

                    itemView.lastMessageView.setText(ViewUtils.getMessageActionText(context, message, chat.getType()));
                } else {
                    itemView.lastSenderView.setText("");
                    itemView.lastMessageView.setText(R.string.no_message);
                }
            } else {
                itemView.lastSenderView.setText("");
                itemView.lastMessageView.setText(R.string.no_message);
            }
        }

        // chatTitle is reassigned above, so the lambda needs an effectively final copy.
        String finalChatTitle = chatTitle;
        // Listeners are set even when chat is null, so a click can pass null on to the listener.
        itemView.setOnClickListener(v -> onItemClick(holder, chat, finalChatTitle, v));
        itemView.setOnLongClickListener(v -> onItemLongClick(holder, chat, v));
    }


    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatViewHolder(new RowChatItem(context));
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears the avatar's image request so that a load finishing late does not draw into a row now
     * showing another chat.
     */
    @Override
    public void onViewRecycled(ChatViewHolder holder) {

        RowChatItem itemView = (RowChatItem) holder.itemView;

        GlideManager.with(context.getApplicationContext()).clear(itemView.avatarView);

        itemView.sendStatusIcon.setImageDrawable(null);
        itemView.avatarView.setImageDrawable(null);

        super.onViewRecycled(holder);
    }

    /**
     * -1 is RecyclerView.NO_POSITION, reported while the row is being removed or is not yet laid
     * out, and such clicks are dropped. The position is read at click time, not at bind time.
     */
    private void onItemClick(ChatViewHolder holder, Channel chat, String chatTitle, View v) {
        if (clickListener != null && holder.getAdapterPosition() != -1) {
            clickListener.onItemClick(chat, holder.getAdapterPosition(), chatTitle);
        }
    }

    /**
     * Returns false in both branches, so the long press is never reported as consumed.
     */
    private boolean onItemLongClick(ChatViewHolder holder, Channel chat, View v) {
        if (clickListener != null && holder.getAdapterPosition() != -1) {
            clickListener.onItemLongClick(chat, holder.getAdapterPosition());
            return false;
        }

        return false;
    }

    /**
     * Returning true tells RecyclerView to recycle the view even though it still had transient
     * state.
     */
    @Override
    public boolean onFailedToRecycleView(ChatViewHolder holder) {
        return true;
    }


    public void setEmptyListener(EmptyStateListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public void setClickListener(AdapterListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A null list leaves the current items in place but still refreshes. Otherwise the empty
     * listener, if set, gets onEmpty or onNotEmpty before the refresh.
     */
    public void setItems(ArrayList<Channel> items) {

        if (items != null) {
            this.items = items;

            if (emptyListener != null) {

                if (items.size() > 0) {
                    emptyListener.onNotEmpty();
                } else {
                    emptyListener.onEmpty();
                }

            }
        }
        notifyDataSetChanged();
    }
}
