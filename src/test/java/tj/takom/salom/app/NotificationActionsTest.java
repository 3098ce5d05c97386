package tj.takom.salom.app;

import static org.junit.Assert.assertNotEquals;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Map;

import unnamed.ChatManager;

/** The actions of a message notification: mark as read reaches the server, a reply reaches the sender. */
public class NotificationActionsTest extends AppServiceTest {

    @Test
    public void markAsReadAndReplyFromTheNotification() throws Exception {
        signInBoth();
        toBackground();
        String cid = fromBob("lunch?");
        Notification n = notification();
        String mid = messages(cid).get(0).getAsJsonObject().get("id").getAsString();
        assertNotEquals(3, readState(cid, mid));

        NotificationCompat.getAction(n, 1).getActionIntent().send();
        waitUntil("read on the server", () -> readState(cid, mid) == 3);

        NotificationCompat.Action reply = NotificationCompat.getAction(n, 0);
        Bundle text = new Bundle();
        text.putCharSequence("EXTRA_REPLY_TEXT", "yes, at one");
        Intent typed = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        reply.getActionIntent().send(app, 0, typed);
        waitUntil("Bob gets the reply", () -> {
            JsonArray m = messages(cid);
            return "yes, at one".equals(m.get(m.size() - 1).getAsJsonObject().get("body").getAsString());
        });
    }

    private JsonArray messages(String cid) {
        try {
            return b.call("message.get", Map.of("channelId", cid)).getAsJsonArray("messages");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** How far A got with Bob's message as the server tells Bob: 2 delivered, 3 read, 0 when A has not got it. */
    private int readState(String cid, String mid) {
        try {
            JsonObject ids = b.call("message.get.status", Map.of("channelId", cid, "id", mid)).getAsJsonObject("accountIds");
            return ids.has(ChatManager.getAccountId()) ? ids.get(ChatManager.getAccountId()).getAsInt() : 0;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
