package unnamed;

import tj.takom.salom.activities.LoginActivity;

/**
 * Hands the picked login mode position to the login screen.
 */
public final class OptionSelectListener implements ActionCallbacks.ActionListener {
    public final LoginActivity activity;

    public OptionSelectListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int position) {
        activity.handleModeSelected(position);
    }
}
