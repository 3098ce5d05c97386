package tj.takom.salom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubserver.StubServer;
import tj.takom.salom.activities.LoginActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketProtocol;
import unnamed.AccountStore;

/**
 * Base of the job tests: the app runs in Robolectric and talks to the stand-in server, started on
 * loopback for each test class, through the app's own server settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** Points the app's server settings at the stand-in, as a user's settings would. */
    @Before
    public void pointAppAtServer() {
        AppController app = AppController.getInstance();
        app.putStringPref("pref_api_url1", server.apiUrl());
        app.putStringPref("pref_ws_url1", server.wsUrl());
        app.putStringPref("pref_files_url1", server.filesUrl());
        app.putStringPref("pref_wallpaper_url", server.wallpaperUrl());
        AccountStore.getInstance().loadSettings();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + state());
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * For a timeout's message: the app's socket state, its requests still unanswered (acks, which get no answer, count
     * until their timeout) and what a showing dialog says.
     */
    static String state() {
        Dialog d = ShadowDialog.getLatestDialog();
        String dialog = d != null && d.isShowing() ? ", dialog: " + findAll(d.getWindow().getDecorView(), TextView.class).stream()
                .map(v -> v.getText().toString()).collect(Collectors.joining(" | ")) : "";
        return " (socket connected: " + tj.takom.salom.protocol.WebSocketClient.connected
                + ", unanswered: " + WebSocketProtocol.requests.size() + dialog + ")";
    }

    /**
     * Waits for an activity of that class to be started from from and returns its intent. The started list is shared by
     * all activities; the intents before it are taken off too.
     */
    public static Intent started(Activity from, Class<?> type) {
        Intent[] next = new Intent[1];
        waitUntil(type.getSimpleName() + " started", () -> {
            for (Intent i; next[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                next[0] = i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Every view of a class under root, in layout order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Presses a button of the dialog shown last. */
    public static void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        ((AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens LoginActivity and sends the number as a user does; returns it on the code pane. */
    public static LoginActivity openCodePane(String nationalNumber, String fullNumber) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.phoneInput.setText(nationalNumber);
        shadowOf(login).clickMenuItem(101);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the SMS code", () -> server.lastCode(fullNumber) != null);
        waitUntil("the code pane", () -> login.codeInput.isShown());
        return login;
    }

    /**
     * Signs in with a phone number and the code the server "sent by SMS", through LoginActivity
     * as a user does; returns the intent LoginActivity started when it finished.
     */
    public static Intent signInByCode(String nationalNumber, String fullNumber) {
        LoginActivity login = openCodePane(nationalNumber, fullNumber);
        login.codeInput.setText(server.lastCode(fullNumber));
        shadowOf(login).clickMenuItem(101);
        waitUntil("sign-in", login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Whether a dialog is showing with this text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findAll(dialog.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(v -> text.contentEquals(v.getText()));
    }

    /**
     * A second user of the stand-in server: signs in by code over its HTTP API and speaks its WebSocket protocol (JSON
     * envelopes in binary frames), keeping every notification it gets.
     */
    public static class Client extends WebSocketClient {
        private static final Gson GSON = new Gson();
        public final String accountId;
        private final List<JsonObject> notes = new CopyOnWriteArrayList<>();
        private final Map<String, JsonObject> replies = new ConcurrentHashMap<>();

        public Client(String phone) throws Exception {
            this(signIn(phone));
        }

        private Client(JsonObject session) throws InterruptedException {
            super(URI.create(server.wsUrl()), Map.of("Authorization", "Bearer " + session.get("token").getAsString()));
            accountId = session.get("accountID").getAsString();
            connectBlocking();
        }

        /** Signs phone in by the code the server sent it; returns the session (token and accountID). */
        private static JsonObject signIn(String phone) throws Exception {
            String codeId = http("endpoint.send.code", Map.of("phoneNumber", phone)).get("codeId").getAsString();
            return http("endpoint.validate.code", Map.of("codeId", codeId, "code", server.lastCode(phone)));
        }

        private static JsonObject http(String method, Map<String, String> params) throws Exception {
            String body = GSON.toJson(Map.of("id", 1, "method", method, "params", params));
            return JsonParser.parseString(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.apiUrl()))
                    .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject().getAsJsonObject("result");
        }

        /** Sends one method over the socket and waits (running the app's main looper) for its whole answer. */
        protected JsonObject answer(String method, Object params) {
            String id = UUID.randomUUID().toString();
            send(GSON.toJson(Map.of("version", 1.0, "id", id, "method", method, "params", params)).getBytes(StandardCharsets.UTF_8));
            waitUntil("the answer to " + method, () -> replies.containsKey(id));
            return replies.remove(id);
        }

        /** Sends one method over the socket and returns its answer's result (null for an error). */
        public JsonObject call(String method, Map<String, ?> params) throws InterruptedException {
            return answer(method, params).getAsJsonObject("result");
        }

        /** Waits for the next notification of that method whose params hold that text, and returns its params. */
        public JsonObject await(String method, String text) {
            Predicate<JsonObject> p = n -> method.equals(n.get("method").getAsString()) && n.get("params").toString().contains(text);
            waitUntil(method + " " + text, () -> notes.stream().anyMatch(p));
            JsonObject n = notes.stream().filter(p).findFirst().get();
            notes.remove(n);
            return n.getAsJsonObject("params");
        }

        @Override
        public void onMessage(String text) {
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            if (m.has("result") || m.has("error")) {
                replies.put(m.get("id").getAsString(), m);
            } else {
                notes.add(m);
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            onMessage(StandardCharsets.UTF_8.decode(bytes).toString());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
        }
    }
}
