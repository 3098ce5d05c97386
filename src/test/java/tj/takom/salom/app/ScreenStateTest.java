package tj.takom.salom.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import tj.takom.salom.protocol.WebSocketClient;

/** With the screen off, the socket closes after 30 s without traffic (with it on, only in the background after 5 min). */
public class ScreenStateTest extends AppServiceTest {

    @Test
    public void screenOffClosesTheIdleSocket() throws Exception {
        signInBoth();
        assertTrue(AppController.interactive);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        fromBob("good night");
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        waitUntil("the socket closed", () -> !WebSocketClient.connected);
    }
}
