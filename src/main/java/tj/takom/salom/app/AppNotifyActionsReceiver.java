/*
 * Handles a notification action for one chat channel. It sends any non-blank inline reply to that
 * channel and then marks messages up to EXTRA_MAX_TS as seen. Broadcasts with no channel id, or
 * with an explicit timestamp of 0, are dropped before either step.
 */
package tj.takom.salom.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.RemoteInput;

import unnamed.ChatManager;

public class AppNotifyActionsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        android.util.Log.d("AppWearReplyReceiver", "onReceive: " + intent.getStringExtra("EXTRA_ACTION"));

        String channelId = intent.getStringExtra("EXTRA_LOCAL_CHANNEL_ID");
        // A missing extra defaults to the current time, so only an explicit 0 reaches the discard
        // branch.
        long maxTS = intent.getLongExtra("EXTRA_MAX_TS", System.currentTimeMillis());

        if (TextUtils.isEmpty(channelId) || maxTS == 0) return; //discard


        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            CharSequence replyText = remoteInput.getCharSequence("EXTRA_REPLY_TEXT");
            // Whitespace-only replies are not sent; otherwise the untrimmed text is sent.
            if (replyText != null && replyText.toString().trim().length() > 0) {
                ChatManager.getInstance().sendTextMessage(replyText.toString(), channelId, null, null);
            }
        }

        // Runs whether or not a reply was sent, so a reply action also marks the channel as seen.
        ChatManager.getInstance().updateMessageStatusSeenAsync(channelId, maxTS);

    }
}
