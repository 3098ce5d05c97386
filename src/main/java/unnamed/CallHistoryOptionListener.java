package unnamed;

import tj.takom.salom.activities.CallHistoryActivity;

/**
 * Deletes the call the row menu was opened for; the menu's only option is delete.
 */
public final class CallHistoryOptionListener implements ActionCallbacks.ActionListener {
    public final CallHistoryActivity activity;
    public final ChatMessage message;

    public CallHistoryOptionListener(CallHistoryActivity activity, ChatMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onItemSelected(int position) {
        activity.deleteCall(message, position);
    }
}
