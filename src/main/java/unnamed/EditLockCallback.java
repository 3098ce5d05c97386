/*
 * Menu listener for the lock-editing screen: a selected position goes straight to the activity's
 * onMenuOption, while errors and results use ActionListenerDefaults.
 */
package unnamed;

import tj.takom.salom.activities.lock.EditLockActivity;

public final class EditLockCallback implements ActionCallbacks.ActionListener {
    public final EditLockActivity activity;

    public EditLockCallback(EditLockActivity editLockActivity) {
        this.activity = editLockActivity;
    }

    @Override
    public void onError(int code, String message) {
        ActionListenerDefaults.onError(this, code, message);
    }

    @Override
    public final void onItemSelected(int position) {
        activity.onMenuOption(position);
    }

    @Override
    public void onResult(String value, boolean success) {
        ActionListenerDefaults.onResult(this, value, success);
    }
}
