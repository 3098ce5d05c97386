/*
 * Action-menu listener for a chat's recipients list. A chosen position, together with the list,
 * chat id, title and item captured at construction, goes to the adapter's performRecipientAction.
 * Error and result callbacks fall through to ActionListenerDefaults.
 */
package unnamed;

import java.util.ArrayList;

import tj.takom.salom.activities.chat.ChatDetailsActivity;

public final class ChatDetailsCallback2 implements ActionCallbacks.ActionListener {
    public final ChatDetailsActivity.RecipientsAdapter owner;
    public final ArrayList items;
    public final String chatId;
    public final String chatTitle;
    public final ChatItem chatItem;

    public ChatDetailsCallback2(ChatDetailsActivity.RecipientsAdapter adapter, ArrayList items, String chatId, String chatTitle, ChatItem chatItem) {
        this.owner = adapter;
        this.items = items;
        this.chatId = chatId;
        this.chatTitle = chatTitle;
        this.chatItem = chatItem;
    }

    @Override
    public void onError(int code, String message) {
        ActionListenerDefaults.onError(this, code, message);
    }

    @Override
    public final void onItemSelected(int position) {
        // The position is passed on unchecked; the adapter resolves it against the captured list.
        owner.performRecipientAction(items, chatId, chatTitle, chatItem, position);
    }

    @Override
    public void onResult(String value, boolean success) {
        ActionListenerDefaults.onResult(this, value, success);
    }
}
