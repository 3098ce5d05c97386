/*
 * Shows a notification menu for a channel and sends the chosen setting to the server. showMuteMenu
 * offers three snooze lengths and an enable or disable entry; the picked index goes through
 * applyMute into applyMuteOption, which maps it to a delivery level and snooze time.
 * sendChannelUpdate then sends a channel update request over the web socket with a 10 second
 * timeout while a progress dialog shows. The response is moved to the UI thread, where the dialog
 * is dismissed and a channel update result stores the chat's mute state locally, while any other
 * response shows a retry error.
 */
package unnamed;

import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.protocol.WebSocketClient;

public class ChannelNotificationMenu {

    public final BaseActivity activity;

    public ChannelNotificationMenu(BaseActivity a) {
        this.activity = a;
    }

    public static ChannelNotificationMenu create(BaseActivity a) {
        return new ChannelNotificationMenu(a);
    }

    private void onUpdateResponse(WSObjects.WSObject result, String chatId, int deliveryLevel, Integer snoozeTtl) {
        activity.progressDialog.dismiss();
        if (result instanceof ChannelMethods.Request.ChannelUpdate.Result) {
            // The local mute state is stored only after the server accepts the update, using the
            // same values that were sent.
            ChatManager.getInstance().setChatMute(chatId, deliveryLevel, snoozeTtl);
        } else {
            ViewUtils.showAlertDialog(activity, null, activity.getString(R.string.request_error_repeat), false);
        }
    }

    private void postUpdateResponse(String chatId, int deliveryLevel, Integer snoozeTtl, WSObjects.WSObject result) {
        // runOnUiThread moves the handling onto the UI thread, since it dismisses one dialog and
        // may show another.
        activity.runOnUiThread(() -> onUpdateResponse(result, chatId, deliveryLevel, snoozeTtl));
    }

    private void applyMuteOption(Channel channel, int mode) {
        int dn;
        Integer snoozeTtl = null;
        // The index follows menu order: 0 is one hour (3600 s), 1 twelve hours (43200 s), 2 one
        // day (86400 s), 3 the enable or disable entry. Picking twelve hours gives dn 3 and
        // snoozeTtl 43200; index 3 gives dn 1 if notifications are on, else 0, with no snooze; any
        // other index gives 0.
        switch (mode) {
            case 3:
                dn = channel.isNotificationsEnabled() ? 1 : 0;
                break;
            case 2:
                dn = 3;
                snoozeTtl = 60 * 60 * 24;
                break;
            case 1:
                dn = 3;
                snoozeTtl = 60 * 60 * 12;
                break;
            case 0:
                dn = 3;
                snoozeTtl = 60 * 60;
                break;
            default:
                dn = 0;
                break;
        }


        sendChannelUpdate(dn, snoozeTtl, channel.getChannelId(), channel.getChatId());
    }

    public final void sendChannelUpdate(int deliveryLevel, Integer snoozeTtl, String channelId, String chatId) {
        // Without a server connection the method returns before showing the progress dialog.
        if (!ViewUtils.checkServerConnectionOrShowDialog(activity)) {
            return;
        }
        activity.progressDialog.show();
        ChannelMethods.Request.ChannelUpdate r = new ChannelMethods.Request.ChannelUpdate(channelId);
        r.deliveryOption = deliveryLevel;
        // A null snooze stays null rather than becoming 0; other values are sent as seconds in a
        // double.
        r.snoozeTtl = snoozeTtl != null ? (double) snoozeTtl : null;

        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, r, 10000L,
                response -> postUpdateResponse(chatId, deliveryLevel, snoozeTtl, response));
    }

    public void showMuteMenu(Channel channel) {
        ArrayList<AccountOption> avoidOptions = new ArrayList<>();
        avoidOptions.add(new AccountOption(activity.getString(R.string.mute1hour)));
        avoidOptions.add(new AccountOption(activity.getString(R.string.mute12hour)));
        avoidOptions.add(new AccountOption(activity.getString(R.string.mute1day)));
        // The fourth label depends on the current state, but it is index 3 either way.
        if (channel.isNotificationsEnabled()) {
            avoidOptions.add(new AccountOption(activity.getString(R.string.disable)));
        } else {
            avoidOptions.add(new AccountOption(activity.getString(R.string.enable)));
        }
        AccountPickerDialog d = new AccountPickerDialog(activity, activity.getString(R.string.notifications), avoidOptions);
        d.show(value -> applyMute(channel, value));
    }

    public void applyMute(Channel channel, int mode) {
        applyMuteOption(channel, mode);
    }
}
