package tj.takom.salom.voip;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import stubserver.StubServer;
import tj.takom.salom.ServerTest;

/**
 * The other account of a call: signs up over the server's JSON-RPC and speaks its WebSocket
 * protocol (JSON envelopes in binary frames), keeping every notification it gets.
 */
final class Peer extends WebSocketClient {
    static final Gson G = new Gson();
    final String accountId;
    final List<JsonObject> notes = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> replies = new ConcurrentHashMap<>();

    private Peer(String ws, String token, String accountId) {
        super(URI.create(ws), Map.of("Authorization", "Bearer " + token));
        this.accountId = accountId;
    }

    /** Registers the number with its SMS code and connects a session of the new account. */
    static Peer signUp(StubServer server, String phone) throws Exception {
        String codeId = rpc(server, "endpoint.send.code", json("phoneNumber", phone)).get("codeId").getAsString();
        JsonObject r = rpc(server, "endpoint.validate.code", json("codeId", codeId, "code", server.lastCode(phone)));
        Peer p = new Peer(server.wsUrl(), r.get("token").getAsString(), r.get("accountID").getAsString());
        p.connectBlocking();
        p.await("system.websocketReady");
        return p;
    }

    private static JsonObject rpc(StubServer server, String method, JsonObject params) throws Exception {
        String body = G.toJson(json("id", 1, "method", method, "params", params));
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.apiUrl()))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        return JsonParser.parseString(r.body()).getAsJsonObject().getAsJsonObject("result");
    }

    /** A JSON object of key, value pairs. */
    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** Sends a request and waits (running the app's main looper) for its result. */
    JsonObject request(String method, JsonObject params) {
        String id = UUID.randomUUID().toString();
        send(G.toJson(json("version", 1.0, "id", id, "method", method, "params", params)).getBytes(StandardCharsets.UTF_8));
        ServerTest.waitUntil("the answer to " + method, () -> replies.containsKey(id));
        JsonObject r = replies.remove(id);
        if (r.has("error")) {
            throw new AssertionError(method + ": " + r.get("error"));
        }
        return r.getAsJsonObject("result");
    }

    /** Waits for the next notification of that method and returns its params. */
    JsonObject await(String method) {
        return await(method, "");
    }

    /** Waits for the next notification of that method whose params hold that text. */
    JsonObject await(String method, String text) {
        Predicate<JsonObject> p = n -> method.equals(n.get("method").getAsString()) && n.get("params").toString().contains(text);
        ServerTest.waitUntil(method + " " + text, () -> notes.stream().anyMatch(p));
        JsonObject n = notes.stream().filter(p).findFirst().get();
        notes.remove(n);
        return n.getAsJsonObject("params");
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        onMessage(StandardCharsets.UTF_8.decode(bytes).toString());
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
    public void onOpen(ServerHandshake h) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }
}
