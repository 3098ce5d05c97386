// Stand-in for the messenger's back-end (not to be had here): the in-memory state of the stand-in server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Accounts, sessions, channels, files and calls kept in memory, with the per-account update stream
 * (system.updates with a sequence starting at 0) and the helpers that send frames to sessions.
 * Every handler runs while holding the server's lock.
 */
abstract class State {
    static final Gson G = new Gson();
    static final SecureRandom RND = new SecureRandom();
    /** The one system this server is; account ids are "<systemID>:<n>". */
    static final String SYSTEM = "1";

    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Issued tokens; only these are accepted. */
    final Map<String, Session> tokens = new HashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Call> calls = new HashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** codeId to {target, code, accountID or null}. */
    final Map<String, String[]> codes = new HashMap<>();
    /** The last code "sent by SMS" (or e-mail) to each phone number or address. */
    final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** referenceID (a validated code) to accountID. */
    final Map<String, String> refs = new HashMap<>();
    /** Free virtual numbers. */
    final List<JsonObject> freeDids = new ArrayList<>();
    /** Reports, statistics and exporter events the app sends. */
    final List<JsonObject> reports = new ArrayList<>();
    long counter;

    /** One registered user. */
    static final class Account {
        final String id;
        String phone, email, username, firstName, lastName, avatar, password, ngnFirst, ngnLast, ngnPassport;
        String greeting = "default";
        JsonObject presence = o("state", "OFF", "lastChange", System.currentTimeMillis());
        JsonObject autoDelete = o("days", 0, "enabled", false);
        JsonObject application;
        Long deleteAt;
        /** The balance in USD, raised by each approved payment. */
        double balance;
        final List<JsonObject> log = new ArrayList<>();
        final Map<String, JsonObject> contacts = new LinkedHashMap<>();
        final Map<String, JsonObject> privacy = new HashMap<>();
        final Map<String, JsonObject> greetings = new LinkedHashMap<>();
        final Map<String, JsonObject> documents = new LinkedHashMap<>();
        final List<String> dids = new ArrayList<>();
        final List<String> docFiles = new ArrayList<>();
        /** Blocked account ids and phone numbers (digits only). */
        final Set<String> blocked = new HashSet<>();

        Account(String id) {
            this.id = id;
        }
    }

    /** One signed-in device, with its socket while connected. */
    static final class Session {
        final String id = UUID.randomUUID().toString(), token = token(), accountId;
        String platform, appVersion, deviceName, ip, lang, pushToken;
        final double createdAt = System.currentTimeMillis();
        double lastActive = System.currentTimeMillis();
        boolean trusted;
        JsonObject geo;
        WebSocket conn;

        Session(String accountId) {
            this.accountId = accountId;
        }
    }

    /** A channel: d holds the fields shared by all members, own the per-member ones. */
    static final class Channel {
        final JsonObject d;
        final List<JsonObject> msgs = new ArrayList<>();
        final Map<String, JsonObject> own = new HashMap<>();
        /** Reactions {accountId, createdAt, messageId, reaction} by message id. */
        final Map<String, List<JsonObject>> reacts = new HashMap<>();

        Channel(JsonObject d) {
            this.d = d;
        }

        JsonObject rec() {
            return d.getAsJsonObject("recipients");
        }
    }

    /** A 1:1 call: its PublicCall, the caller's offer, its candidates held until the answer and the session of each endpoint. */
    static final class Call {
        final JsonObject c;
        final JsonObject offer;
        final JsonArray held = new JsonArray();
        final Map<String, Session> at = new HashMap<>();
        double connectedAt;

        Call(JsonObject c, JsonObject offer) {
            this.c = c;
            this.offer = offer;
        }
    }

    /** An error answer {id, description}. */
    static final class Err extends RuntimeException {
        final int code;

        Err(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    /** Builds a JsonObject from key/value pairs, leaving out null values. */
    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                r.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
            }
        }
        return r;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray r = new JsonArray();
        items.forEach(r::add);
        return r;
    }

    /** A string member, or null when absent or null. */
    static String s(JsonObject p, String k) {
        return p != null && p.has(k) && !p.get(k).isJsonNull() ? p.get(k).getAsString() : null;
    }

    static JsonObject obj(JsonObject p, String k) {
        return p != null && p.has(k) && p.get(k).isJsonObject() ? p.getAsJsonObject(k) : null;
    }

    static JsonArray list(JsonObject p, String k) {
        return p != null && p.has(k) && p.get(k).isJsonArray() ? p.getAsJsonArray(k) : new JsonArray();
    }

    static double now() {
        return System.currentTimeMillis() / 1000.0;
    }

    static String token() {
        byte[] b = new byte[24];
        RND.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    static String hash(String password, String salt) {
        try {
            return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256)).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new id that sorts after every earlier one (time, then a counter; 24 hex digits). */
    String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++counter);
    }

    /** Makes a 5-digit code for codeId, "sends" it to target and returns codeId. */
    String sendCode(String codeId, String target, String accountId) {
        String code = String.format("%05d", RND.nextInt(100000));
        codes.put(codeId, new String[]{target, code, accountId});
        sentCodes.put(target, code);
        System.out.println("stubserver: code for " + target + ": " + code);
        return codeId;
    }

    /** Checks a code against codeId and uses it up; returns its target. Leading zeros don't count: phone and e-mail changes send the code as a number. */
    String checkCode(String codeId, String code) {
        String[] c = codeId == null ? null : codes.get(codeId);
        if (c == null || code == null || !c[1].replaceFirst("^0+(?=.)", "").equals(code.replaceFirst("^0+(?=.)", ""))) {
            throw new Err(300044, "invalid code");
        }
        codes.remove(codeId);
        return c[0];
    }

    Account byPhone(String phone) {
        String d = digits(phone);
        for (Account a : accounts.values()) {
            if (!d.isEmpty() && (d.equals(digits(a.phone)) || a.dids.stream().anyMatch(n -> d.equals(digits(n))))) {
                return a;
            }
        }
        return null;
    }

    Account find(String type, String name) {
        for (Account a : accounts.values()) {
            if (name != null && ("EMAIL".equals(type) ? name.equalsIgnoreCase(a.email) : name.equalsIgnoreCase(a.username))) {
                return a;
            }
        }
        return "PHONE".equals(type) ? byPhone(name) : null;
    }

    /** A new session for a, with the device data of the request headers. */
    Session signIn(Account a, Map<String, String> h, String ip) {
        Session s = new Session(a.id);
        s.platform = h.getOrDefault("x-platform", "unknown");
        s.appVersion = h.getOrDefault("x-app-version", "");
        s.deviceName = h.getOrDefault("x-device-name", "");
        s.lang = h.get("x-app-language");
        s.ip = ip;
        tokens.put(s.token, s);
        return s;
    }

    /** A new account for a phone number; contacts holding that number are linked and told. */
    Account register(String phone) {
        Account a = new Account(SYSTEM + ":" + (accounts.size() + 1));
        a.phone = phone;
        accounts.put(a.id, a);
        for (Account other : accounts.values()) {
            List<String> ids = new ArrayList<>();
            JsonArray changed = new JsonArray();
            for (JsonObject c : other.contacts.values()) {
                if (link(c).toString().contains("\"" + a.id + "\"")) {
                    ids.add(s(c, "localID"));
                    changed.add(c);
                }
            }
            if (!ids.isEmpty()) {
                publish(other, "contact", changed, null);
                notify(other, "contact.joined.notification", o("status", "joined", "localIDs", ids, "accountID", a.id, "phone", phone), null);
            }
        }
        return a;
    }

    /** Fills phones[].accountIDs and emails[].accountIDs of a contact from the registered accounts. */
    JsonObject link(JsonObject c) {
        for (JsonElement e : list(c, "phones")) {
            Account a = byPhone(s(e.getAsJsonObject(), "number"));
            e.getAsJsonObject().add("accountIDs", G.toJsonTree(a == null ? new String[0] : new String[]{a.id}));
        }
        for (JsonElement e : list(c, "emails")) {
            Account a = find("EMAIL", s(e.getAsJsonObject(), "email"));
            e.getAsJsonObject().add("accountIDs", G.toJsonTree(a == null ? new String[0] : new String[]{a.id}));
        }
        return c;
    }

    List<Session> sessionsOf(String accountId) {
        List<Session> r = new ArrayList<>();
        for (Session s : tokens.values()) {
            if (s.accountId.equals(accountId)) {
                r.add(s);
            }
        }
        return r;
    }

    void send(Session s, JsonObject frame) {
        WebSocket c = s.conn;
        if (c != null && c.isOpen()) {
            deliver(c, frame.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Sends one frame on a connection. */
    abstract void deliver(WebSocket c, byte[] frame);

    /** Sends a notification with a fresh id to every connected session of an account but one. */
    void notify(Account a, String method, JsonObject params, Session except) {
        for (Session s : sessionsOf(a.id)) {
            if (s != except) {
                send(s, o("version", 1.0, "id", UUID.randomUUID().toString().toUpperCase(), "method", method, "params", params));
            }
        }
    }

    /**
     * Appends an update with the account's next sequence number and pushes it to its sessions but
     * except, which finds the update missing at its next one and fetches it by session.queue.difference.
     */
    void publish(Account a, String kind, JsonArray items, Session except) {
        JsonObject u = o("seq", a.log.size(), kind, items);
        a.log.add(u);
        notify(a, "system.updates", u, except);
    }

    void publish(String accountId, String kind, JsonElement item) {
        publish(accountId, kind, item, null);
    }

    void publish(String accountId, String kind, JsonElement item, Session except) {
        JsonArray items = new JsonArray();
        items.add(item);
        publish(accounts.get(accountId), kind, items, except);
    }

    JsonObject profile(Account a) {
        List<JsonObject> phones = new ArrayList<>();
        phones.add(o("number", a.phone, "type", "MAIN"));
        a.dids.forEach(n -> phones.add(o("number", n, "type", "NGN")));
        return o("accountID", a.id, "status", a.deleteAt == null ? "ACTIVE" : "INACTIVE", "username", a.username == null ? "" : a.username,
                "firstName", a.firstName, "lastName", a.lastName, "phones", phones,
                "emails", a.email == null ? new Object[0] : new Object[]{o("email", a.email, "type", "MAIN")},
                "auth", o("hasPassword", a.password != null, "status", a.password != null ? 1 : 0),
                "presence", a.presence, "avatar", a.avatar);
    }

    /** Accounts that see a's profile and presence: members of its channels and holders of it as a contact. */
    List<Account> related(Account a) {
        List<Account> r = new ArrayList<>();
        for (Account b : accounts.values()) {
            boolean shares = b != a && (b.contacts.values().stream().anyMatch(c -> c.toString().contains("\"" + a.id + "\""))
                    || channels.values().stream().anyMatch(c -> c.rec().has(a.id) && c.rec().has(b.id)));
            if (shares) {
                r.add(b);
            }
        }
        return r;
    }

    /** The channel as member acc sees it: its own read pointers, the others' latest, its own delivery settings. */
    JsonObject view(Channel c, String acc) {
        JsonObject v = c.d.deepCopy();
        v.addProperty("recipientsCount", c.rec().size());
        String read = null, delivered = null;
        for (Map.Entry<String, JsonElement> e : c.rec().entrySet()) {
            JsonObject r = e.getValue().getAsJsonObject();
            if (e.getKey().equals(acc)) {
                if (r.has("lastReadMsgId")) {
                    v.add("myLastReadMsgID", r.get("lastReadMsgId"));
                }
                if (r.has("lastDeliveredMsgId")) {
                    v.add("myLastDeliveredMsgID", r.get("lastDeliveredMsgId"));
                }
            } else {
                read = max(read, s(r, "lastReadMsgId"));
                delivered = max(delivered, s(r, "lastDeliveredMsgId"));
            }
        }
        if (read != null) {
            v.addProperty("lastReadMsgID", read);
        }
        if (delivered != null) {
            v.addProperty("lastDeliveredMsgID", delivered);
        }
        c.own.getOrDefault(acc, new JsonObject()).entrySet().forEach(e -> v.add(e.getKey(), e.getValue()));
        return v;
    }

    static String max(String a, String b) {
        return a == null || (b != null && b.compareTo(a) > 0) ? b : a;
    }

    /** Pushes the channel to each member (and to former members listed in extra). */
    void publishChannel(Channel c, Iterable<String> extra) {
        List<String> to = new ArrayList<>(c.rec().keySet());
        extra.forEach(x -> {
            if (!to.contains(x)) {
                to.add(x);
            }
        });
        to.forEach(acc -> publish(acc, "channel", view(c, acc)));
    }

    /**
     * Stores a message in the channel and pushes it to every member but the session from that sent
     * it (null for none), as that session has the message from its answer.
     */
    JsonObject post(Channel c, String author, int type, JsonObject m, Session from) {
        String id = newId();
        m.addProperty("id", id);
        m.addProperty("channelId", s(c.d, "id"));
        m.addProperty("author", author);
        m.addProperty("type", type);
        // Messages carry their times in milliseconds, as the app keeps them.
        m.addProperty("createdAt", System.currentTimeMillis());
        m.addProperty("state", 0);
        c.msgs.add(m);
        c.d.addProperty("lastMessageId", id);
        c.rec().keySet().forEach(acc -> publish(acc, "message", m, from));
        return m;
    }
}
