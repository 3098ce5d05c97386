package tj.takom.salom.voip;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import tj.takom.salom.ServerTest;

/** The other account of a call: a second user whose requests fail the test on an error answer. */
final class Peer extends ServerTest.Client {
    static final Gson G = new Gson();

    private Peer(String phone) throws Exception {
        super(phone);
    }

    /** Registers the number with its SMS code and connects a session of the new account. */
    static Peer signUp(String phone) throws Exception {
        Peer p = new Peer(phone);
        p.await("system.websocketReady");
        return p;
    }

    /** A JSON object of key, value pairs. */
    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** Sends a request and waits for its result. */
    JsonObject request(String method, JsonObject params) {
        JsonObject r = answer(method, params);
        if (r.has("error")) {
            throw new AssertionError(method + ": " + r.get("error"));
        }
        return r.getAsJsonObject("result");
    }

    /** Waits for the next notification of that method and returns its params. */
    JsonObject await(String method) {
        return await(method, "");
    }
}
