package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ProtocolMethods;
import tj.takom.salom.R;
import tj.takom.salom.activities.settings.EditStatusActivity;
import tj.takom.salom.protocol.WebSocketClient;

/**
 * Presence states of an account: their badge icons and names, and the picker that sets the own
 * state (account.set.presence) or opens the custom status editor.
 */
public class AvatarHelper {

    /** The states the picker offers, in its order. */
    public static final String[] STATES = {AccountMethods.OnlineState.ONLINE, AccountMethods.OnlineState.IDLE,
            AccountMethods.OnlineState.DND, AccountMethods.OnlineState.INVISIBLE};

    public final BaseActivity activity;

    public AvatarHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public static AvatarHelper with(BaseActivity activity) {
        return new AvatarHelper(activity);
    }

    /**
     * Badge icon of a presence state; invisible, offline and unknown states share one icon.
     */
    public static int getStatusIcon(String state) {
        if (AccountMethods.OnlineState.ONLINE.equals(state)) return R.drawable.status_online;
        if (AccountMethods.OnlineState.IDLE.equals(state)) return R.drawable.status_idle;
        if (AccountMethods.OnlineState.DND.equals(state)) return R.drawable.status_dnd;
        return R.drawable.ic_invisible;
    }

    /**
     * Name of a presence state; unknown states read as offline.
     */
    public static String getStatusLabel(Context context, String state) {
        if (AccountMethods.OnlineState.ONLINE.equals(state)) return context.getString(R.string.online);
        if (AccountMethods.OnlineState.IDLE.equals(state)) return context.getString(R.string.status_idle);
        if (AccountMethods.OnlineState.DND.equals(state)) return context.getString(R.string.status_dnd);
        if (AccountMethods.OnlineState.INVISIBLE.equals(state)) return context.getString(R.string.status_invisible);
        return context.getString(R.string.status_offline);
    }

    /**
     * Offers the presence states, the current one marked, and the custom status editor last.
     */
    public void openStatusEditor(AccountProfile user) {
        ArrayList<AccountOption> options = new ArrayList<>();
        for (String state : STATES) {
            AccountOption option = new AccountOption(getStatusLabel(activity, state), getStatusIcon(state));
            option.selected = user != null && state.equals(user.getStatus());
            options.add(option);
        }
        options.add(new AccountOption(activity.getString(R.string.set_custom_status), R.drawable.ic_emoji));
        new AccountPickerDialog(activity, activity.getString(R.string.set_status), options).show(which -> {
            if (which < STATES.length) {
                setState(STATES[which]);
            } else {
                activity.startActivity(new Intent(activity, EditStatusActivity.class));
            }
        });
    }

    /**
     * Sends the new state and stores it once the server accepts it.
     */
    public void setState(String state) {
        if (!ViewUtils.checkServerConnectionOrShowDialog(activity)) return;
        activity.progressDialog.show();
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSetPresence,
                new AccountMethods.Request.SetPresence(state, null, null, null), 15000L, result -> activity.runOnUiThread(() -> {
                    activity.progressDialog.dismiss();
                    if (result instanceof AccountMethods.Request.SetPresence.Result) {
                        AccountStore.getInstance().updateAccountStateAsync(state);
                    } else {
                        ViewUtils.showAlertDialog(activity, null, activity.getString(R.string.request_error_repeat), false);
                    }
                }));
    }
}
