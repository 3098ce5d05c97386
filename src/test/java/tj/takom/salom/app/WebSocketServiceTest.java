package tj.takom.salom.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketService;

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
}
