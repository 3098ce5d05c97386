package unnamed;

import tj.takom.salom.activities.ContactDetailsActivity;

/**
 * Hands the call-history entry and the picked position to the contact screen.
 */
public final class DeleteHistoryListener implements ActionCallbacks.ActionListener {
    public final ContactDetailsActivity activity;
    public final ChatMessage message;

    public DeleteHistoryListener(ContactDetailsActivity activity, ChatMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onItemSelected(int position) {
        activity.onEditMessageRequested(message, position);
    }
}
