/*
 * Routes dialog action events for a chat screen. A selected option goes to the activity together
 * with the stored chat id and room. Item clicks and text submissions go to CallEventHelper with
 * this listener.
 */
package unnamed;

import tj.takom.salom.activities.chat.ChatActivity;

public final class ChatCallback implements ActionCallbacks.ActionListener {

	public final ChatActivity activity;

	public final String chatId;

	public final ChatRoom room;

	public ChatCallback(final ChatActivity activity, final String chatId, final ChatRoom room){
		this.activity = activity;
		this.chatId = chatId;
		this.room = room;
	}

	@Override
	public void onItemClicked(int position, String value) {
		CallEventHelper.onItemClicked(this, position, value);
	}

	@Override
	public final void onItemSelected(final int choice) {
		// Passes the choice along with the chat id and room captured at construction.
		this.activity.onCallOptionChosen(chatId, room, choice);
	}

	@Override
	public void onTextSubmitted(String text, boolean checked) {
		CallEventHelper.onTextSubmitted(this, text, checked);
	}
}
