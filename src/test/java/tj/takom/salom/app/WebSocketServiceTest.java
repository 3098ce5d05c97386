package tj.takom.salom.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketService;
import unnamed.ChatManager;
import unnamed.ChatMessage;
import unnamed.ReactionManager;

/** The socket service: kept after sign-in, closed by stopService for good, reopened on a network change with the missed updates. */
public class WebSocketServiceTest extends AppServiceTest {

    @Test
    public void stopServiceClosesAndNetworkChangeReconnectsWithMissedUpdates() throws Exception {
        signInBoth();
        assertEquals(WebSocketService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        String cid = fromBob("hi");

        WebSocketService.stopService(app, true);
        waitUntil("the socket closed", () -> !WebSocketClient.connected);
        assertEquals(WebSocketService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        b.call("message.new", Map.of("channelId", cid, "type", 1, "body", "while you were away"));
        // past any reconnect delay (fake clock for posts, real time for the client's timer)
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(5500);
        ShadowLooper.idleMainLooper();
        assertFalse("no reconnect after stopService", WebSocketClient.connected);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the missed message", () -> has(cid, "while you were away"));
    }

    /** Reactions made while the socket is down all reach the server once it is back, though acks sent before still await their timeout. */
    @Test
    public void reactionsMadeOfflineAllReachTheServerOnReconnect() throws Exception {
        signInBoth();
        String cid = fromBob("1");
        for (int i = 2; i <= 5; i++) {
            b.call("message.new", Map.of("channelId", cid, "type", 1, "body", String.valueOf(i)));
        }
        waitUntil("Bob's messages", () -> has(cid, "5"));

        WebSocketService.stopService(app, true);
        waitUntil("the socket closed", () -> !WebSocketClient.connected);
        List<ChatMessage> messages = ChatManager.getInstance().getChannelById(cid).getLinkedMessages().where().isNotNull("messageId").findAll();
        for (ChatMessage m : messages) {
            ReactionManager.get(home).sendReaction(cid, m, "\uD83D\uDC4D");
        }

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("every reaction on the server", () -> {
            int reacted = 0;
            try {
                for (JsonElement m : b.call("message.get", Map.of("channelId", cid)).getAsJsonArray("messages")) {
                    reacted += m.getAsJsonObject().has("reacted") ? 1 : 0;
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return reacted == messages.size();
        });
    }
}
