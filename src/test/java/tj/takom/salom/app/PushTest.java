package tj.takom.salom.app;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketService;
import unnamed.AccountStore;

/** Push messages: a new token reaches the server, pushed settings are applied, a wake-up reopens the socket. */
public class PushTest extends AppServiceTest {

    @Test
    public void newTokenSettingsAndWakeUp() throws Exception {
        signInBoth();
        Robolectric.buildService(AppFcmMessagingService.class).create().get().onNewToken("token-2");
        waitUntil("the new token on the server", () -> "token-2".equals(server.pushToken("+12025550123")));

        JsonObject settings = b.call("account.get.settings", Map.of());
        settings.getAsJsonObject("network").add("generalReconnect", JsonParser.parseString("[2, 3]"));
        push("account.settings.notification", settings);
        waitUntil("the pushed settings", () -> AccountStore.generalReconnectMinMs == 2000 && AccountStore.generalReconnectMaxMs == 3000);

        WebSocketService.stopService(app, true);
        waitUntil("the socket closed", () -> !WebSocketClient.connected);
        push("wakeup", new JsonObject());
        waitUntil("the socket open again", () -> WebSocketClient.connected);
    }

    /** Delivers a data message holding one protocol notification, as the push service does. */
    private void push(String method, JsonObject params) {
        JsonObject m = new JsonObject();
        m.addProperty("method", method);
        m.add("params", params);
        Robolectric.buildService(AppFcmMessagingService.class, new Intent().putExtra("data", m.toString())).create().startCommand(0, 1);
    }
}
