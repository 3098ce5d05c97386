package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.realm.RealmResults;
import tj.takom.salom.widgets.rows.RowChatItem;

/**
 * The chat list of the chats tab: rows of a live Realm query of channels, bound as in
 * ChatListAdapter, plus the unread badge and the pin mark.
 */
public class ChatsAdapter extends ChatListAdapter {

    public ChatsAdapter(Context context, RealmResults<Channel> chats) {
        super(context);
        items = chats;
    }

    public static class ChatHolder extends ChatViewHolder {
        public ChatHolder(View v) {
            super(v);
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatHolder(new RowChatItem(context));
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Channel chat = getChat(position);
        if (chat == null) return;
        RowChatItem row = (RowChatItem) holder.itemView;
        long unread = chat.getMessages().where().notEqualTo("author.accountId", ChatManager.getAccountId()).notEqualTo("status", 3).count();
        row.unreadBadge.setText(String.valueOf(unread));
        row.unreadBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        row.pinIcon.setVisibility(chat.isPinned() ? View.VISIBLE : View.GONE);
    }

    /**
     * The channel at a position, or null when the position is out of range or the row is gone.
     */
    public Channel getChat(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }
}
