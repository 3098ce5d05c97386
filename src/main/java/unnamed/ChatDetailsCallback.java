/*
 * Routes dialog actions for the chat details editor. A selected option goes to the activity's
 * avatar handler, and clicks and text submissions go to CallEventHelper.
 */
package unnamed;

import tj.takom.salom.activities.chat.EditChatDetailsActivity;

public final class ChatDetailsCallback implements ActionCallbacks.ActionListener {

	public final EditChatDetailsActivity activity;

	public ChatDetailsCallback(final EditChatDetailsActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClicked(int position, String value) {
		CallEventHelper.onItemClicked(this, position, value);
	}

	@Override
	public final void onItemSelected(final int choice) {
		this.activity.onAvatarOptionSelected(choice);
	}

	@Override
	public void onTextSubmitted(String text, boolean checked) {
		CallEventHelper.onTextSubmitted(this, text, checked);
	}
}
