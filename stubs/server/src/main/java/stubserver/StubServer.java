// Stand-in for the messenger's back-end (not to be had here): HTTP sign-in, files, virtual numbers and web top-up pages, and the WebSocket.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The stand-in server, all state in memory. HTTP (JDK server) on one port: JSON-RPC sign-in at
 * /v1/api/, the virtual-number forms at /v1/api/{name}, files at /v1/cdn/file/, the web top-up pages
 * at /pay, the wallpaper library at /uc. The WebSocket (binary frames of UTF-8 JSON, Bearer token) on a second port at /v1/wss.
 * Start with {@link #start(int)} in a test, or run main with [port] [host] (loopback by default).
 */
public final class StubServer extends Rpc {
    private final String host;
    private final HttpServer http;
    private final Ws ws;

    private StubServer(String host, int port) throws IOException, InterruptedException {
        this.host = host;
        for (int i = 1; i <= 10; i++) {
            freeDids.add(o("id", i, "number", String.format("+99241100%04d", i), "class", 1, "currency", "USD", "setup_cost", 0.0, "monthly_cost", 1.0));
        }
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::http);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ws = new Ws(new InetSocketAddress(host, port == 0 ? 0 : port + 1));
        ws.start();
        ws.started.await();
    }

    /** Starts a server on host:port (HTTP) and host:port+1 (WebSocket); port 0 picks free ports. */
    public static StubServer start(String host, int port) throws IOException, InterruptedException {
        return new StubServer(host, port);
    }

    /** Starts a server on the loopback address. */
    public static StubServer start(int port) throws IOException, InterruptedException {
        return start("127.0.0.1", port);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 1 ? args[1] : "127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("pref_api_url1=" + s.apiUrl() + "\npref_ws_url1=" + s.wsUrl() + "\npref_files_url1=" + s.filesUrl() + "\npref_wallpaper_url=" + s.wallpaperUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int wsPort() {
        return ws.getPort();
    }

    /** The value for pref_api_url1. */
    public String apiUrl() {
        return "http://" + host + ":" + port() + "/v1/api/";
    }

    /** The value for pref_ws_url1. */
    public String wsUrl() {
        return "ws://" + host + ":" + wsPort() + "/v1/wss";
    }

    /** The value for pref_files_url1. */
    public String filesUrl() {
        return "http://" + host + ":" + port() + "/v1/cdn/file/";
    }

    /** The value for pref_wallpaper_url. */
    public String wallpaperUrl() {
        return "http://" + host + ":" + port() + "/";
    }

    /** The last code "sent by SMS" to a phone number (or by mail to an address), or null. */
    public String lastCode(String phoneOrEmail) {
        return sentCodes.get(phoneOrEmail);
    }

    /** The params of the reports (call ratings, statistics, system reports) sent with this method, oldest first. */
    public synchronized List<JsonObject> reports(String method) {
        return reports.stream().filter(r -> method.equals(r.get("method").getAsString())).map(r -> r.getAsJsonObject("params")).collect(Collectors.toList());
    }

    /** The push token a session of the phone's account registered, or null. */
    public synchronized String pushToken(String phone) {
        Account a = byPhone(phone);
        return a == null ? null : sessionsOf(a.id).stream().map(x -> x.pushToken).filter(t -> t != null).findFirst().orElse(null);
    }

    /** The documents the phone's account submitted (with the "fields" it confirmed, if any), oldest first. */
    public synchronized List<JsonObject> documents(String phone) {
        return List.copyOf(byPhone(phone).documents.values());
    }

    public void stop() throws InterruptedException {
        timer.shutdownNow();
        ws.stop(1000);
        http.stop(0);
    }

    @Override
    JsonObject settings() {
        return o("id", 1, "app", o("autoDelete", o("defaultPeriod", 30, "enabled", true, "periods", new int[]{30, 90, 180, 365}),
                        "networkStats", o("callStats", o("debugFrequencyS", 5.0, "frequencyS", 30.0)),
                        "voicemail", o("greeting", o("length", o("min", 3.0, "max", 60.0)))),
                "network", o("apiURL", apiUrl(), "appWebsiteURL", "http://" + host + ":" + port() + "/", "baseURL", "http://" + host + ":" + port() + "/",
                        "bugReportEmail", "support@" + host, "contentServerURL", filesUrl(), "generalReconnect", new float[]{1, 5},
                        "httpRequestURL", apiUrl(), "inCallReconnect", new float[]{0.5f, 2}, "loggingURL", apiUrl(),
                        "privacyPolicyURL", "http://" + host + ":" + port() + "/privacy", "socketURL", wsUrl(), "supportAccountID", SYSTEM + ":0"),
                "voip", o("id", 1, "activeResetSrtpParams", false, "bundlePolicy", 0, "candidateNetworkPolicy", 0, "continualGatheringPolicy", 0,
                        "disableIPV6", false, "disableIPV6OnWiFi", false, "disableLinkLocalNetworks", false, "iceBackupCandidatePairPingInterval", 0,
                        "iceCandidatePoolSize", 0, "iceConnectionReceivingTimeout", 0, "iceServers", new Object[0], "iceTransportPolicy", 0,
                        "maxIPv6Networks", 5, "rtcpAudioReportIntervalMs", 5000, "rtcpMuxPolicy", 0, "rtcpVideoReportIntervalMs", 1000, "sdpSemantics", 1,
                        "shouldPresumeWritableWhenFullyRelayed", false, "shouldPruneTurnPorts", false,
                        "shouldSurfaceIceCandidatesOnIceTransportTypeChanged", false, "tcpCandidatePolicy", 0));
    }

    /**
     * Java-WebSocket's selector, once it has written a connection's queue, sets the connection back to reading only; a
     * frame queued from another thread in that moment waits for the connection's next frame (seen as a request left
     * unanswered). A second write demand shortly after each frame sends it.
     */
    @Override
    void deliver(WebSocket c, byte[] frame) {
        c.send(frame);
        if (!timer.isShutdown()) {
            timer.schedule(() -> {
                if (c.isOpen()) {
                    ws.onWriteDemand(c);
                }
            }, 20, TimeUnit.MILLISECONDS);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void http(HttpExchange x) throws IOException {
        try (x) {
            String path = x.getRequestURI().getPath();
            byte[] body = x.getRequestBody().readAllBytes();
            Map<String, String> h = new HashMap<>();
            x.getRequestHeaders().forEach((k, v) -> h.put(k.toLowerCase(), v.get(0)));
            synchronized (this) {
                if (path.startsWith("/v1/cdn/file/") && x.getRequestMethod().equals("GET")) {
                    byte[] f = files.get(path.substring(13).split("/")[0]);
                    reply(x, f == null ? 404 : 200, f == null ? new byte[0] : f);
                    return;
                }
                if (path.startsWith("/pay")) {
                    page(x, path);
                    return;
                }
                if (path.equals("/uc")) {
                    String id = form(x.getRequestURI().getRawQuery()).get("id");
                    reply(x, id == null ? 404 : 200, id == null ? new byte[0] : wallpaper(id));
                    return;
                }
                if (path.equals("/v1/api") || path.equals("/v1/api/")) {
                    JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    reply(x, 200, answer(req, () -> endpoint(s(req, "method"), req.getAsJsonObject("params"), h, x.getRemoteAddress().getAddress().getHostAddress())));
                    return;
                }
                String auth = h.getOrDefault("authorization", "");
                Session s = tokens.get(auth.replaceFirst("^Bearer ", ""));
                if (s == null) {
                    reply(x, 401, o("result", false, "error", "unauthorized").toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Account a = accounts.get(s.accountId);
                Map<String, byte[]> parts = multipart(h.getOrDefault("content-type", ""), body);
                if (path.equals("/v1/cdn/file/") || path.equals("/v1/cdn/file")) {
                    byte[] f = parts.values().stream().findFirst().orElse(body);
                    String id = UUID.randomUUID().toString().replace("-", "");
                    files.put(id, f);
                    reply(x, 200, o("fileId", id).toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, String> form = parts.isEmpty() ? form(new String(body, StandardCharsets.UTF_8)) : Map.of();
                JsonObject r = o("result", false);
                switch (path.substring(path.lastIndexOf('/') + 1)) {
                    case "GetAccountData":
                        r = o("result", true, "account_id", a.id, "first_name", a.ngnFirst, "last_name", a.ngnLast, "passport_number", a.ngnPassport, "dids", a.dids, "documents", a.docFiles.size());
                        break;
                    case "UpdateAccount":
                        a.ngnFirst = form.get("first_name");
                        a.ngnLast = form.get("last_name");
                        a.ngnPassport = form.get("passport_number");
                        r = o("result", true);
                        break;
                    case "ListFreeDIDs":
                        r = o("result", !freeDids.isEmpty(), "count", freeDids.size(), "did_numbers", o("1", freeDids));
                        break;
                    case "DIDAllocate": {
                        JsonObject did = freeDids.stream().filter(d -> s(d, "number").equals(form.get("did_number"))).findFirst().orElse(null);
                        // the number goes to the SIP user named, which is to be the signed-in account itself
                        if (did == null || a.docFiles.isEmpty() || !a.id.equals(form.get("sip_user"))) {
                            r = o("result", false, "error", did == null ? "number not free" : a.docFiles.isEmpty() ? "identity documents missing" : "sip_user is not this account");
                            break;
                        }
                        freeDids.remove(did);
                        a.dids.add(s(did, "number"));
                        profileChanged(a, null);
                        r = o("result", true, "did_number", s(did, "number"));
                        break;
                    }
                    case "SubmitDocument":
                        if (parts.containsKey("picture")) {
                            String id = UUID.randomUUID().toString().replace("-", "");
                            files.put(id, parts.get("picture"));
                            a.docFiles.add(id);
                            r = o("result", true, "file_id", id);
                        }
                        break;
                    default:
                        reply(x, 404, new byte[0]);
                        return;
                }
                reply(x, 200, r.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(x, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The web top-up pages: /pay/{accountID}?amount=… goes on to /pay/cancel (unpaid) or, once a test has approved payments,
     * raises the account's balance by the amount and goes on to /pay/success, where the app's web view sees how the payment ended.
     */
    private void page(HttpExchange x, String path) throws IOException {
        Account a = accounts.get(path.substring(Math.min(5, path.length())));
        if (a != null) {
            if (approvePayments) {
                a.balance += Double.parseDouble(form(x.getRequestURI().getRawQuery()).getOrDefault("amount", "0"));
            }
            x.getResponseHeaders().add("Location", "http://" + host + ":" + port() + "/pay/" + (approvePayments ? "success" : "cancel"));
            reply(x, 302, new byte[0]);
        } else if (path.equals("/pay/success") || path.equals("/pay/cancel")) {
            x.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            reply(x, 200, ("<html><head><title>Payment " + (path.endsWith("success") ? "done" : "cancelled") + "</title></head></html>")
                    .getBytes(StandardCharsets.UTF_8));
        } else {
            reply(x, 404, new byte[0]);
        }
    }

    /** A library wallpaper (the real images can't be had): a plain JPEG in one colour taken from the id, so wallpapers tell apart. */
    private static byte[] wallpaper(String id) throws IOException {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 90 * 160; i++) {
            image.setRGB(i % 90, i / 90, id.hashCode() & 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange x, int code, byte[] b) throws IOException {
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }

    /** The sign-in methods of the JSON-RPC endpoint. */
    private JsonObject endpoint(String m, JsonObject p, Map<String, String> h, String ip) {
        switch (m) {
            case "endpoint.send.code": {
                String target = s(p, "phoneNumber") != null ? s(p, "phoneNumber") : s(p, "email");
                if (target == null || (s(p, "phoneNumber") != null && (digits(target).length() < 7 || digits(target).length() > 15))) {
                    throw new Err(300124, "phone number error");
                }
                return o("codeId", sendCode(UUID.randomUUID().toString(), target, null), "waitTime", 60.0, "platform", h.get("x-platform"), "deviceName", h.get("x-device-name"));
            }
            case "endpoint.resend.code": {
                String[] c = codes.get(s(p, "codeId"));
                if (c == null || !c[0].equals(s(p, "phoneNumber"))) {
                    throw new Err(300039, "invalid number or code id");
                }
                return o("codeId", sendCode(s(p, "codeId"), c[0], null), "waitTime", 60.0);
            }
            case "endpoint.validate.code": {
                String target = checkCode(s(p, "codeId"), s(p, "code"));
                Account a = target.contains("@") ? find("EMAIL", target) : byPhone(target);
                if (a == null && target.contains("@")) {
                    throw new Err(300021, "no account with this address");
                }
                return signed(a != null ? a : register(target), h, ip);
            }
            case "endpoint.signin": {
                Account a = find(s(p, "usernameType"), s(p, "username"));
                if (a == null || a.password == null || !a.password.equals(hash(s(p, "password"), a.id))) {
                    throw new Err(100704, "wrong username or password");
                }
                return signed(a, h, ip);
            }
            default:
                throw new Err(501, "method not supported by the stand-in server: " + m);
        }
    }

    private JsonObject signed(Account a, Map<String, String> h, String ip) {
        return o("accountID", a.id, "token", signIn(a, h, ip).token, "refreshToken", token());
    }

    /** The reply envelope: the request's id and method, and the result or the error. */
    private static byte[] answer(JsonObject req, java.util.function.Supplier<JsonObject> run) {
        JsonObject r = o("version", 1.0, "id", req.get("id"), "method", req.get("method"));
        try {
            r.add("result", run.get());
        } catch (RuntimeException e) {
            r.add("error", o("id", e instanceof Err ? ((Err) e).code : 400, "description", String.valueOf(e.getMessage()),
                    "possibleCauses", new String[0], "suggestedFixes", new String[0]));
        }
        return r.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Fetches the page and takes its title, description, site name and image from the HTML head (Open Graph first). */
    private static JsonObject preview(String link) {
        try {
            HttpResponse<String> r = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(Duration.ofSeconds(5)).build()
                    .send(HttpRequest.newBuilder(URI.create(link.contains("://") ? link : "http://" + link)).timeout(Duration.ofSeconds(5)).build(), HttpResponse.BodyHandlers.ofString());
            String h = r.body();
            Matcher t = Pattern.compile("<title[^>]*>([^<]*)", Pattern.CASE_INSENSITIVE).matcher(h);
            String title = meta(h, "og:title") != null ? meta(h, "og:title") : t.find() ? t.group(1).trim() : null, image = meta(h, "og:image");
            return o("url", r.uri().toString(), "contentType", r.headers().firstValue("content-type").orElse(null), "title", title,
                    "description", meta(h, "og:description") != null ? meta(h, "og:description") : meta(h, "description"),
                    "siteName", meta(h, "og:site_name"), "mediaType", meta(h, "og:type"), "images", image == null ? null : new String[]{image});
        } catch (IOException | InterruptedException | IllegalArgumentException e) {
            throw new Err(404, "the link could not be fetched: " + e);
        }
    }

    /** The content of the page's meta tag with that property or name, or null. */
    private static String meta(String html, String name) {
        String n = "(?:property|name)=[\"']" + Pattern.quote(name) + "[\"']", c = "content=[\"']([^\"']*)[\"']";
        Matcher m = Pattern.compile("<meta\\s[^>]*?(?:" + n + "[^>]*?" + c + "|" + c + "[^>]*?" + n + ")", Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    /** The fields of a form body or URL query (none for null). */
    private static Map<String, String> form(String body) {
        Map<String, String> r = new HashMap<>();
        for (String kv : body == null ? new String[0] : body.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) {
                r.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1], StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    /** The parts of a multipart/form-data body by name (empty for other bodies). */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> r = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/") || !b.find()) {
            return r;
        }
        String s = new String(body, StandardCharsets.ISO_8859_1), d = "--" + b.group(1);
        for (int i = s.indexOf(d), j; i >= 0 && (j = s.indexOf(d, i + d.length())) > 0; i = j) {
            String part = s.substring(i + d.length() + 2, j - 2);
            int head = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(head, 0)));
            if (head > 0 && n.find()) {
                r.put(n.group(1), part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return r;
    }

    // ---------------------------------------------------------------- WebSocket

    private final class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Ws(InetSocketAddress address) {
            super(address);
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake hs) {
            synchronized (StubServer.this) {
                String auth = hs.getFieldValue("Authorization");
                Session s = tokens.get(auth.startsWith("Bearer ") ? auth.substring(7) : hs.getFieldValue("X-Auth-Token"));
                if (s == null) {
                    deliver(conn, o("version", 1.0, "method", "session.unauthorized", "params", o()).toString().getBytes(StandardCharsets.UTF_8));
                    conn.close();
                    return;
                }
                conn.setAttachment(s);
                s.conn = conn;
                send(s, o("version", 1.0, "method", "system.websocketReady", "params",
                        o("sessionID", s.id, "accountID", s.accountId, "debug", false, "appVersion", s.appVersion, "platform", s.platform)));
                send(s, o("version", 1.0, "id", UUID.randomUUID().toString().toUpperCase(), "method", "account.settings.notification",
                        "params", settings(accounts.get(s.accountId))));
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer bytes) {
            onMessage(conn, StandardCharsets.UTF_8.decode(bytes).toString());
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            synchronized (StubServer.this) {
                Session s = conn.getAttachment();
                JsonObject req = JsonParser.parseString(text).getAsJsonObject();
                if ("ack".equals(s(req, "method"))) {
                    return;
                }
                if (!tokens.containsKey(s.token)) {
                    revoke(s);
                    return;
                }
                if ("content.link.preview".equals(s(req, "method"))) {
                    // Fetched off the lock, as the page may be on this server.
                    timer.execute(() -> deliver(conn, answer(req, () -> preview(s(req.getAsJsonObject("params"), "link")))));
                    return;
                }
                deliver(conn, answer(req, () -> handle(s, s(req, "method"), req.has("params") && req.get("params").isJsonObject() ? req.getAsJsonObject("params") : o())));
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (StubServer.this) {
                Session s = conn.getAttachment();
                if (s != null && s.conn == conn) {
                    s.conn = null;
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            e.printStackTrace();
            started.countDown();
        }
    }

}
