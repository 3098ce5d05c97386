// Stand-in for the messenger's back-end (not to be had here): the methods the app sends over the WebSocket.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Answers each WebSocket method of the app's protocol (names and fields as in app.utils.protocols),
 * doing the work between accounts: fan-out of messages and channels, contact linking, call signalling.
 */
abstract class Rpc extends State {
    static final Integer[] ADMIN = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, MEMBER = {0, 1, 2, 3, 4, 10}, DM = {1, 2, 3, 4, 10, 11, 12};
    /** channel.update keys that make a system message: key, message type, permission needed. */
    static final Object[][] CHANGES = {{"rolesAdd", 100, 9}, {"rolesRemove", 101, 9}, {"rolesUpdate", 102, 9},
            {"recipientsAdd", 103, 5}, {"recipientsRemove", 104, 6}, {"title", 105, 0}, {"icon", 106, 0},
            {"pinnedId", 107, 4}, {"recipientsBlacklisted", 108, 8}, {"recipientsWhitelisted", 109, 8},
            {"recipientsChangeRole", 110, 9}, {"description", 111, 0}, {"url", 0, 0}, {"isPrivate", 0, 0}, {"isActive", 0, 0}};
    /** Seconds an unanswered call rings before it ends with NO_ANSWER. */
    static final int RING_SECONDS = 60;

    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    /** When true a test has chosen that card, Google Pay and web page payments succeed; otherwise they are declined. */
    public volatile boolean approvePayments;

    abstract JsonObject settings();

    /** The settings with the account's own part: its auto-delete state. */
    JsonObject settings(Account a) {
        JsonObject r = settings();
        r.add("user", o("autoDelete", a.autoDelete));
        return r;
    }

    /** Runs one method for session s and returns its result; throws Err for an error answer. */
    JsonObject handle(Session s, String m, JsonObject p) {
        Account a = accounts.get(s.accountId);
        s.lastActive = System.currentTimeMillis();
        switch (m) {
            // ---- sessions and auth
            case "session.get": {
                List<JsonObject> r = new ArrayList<>();
                for (Session x : sessionsOf(a.id)) {
                    r.add(o("sessionID", x.id, "platform", x.platform, "appVersion", x.appVersion, "isCurrent", x == s,
                            "createdAt", x.createdAt, "lastActive", x.lastActive, "ip", x.ip, "deviceName", x.deviceName, "isSuspended", false));
                }
                return o("sessions", r);
            }
            case "session.remove":
                for (Session x : sessionsOf(a.id)) {
                    if (x.id.equals(s(p, "sessionID"))) {
                        revoke(x);
                        return o();
                    }
                }
                throw new Err(300101, "session not found");
            case "session.logout":
                tokens.remove(s.token);
                return o();
            case "session.push.update":
                s.pushToken = s(p, "token");
                return o();
            case "session.language.set":
                s.lang = s(p, "lang");
                return o("lang", s.lang);
            case "session.location.set":
                s.geo = obj(p, "geo");
                return o();
            case "session.set.trusted":
                s.trusted = a.id.equals(refs.remove(s(p, "referenceID")));
                if (!s.trusted) {
                    throw new Err(100705, "reference not valid");
                }
                return o();
            case "session.queue.difference": {
                int from = p.get("fromSeq").getAsInt(), to = p.has("toSeq") && !p.get("toSeq").isJsonNull() ? p.get("toSeq").getAsInt() : a.log.size() - 1;
                return o("updates", a.log.subList(Math.max(0, Math.min(from + 1, a.log.size())), Math.max(0, Math.min(to + 1, a.log.size()))));
            }
            case "auth.send.code": {
                String target = s(p, "identifier") != null ? s(p, "identifier") : a.phone;
                if (!"EMAIL".equals(s(p, "type")) && byPhone(target) != a) {
                    throw new Err(300124, "not this account's number");
                }
                String masked = target.length() > 4 ? "***" + target.substring(target.length() - 4) : target;
                return o("codeId", sendCode(UUID.randomUUID().toString(), target, a.id), "waitTime", 60.0,
                        "info", o("deliveredBy", "sms", "platform", s.platform, "deviceName", s.deviceName, "maskedHint", masked));
            }
            case "auth.validate.code": {
                String[] c = codes.get(s(p, "codeId"));
                if (c == null || !a.id.equals(c[2])) {
                    throw new Err(300023, "code id not found");
                }
                checkCode(s(p, "codeId"), s(p, "code"));
                String ref = UUID.randomUUID().toString();
                refs.put(ref, a.id);
                return o("referenceID", ref);
            }
            case "auth.email.change":
            case "auth.setPhone": {
                boolean email = m.equals("auth.email.change");
                String target = s(p, email ? "email" : "phoneNumber");
                Account holder = email ? find("EMAIL", target) : byPhone(target);
                if (holder != null && holder != a) {
                    throw new Err(email ? 300034 : 300108, "already used by another account");
                }
                if ("code".equals(s(p, "action"))) {
                    return o("codeId", sendCode(UUID.randomUUID().toString(), target, a.id), "waitTime", email ? null : 60);
                }
                String[] c = codes.get(s(p, "codeId"));
                if (c == null || !c[0].equals(target)) {
                    throw new Err(email ? 300038 : 300023, "code id not found");
                }
                try {
                    checkCode(s(p, "codeId"), s(p, "code"));
                } catch (Err e) {
                    // a wrong code is 300044 (invalidCode) for the e-mail but 300024 (codeNotFound) for the phone
                    throw email ? e : new Err(300024, "code not found");
                }
                if (email) {
                    a.email = target;
                } else {
                    a.phone = target;
                }
                profileChanged(a, s);
                return o("codeId", s(p, "codeId"));
            }
            // ---- account
            case "account.get.profile": {
                JsonArray ids = list(p, "accountIDs");
                if (ids.size() == 0) {
                    return o("profile", profile(a));
                }
                List<JsonObject> r = new ArrayList<>();
                ids.forEach(id -> {
                    if (accounts.containsKey(id.getAsString())) {
                        r.add(profile(accounts.get(id.getAsString())));
                    }
                });
                return o("profiles", r);
            }
            case "account.set.profile": {
                String user = s(p, "username");
                if (user != null && find("USERNAME", user) != null && find("USERNAME", user) != a) {
                    throw new Err(300109, "username taken");
                }
                a.username = user != null ? user : a.username;
                a.firstName = s(p, "firstname") != null ? s(p, "firstname") : a.firstName;
                a.lastName = s(p, "lastname") != null ? s(p, "lastname") : a.lastName;
                a.avatar = s(p, "avatar") != null ? s(p, "avatar") : a.avatar;
                profileChanged(a, s);
                return o("profile", o("username", a.username, "firstName", a.firstName, "lastName", a.lastName, "avatar", a.avatar));
            }
            case "account.check.username":
                return o("exists", find("USERNAME", s(p, "username")) != null);
            case "account.set.password":
                a.password = hash(s(p, "password"), a.id);
                notify(a, "account.set.password.notification", o("hasPassword", true, "status", 1), s);
                return o();
            case "account.set.presence":
                a.presence = o("state", s(p, "state"), "status", s(p, "status"), "emoji", s(p, "emoji"), "activity", s(p, "activity"), "lastChange", System.currentTimeMillis());
                notify(a, "account.presence.notification", o("accountID", a.id, "presence", a.presence), s);
                related(a).forEach(b -> notify(b, "account.presence.notification", o("accountID", a.id, "presence", a.presence), null));
                return o();
            case "account.get.settings":
                return settings(a);
            case "account.set.autodelete":
                a.autoDelete = o("days", p.get("days"), "enabled", p.get("enabled"));
                notify(a, "account.set.autodelete.notify", o("autoDelete", a.autoDelete), s);
                return o("days", p.get("days"));
            case "account.get.info": {
                Account b = s(p, "number") != null ? byPhone(s(p, "number")) : find("EMAIL", s(p, "email"));
                if (b == null) {
                    throw new Err(404, "no account");
                }
                return o("profile", profile(b));
            }
            case "account.invite.contact": {
                String to = s(p, "phone") != null ? s(p, "phone") : s(p, "email");
                System.out.println("stubserver: invitation to " + to + " from " + a.id);
                return o("message", "Invitation sent to " + to);
            }
            case "account.delete":
                if (!a.id.equals(refs.remove(s(p, "referenceID")))) {
                    throw new Err(100705, "could not validate code");
                }
                a.deleteAt = System.currentTimeMillis() / 1000 + 30L * 86400;
                return o("scheduledAt", a.deleteAt, "message", "Account deletion scheduled");
            // ---- contacts
            case "contact.get":
                return o("contacts", a.contacts.values());
            case "contact.add":
            case "contact.sync": {
                JsonArray in = m.equals("contact.add") ? arr(Collections.singletonList(p.get("contact"))) : list(p, "contacts");
                // The app syncs its address book in batches, each with overwrite: a contact with the
                // same foreign id is replaced (kept as it is without overwrite); others stay.
                boolean overwrite = p.has("overwrite") && p.get("overwrite").getAsBoolean();
                JsonArray saved = new JsonArray();
                for (JsonElement e : in) {
                    JsonObject c = link(e.getAsJsonObject().deepCopy());
                    JsonObject old = s(c, "foreignID") == null ? null : a.contacts.values().stream()
                            .filter(x -> s(c, "foreignID").equals(s(x, "foreignID"))).findFirst().orElse(null);
                    if (old != null && !overwrite) {
                        continue;
                    }
                    if (old != null && s(c, "localID") == null) {
                        c.addProperty("localID", s(old, "localID"));
                    }
                    if (s(c, "localID") == null) {
                        c.addProperty("localID", UUID.randomUUID().toString());
                    }
                    a.contacts.put(s(c, "localID"), c);
                    saved.add(c);
                }
                publish(a, "contact", saved, null);
                return m.equals("contact.add") ? o("contact", saved.get(0)) : o("message", saved.size() + " contacts saved");
            }
            case "contact.delete":
                if (a.contacts.remove(s(p, "localID")) == null) {
                    throw new Err(5, "no such contact");
                }
                notify(a, "contact.delete.notification", o("localID", s(p, "localID")), s);
                return o("message", "deleted");
            case "contact.delete.all":
                a.contacts.clear();
                notify(a, "contact.delete.all.notification", o(), s);
                return o();
            case "contact.block":
            case "contact.unblock": {
                JsonObject e = obj(p, m.equals("contact.block") ? "block" : "unblock");
                String id = "number".equals(s(e, "type")) ? digits(s(e, "identifier")) : s(e, "identifier");
                if (m.equals("contact.block")) {
                    a.blocked.add(id);
                } else {
                    a.blocked.remove(id);
                }
                notify(a, m.equals("contact.block") ? "contact.blocked.notification" : "contact.unblocked.notification", o(s(e, "type"), s(e, "identifier")), s);
                return o();
            }
            // ---- channels
            case "channel.create":
                return create(a, p);
            case "channel.get.all":
            case "channel.get": {
                List<JsonObject> r = new ArrayList<>();
                JsonArray ids = list(p, "channelIds");
                channels.values().forEach(c -> {
                    if (c.rec().has(a.id) && (m.equals("channel.get.all") || ids.contains(c.d.get("id")))) {
                        r.add(view(c, a.id));
                    }
                });
                return o("channels", r);
            }
            case "channel.update":
                return update(a, channel(s(p, "id"), a, true), p);
            case "channel.action": {
                Channel c = channel(s(p, "id"), a, true);
                c.rec().keySet().forEach(acc -> {
                    if (!acc.equals(a.id)) {
                        notify(accounts.get(acc), "channel.action.notify", o("id", s(p, "id"), "actionType", s(p, "action"), "accountId", a.id), null);
                    }
                });
                return o();
            }
            case "channel.join": {
                Channel c = channel(s(p, "id"), a, false);
                if (Boolean.TRUE.equals(G.fromJson(c.d.get("isPrivate"), Boolean.class)) || c.d.getAsJsonObject("blacklist").has(a.id)) {
                    throw new Err(300093, "this channel is private");
                }
                return update(c, a, "recipientsAdd", o(a.id, "Broadcast".equals(s(c.d, "channelType")) ? "@subscriber" : "@member"));
            }
            case "channel.leave":
                return update(channel(s(p, "id"), a, true), a, "recipientsRemove", arr(Collections.singletonList(G.toJsonTree(a.id))));
            case "url.check":
                return o("isExist", channels.values().stream().anyMatch(c -> s(p, "url").equals(s(c.d, "url"))));
            case "privacy.get": {
                JsonObject r = o("ownerId", a.id);
                for (String t : new String[]{"call", "payment", "addToGroup", "sms"}) {
                    JsonObject x = a.privacy.getOrDefault(t, o("allowed", "all", "ignores", new String[0]));
                    r.add(t + "Allowed", x.get("allowed"));
                    r.add(t + "Ignores", x.get("ignores"));
                }
                return r;
            }
            case "privacy.set": {
                JsonObject x = a.privacy.computeIfAbsent(s(p, "privacyType"), t -> o("allowed", "all", "ignores", new String[0]));
                if (s(p, "allowed") != null) {
                    x.addProperty("allowed", s(p, "allowed"));
                }
                for (JsonElement id : list(p, "ignores")) {
                    x.getAsJsonArray("ignores").remove(id);
                    if (!"remove".equals(s(p, "ignoresAction"))) {
                        x.getAsJsonArray("ignores").add(id);
                    }
                }
                return o();
            }
            // ---- messages
            case "message.new":
            case "message.bundle": {
                Channel c = channel(s(p, "channelId"), a, true);
                List<JsonObject> done = new ArrayList<>();
                JsonObject errors = new JsonObject();
                JsonArray in = m.equals("message.new") ? arr(Collections.singletonList(p)) : list(p, "messages");
                boolean barred = "DM".equals(s(c.d, "channelType")) && c.rec().keySet().stream().anyMatch(x -> blocks(accounts.get(x), a));
                for (JsonElement e : in) {
                    JsonObject msg = e.getAsJsonObject().deepCopy();
                    String local = s(msg, "localId");
                    if (barred || !can(c, a.id, 1)) {
                        errors.add(local, o("id", barred ? 300055 : 300075, "description", barred ? "the recipient has blocked the sender" : "recipient can not send messages here"));
                        continue;
                    }
                    msg.remove("localId");
                    post(c, a.id, msg.get("type").getAsInt(), msg, s);
                    done.add(o("id", msg.get("id"), "createdAt", msg.get("createdAt"), "localId", local));
                }
                return m.equals("message.new") && !done.isEmpty() ? done.get(0) : o("responses", done, "errors", errors);
            }
            case "message.get": {
                Channel c = channel(s(p, "channelId"), a, true);
                JsonArray ids = list(p, "id");
                String id = ids.size() > 0 && !ids.get(0).isJsonNull() ? ids.get(0).getAsString() : "";
                int limit = p.has("limit") && !p.get("limit").isJsonNull() ? p.get("limit").getAsInt() : 50;
                double cleared = c.own.containsKey(a.id) && c.own.get(a.id).has("clearMessagesTs") ? c.own.get(a.id).get("clearMessagesTs").getAsDouble() : 0;
                List<JsonObject> r = new ArrayList<>();
                for (JsonObject msg : c.msgs) {
                    String mid = s(msg, "id");
                    boolean pick = "specific".equals(s(p, "order")) ? ids.contains(msg.get("id"))
                            : "after".equals(s(p, "order")) ? mid.compareTo(id) > 0 : id.isEmpty() || mid.compareTo(id) < 0;
                    if (pick && msg.get("createdAt").getAsDouble() > cleared) {
                        r.add(msg);
                    }
                }
                return o("messages", "before".equals(s(p, "order")) ? r.subList(Math.max(0, r.size() - limit), r.size()) : r.subList(0, Math.min(limit, r.size())));
            }
            case "message.get.status": {
                Channel c = channel(s(p, "channelId"), a, true);
                message(c, s(p, "id"));
                JsonObject r = new JsonObject();
                for (Map.Entry<String, JsonElement> e : c.rec().entrySet()) {
                    JsonObject x = e.getValue().getAsJsonObject();
                    int status = s(p, "id").compareTo(String.valueOf(s(x, "lastReadMsgId"))) <= 0 && s(x, "lastReadMsgId") != null ? 3
                            : s(x, "lastDeliveredMsgId") != null && s(p, "id").compareTo(s(x, "lastDeliveredMsgId")) <= 0 ? 2 : 1;
                    // Only members who received (2) or read (3) the message are listed.
                    if (!e.getKey().equals(a.id) && status > 1) {
                        r.addProperty(e.getKey(), status);
                    }
                }
                return o("accountIds", r);
            }
            case "message.edit": {
                Channel c = channel(s(p, "channelId"), a, true);
                JsonObject msg = message(c, s(p, "id"));
                int state = p.has("state") && !p.get("state").isJsonNull() ? p.get("state").getAsInt() : 1;
                if (s(p, "text") == null && state == 1) {
                    // No text and no state: deleted for this account only, in the message's "deleted" map.
                    JsonObject d = obj(msg, "deleted") != null ? obj(msg, "deleted") : new JsonObject();
                    d.addProperty(a.id, now());
                    msg.add("deleted", d);
                    publish(a.id, "message", msg);
                    return o();
                }
                if (!a.id.equals(s(msg, "author")) && !(state == 2 && can(c, a.id, 7))) {
                    throw new Err(300049, "can not edit this message");
                }
                if (state == 2) {
                    msg.remove("body");
                    msg.remove("media");
                } else {
                    msg.add("body", p.get("text"));
                    msg.add("entities", p.get("entities"));
                }
                msg.addProperty("state", state);
                msg.addProperty("updatedAt", System.currentTimeMillis());
                c.rec().keySet().forEach(acc -> publish(acc, "message", msg));
                return o();
            }
            case "message.reaction": {
                Channel c = channel(s(p, "channelId"), a, true);
                JsonObject msg = message(c, s(p, "id"));
                List<JsonObject> rs = c.reacts.computeIfAbsent(s(msg, "id"), k -> new ArrayList<>());
                rs.removeIf(x -> a.id.equals(s(x, "accountId")) && s(p, "reaction").equals(s(x, "reaction")));
                if ("add".equals(s(p, "action"))) {
                    rs.add(o("accountId", a.id, "createdAt", now(), "messageId", msg.get("id"), "reaction", s(p, "reaction")));
                }
                msg.addProperty("reacted", !rs.isEmpty());
                // The app applies "reactions" of an update as deltas; "reacted" makes every member reload the totals instead.
                JsonObject u = msg.deepCopy();
                u.addProperty("reacted", true);
                c.rec().keySet().forEach(acc -> publish(acc, "message", u));
                return o();
            }
            case "message.reaction.get": {
                Channel c = channel(s(p, "channelId"), a, true);
                List<JsonObject> r = new ArrayList<>();
                JsonObject counts = new JsonObject();
                for (JsonObject x : c.reacts.getOrDefault(s(message(c, s(p, "id")), "id"), Collections.emptyList())) {
                    if (s(p, "reaction") == null || s(p, "reaction").equals(s(x, "reaction"))) {
                        if (!(p.has("byAccountId") && p.get("byAccountId").getAsBoolean()) || a.id.equals(s(x, "accountId"))) {
                            r.add(x);
                        }
                        counts.addProperty(s(x, "reaction"), counts.has(s(x, "reaction")) ? counts.get(s(x, "reaction")).getAsInt() + 1 : 1);
                    }
                }
                return o("counts", counts, "reactions", r);
            }
            case "message.clear": {
                Channel c = channel(s(p, "channelId"), a, true);
                c.own.computeIfAbsent(a.id, k -> new JsonObject()).addProperty("clearMessagesTs", System.currentTimeMillis());
                publish(a.id, "channel", view(c, a.id));
                return o();
            }
            case "message.to.sms":
                throw new Err(300120, "not entitled: sending SMS needs a registered plan");
            // ---- calls
            case "call.create":
                return callCreate(s, a, p);
            case "call.received": {
                Call c = call(p, a);
                c.at.put(s(p, "endpointID"), s);
                String state = "ended".equals(s(c.c, "state")) ? "ENDED" : "RINGING";
                if (state.equals("RINGING")) {
                    setState(c, s(p, "endpointID"), "RINGING", null);
                    relay(c, s(p, "endpointID"), "call.notify.event", c.c);
                }
                return o("state", state, "sdp", c.offer, "participants", c.c.get("participants"));
            }
            case "call.answer": {
                Call c = call(p, a);
                String ep = s(p, "endpointID");
                c.at.put(ep, s);
                c.connectedAt = now();
                // Each endpoint becomes CONNECTED by its own endpointReport, once its media is up.
                for (JsonElement e : c.c.getAsJsonArray("participants")) {
                    e.getAsJsonObject().addProperty("state", "CONNECTING");
                }
                JsonObject answer = o("callID", s(p, "callID"), "endpointID", ep, "useAudio", p.get("useAudio"), "useVideo", p.get("useVideo"),
                        "useScreen", p.get("useScreen"), "sdp", p.get("sdp"));
                relay(c, ep, "call.notify.answer", answer);
                notify(a, "call.notify.answer", answer, s);
                relay(c, ep, "call.notify.event", c.c);
                return o("callState", "CONNECTED", "didGenerateCandidate", c.held, "didRemoveCandidate", new JsonArray());
            }
            case "call.candidateUpdate": {
                Call c = call(p, a);
                // Held until the answer: candidates given to the callee earlier connect ICE before it answers.
                if (c.connectedAt == 0) {
                    list(p, "didGenerateCandidate").forEach(c.held::add);
                    list(p, "didRemoveCandidate").forEach(c.held::remove);
                } else {
                    relay(c, s(p, "endpointID"), "call.notify.candidateUpdate", p);
                }
                return o();
            }
            case "call.info":
                relay(call(p, a), s(p, "endpointID"), "call.notify.info", p);
                return o();
            case "call.ping":
                call(p, a);
                return o();
            case "call.modify": {
                Call c = call(p, a);
                String ep = s(p, "endpointID"), act = s(p, "action");
                if ("changeSdp".equals(act)) {
                    relay(c, ep, "call.notify.media", o("callID", s(p, "callID"), "endpointID", ep, "sdp", p.get("sdp")));
                } else {
                    boolean video = act.endsWith("Video");
                    String v = act.equals("pauseVideo") ? "inactive" : act.equals("hold") ? "onHold" : act.equals("mute") ? "muted" : "active";
                    setState(c, s(p, "modifyEndpointID") != null ? s(p, "modifyEndpointID") : ep, null, new String[]{video ? "video" : "audio", v});
                    relay(c, ep, "call.notify.event", c.c);
                }
                return c.c;
            }
            case "call.endpointReport": {
                Call c = call(p, a);
                setState(c, s(p, "endpointID"), s(p, "state"), null);
                relay(c, s(p, "endpointID"), "call.notify.event", c.c);
                return c.c;
            }
            case "call.bye": {
                Call c = call(p, a);
                end(c, s(p, "endpointID"), s(p, "cause") != null ? s(p, "cause") : "HANG_UP", s);
                return c.c;
            }
            case "conference.create":
            case "conference.invite":
            case "conference.kick":
                throw new Err(211, "conference calls need a media server, which the stand-in has not");
            case "cdr.callquality.get":
                return o("callQuality", o("askAfter", 0, "numberOfStars", 5, "options", new Object[0], "text", "How was the call quality?", "type", s(p, "type")));
            case "cdr.callquality.set":
            case "cdr.statistics.set":
            case "system.report":
            case "exporter.write":
                reports.add(o("method", m, "accountID", a.id, "params", p));
                return o();
            // ---- voicemail greetings
            case "call.vm.get":
                return o("currentGreetingId", a.greeting, "customGreetings", a.greetings.values(), "defaultGreetings", new Object[]{o("id", "default", "name", "Default")});
            case "call.vm.set": {
                String id = s(p, "customId") != null ? s(p, "customId") : s(p, "defaultId");
                if (!"default".equals(id) && !a.greetings.containsKey(id)) {
                    throw new Err(215, "wrong greeting id");
                }
                a.greeting = id;
                return o();
            }
            case "call.vm.add": {
                if (!files.containsKey(s(p, "fileId"))) {
                    throw new Err(404, "file not uploaded");
                }
                String id = newId();
                a.greetings.put(id, o("id", id, "name", s(p, "name"), "fileId", s(p, "fileId"), "createdAt", now()));
                return o("id", id);
            }
            case "call.vm.remove":
                if (s(p, "id").equals(a.greeting)) {
                    throw new Err(214, "can not delete the active greeting");
                }
                if (a.greetings.remove(s(p, "id")) == null) {
                    throw new Err(215, "wrong greeting id");
                }
                return o();
            // ---- identity documents
            case "document.application.start":
                if (a.application == null || !s(a.application, "countryISOCode").equals(s(p, "country"))) {
                    return newApplication(a, s(p, "country"));
                }
                return a.application;
            case "document.application.reset":
                return o("applicationID", newApplication(a, s(p, "country")).get("applicationID"), "status", "NEW");
            case "document.get.sets": {
                List<JsonObject> sets = new ArrayList<>();
                for (String[] set : new String[][]{{"passport", "P", "PASSPORT_FRONT", "SELFIE"}, {"idcard", "ID", "ID_CARD_FRONT", "ID_CARD_BACK", "SELFIE"}}) {
                    List<JsonObject> types = new ArrayList<>();
                    for (int i = 2; i < set.length; i++) {
                        String name = set[i];
                        String status = a.documents.values().stream().filter(d -> set[0].equals(s(d, "setID")) && name.equals(s(d, "type")))
                                .map(d -> s(d, "status")).reduce((x, y) -> y).orElse("NONE");
                        types.add(o("ID", name, "name", name, "type", name.equals("SELFIE") ? "SELFIE" : set[1], "order", i - 1, "status", status,
                                "info", o("title", name, "shortDesc", name, "description", name, "languageISO", "en")));
                    }
                    sets.add(o("ID", set[0], "name", set[0], "types", types));
                }
                return o("sets", sets);
            }
            case "document.submit": {
                application(a, s(p, "applicationID"));
                if (!files.containsKey(s(p, "filename"))) {
                    throw new Err(404, "file not uploaded");
                }
                // A document page's MRZ is read from the photo's JPEG comment (Mrz); a page without one is taken only when sent anyway.
                JsonObject mrz = "SELFIE".equals(s(p, "documentType")) ? null : Mrz.read(files.get(s(p, "filename")));
                if (!"SELFIE".equals(s(p, "documentType")) && mrz == null && !(p.has("forced") && !p.get("forced").isJsonNull() && p.get("forced").getAsBoolean())) {
                    throw new Err(444444, "can not read the MRZ");
                }
                String id = newId();
                JsonObject doc = o("documentID", id, "setID", s(p, "set"), "status", "SUBMITTED", "applicationID", s(p, "applicationID"), "type", s(p, "documentType"), "mrz", mrz);
                a.documents.put(id, doc);
                return o("document", doc, "message", "Document received");
            }
            case "document.confirm": {
                application(a, s(p, "applicationID"));
                JsonObject doc = a.documents.get(s(p, "documentID"));
                if (doc == null) {
                    throw new Err(404, "document not found");
                }
                doc.add("fields", p.get("document"));
                return o("message", "Document confirmed");
            }
            case "document.application.submit": {
                JsonObject app = application(a, s(p, "applicationID"));
                if (a.documents.isEmpty()) {
                    throw new Err(300012, "You should have at least one full set of documents submitted");
                }
                app.addProperty("status", "PENDING");
                app.addProperty("submittedAt", System.currentTimeMillis());
                notify(a, "application.changed.notification", app, s);
                return app;
            }
            // ---- billing and payments: nothing is registered; payments are declined unless a test approves them
            case "billing.balance":
                return o("amount", a.balance, "currency", "USD", "state", 0);
            case "billing.plan.current":
                return o("state", 0);
            case "billing.setForwarding":
                throw new Err(700101, "not entitled: no registered plan");
            case "payment.requestCardPayment":
            case "payment.requestGooglePay":
                if (!approvePayments) {
                    return o("responseCodes", 2, "localizedDescription", "Payment declined");
                }
                a.balance += p.get("amount").getAsDouble();
                return o("responseCodes", 1, "localizedDescription", "Approved");
            // ---- system
            case "system.get.info": {
                JsonObject sys = o("systemID", SYSTEM, "name", "Local", "color", "#2196F3", "description", "Stand-in server");
                return s(p, "systemID") == null ? o("systems", new Object[]{sys}) : o("system", sys);
            }
            case "system.ping":
                return o();
            case "system.payments": {
                String pay = s(settings().getAsJsonObject("network"), "baseURL") + "pay";
                return o("topup_choices", new Object[]{
                        o("ident", "card", "method", "auth_card", "note", "Card", "choice_type", "manual", "manual_min", 1.0, "manual_max", 500.0, "currency", "USD"),
                        o("ident", "googlepay", "method", "auth_googlepay", "note", "Google Pay", "choices", new double[]{5, 10, 25}, "default_choice", 10.0, "currency", "USD"),
                        o("ident", "web", "method", "webview", "note", "Web page", "url", pay + "/" + a.id, "confirm_url", pay + "/success", "cancel_url", pay + "/cancel",
                                "default_choice", 10.0, "currency", "USD")});
            }
            default:
                throw new Err(501, "method not supported by the stand-in server: " + m);
        }
    }

    /** Ends the session: its token no longer works, and a connected socket is told and closed. */
    void revoke(Session x) {
        tokens.remove(x.token);
        send(x, o("version", 1.0, "method", "session.unauthorized", "params", o()));
        if (x.conn != null) {
            x.conn.close();
        }
    }

    void profileChanged(Account a, Session s) {
        JsonObject pr = profile(a);
        notify(a, "account.set.profile.notification", pr, s);
        related(a).forEach(b -> publish(b.id, "profile", pr));
    }

    /** Whether b has blocked a, by account id or by number. */
    static boolean blocks(Account b, Account a) {
        return b.blocked.contains(a.id) || b.blocked.contains(digits(a.phone));
    }

    Channel channel(String id, Account a, boolean member) {
        Channel c = id == null ? null : channels.get(id);
        if (c == null || (member && !c.rec().has(a.id))) {
            throw new Err(300103, "channel not found");
        }
        return c;
    }

    static JsonObject message(Channel c, String id) {
        return c.msgs.stream().filter(x -> s(x, "id").equals(id)).findFirst().orElseThrow(() -> new Err(300003, "message not found"));
    }

    /** Whether acc's role in the channel grants the permission. */
    static boolean can(Channel c, String acc, int perm) {
        JsonObject r = obj(c.rec(), acc), role = r == null ? null : obj(c.d.getAsJsonObject("roles"), s(r, "role"));
        return role != null && Arrays.asList(G.fromJson(role.get("permissions"), Integer[].class)).contains(perm);
    }

    JsonObject create(Account a, JsonObject p) {
        String type = s(p, "channelType");
        List<String> members = new ArrayList<>(Collections.singletonList(a.id));
        list(p, "recipients").forEach(e -> {
            if (accounts.containsKey(e.getAsString()) && !members.contains(e.getAsString())) {
                members.add(e.getAsString());
            }
        });
        if ("DM".equals(type) && members.size() == 1 && byPhone(s(p, "phoneNumber")) != null && byPhone(s(p, "phoneNumber")) != a) {
            members.add(byPhone(s(p, "phoneNumber")).id);
        }
        if ("DM".equals(type) ? members.size() != 2 : "Saved".equals(type) && members.size() != 1) {
            throw new Err(130014, "wrong participants for " + type);
        }
        if ("DM".equals(type) || "Saved".equals(type)) {
            for (Channel c : channels.values()) {
                if (type.equals(s(c.d, "channelType")) && c.rec().keySet().equals(new java.util.HashSet<>(members))) {
                    return view(c, a.id);
                }
            }
        }
        boolean dm = "DM".equals(type);
        JsonObject roles = dm ? o("@messenger", o("permissions", DM, "changeRoleType", "edit"))
                : o("@administrator", o("permissions", ADMIN, "changeRoleType", "editAndDelete"), "@member", o("permissions", MEMBER, "changeRoleType", "edit"),
                "@subscriber", o("permissions", new Integer[0], "changeRoleType", "nothing"));
        JsonObject rec = new JsonObject();
        for (String id : members) {
            rec.add(id, o("role", dm ? "@messenger" : id.equals(a.id) ? "@administrator" : "Broadcast".equals(type) ? "@subscriber" : "@member"));
        }
        Channel c = new Channel(o("id", UUID.randomUUID().toString(), "title", s(p, "title"), "topic", s(p, "topic"), "ownerId", a.id,
                "icon", s(p, "icon"), "roles", roles, "channelType", type, "nsfw", p.get("nsfw"), "isPrivate", p.get("isPrivate"), "isActive", true,
                "createdAt", now(), "parentId", s(p, "parentId"), "recipients", rec, "blacklist", new JsonObject()));
        channels.put(s(c.d, "id"), c);
        publishChannel(c, Collections.emptyList());
        return view(c, a.id);
    }

    JsonObject update(Account a, Channel c, JsonObject p) {
        for (Object[] ch : CHANGES) {
            if (p.has((String) ch[0]) && !p.get((String) ch[0]).isJsonNull() && !can(c, a.id, (Integer) ch[2])
                    && !(ch[0].equals("recipientsRemove") && p.get("recipientsRemove").toString().equals("[\"" + a.id + "\"]"))) {
                throw new Err(300059, "no permission to update the channel");
            }
        }
        JsonObject mine = c.rec().getAsJsonObject(a.id);
        String seen = s(p, "lastSeen"), delivered = s(p, "lastDelivered") != null ? s(p, "lastDelivered") : seen;
        boolean pointers = seen != null || s(p, "lastDelivered") != null;
        if (seen != null) {
            mine.addProperty("lastReadMsgId", max(s(mine, "lastReadMsgId"), seen));
        }
        if (delivered != null) {
            mine.addProperty("lastDeliveredMsgId", max(s(mine, "lastDeliveredMsgId"), delivered));
        }
        JsonObject own = c.own.computeIfAbsent(a.id, k -> new JsonObject());
        for (String k : new String[]{"deliveryOption", "snoozeTtl"}) {
            if (p.has(k) && !p.get(k).isJsonNull()) {
                own.add(k, p.get(k));
            }
        }
        boolean changed = false;
        for (Object[] ch : CHANGES) {
            if (p.has((String) ch[0]) && !p.get((String) ch[0]).isJsonNull()) {
                update(c, a, (String) ch[0], p.get((String) ch[0]));
                changed = true;
            }
        }
        if (changed) {
            return o("url", c.d.get("url"));
        } else if (pointers) {
            publishChannel(c, Collections.emptyList());
        } else {
            publish(a.id, "channel", view(c, a.id));
        }
        return o("url", c.d.get("url"));
    }

    /** Applies one change of channel.update (also join and leave), posts its system message and pushes the channel. */
    JsonObject update(Channel c, Account a, String key, JsonElement v) {
        JsonObject rec = c.rec(), roles = c.d.getAsJsonObject("roles"), black = c.d.getAsJsonObject("blacklist");
        List<String> gone = new ArrayList<>();
        switch (key) {
            case "url":
                if (channels.values().stream().anyMatch(x -> x != c && v.getAsString().equals(s(x.d, "url")))) {
                    throw new Err(300108, "url is taken");
                }
                c.d.add(key, v);
                break;
            case "description":
                c.d.add("topic", v);
                break;
            case "pinnedId":
                c.d.add("pinnedMessageId", v);
                break;
            case "rolesAdd":
            case "rolesUpdate":
                v.getAsJsonObject().entrySet().forEach(e -> roles.add(e.getKey(), o("permissions", e.getValue(), "changeRoleType", "edit")));
                break;
            case "rolesRemove":
                v.getAsJsonArray().forEach(e -> roles.remove(e.getAsString()));
                break;
            case "recipientsAdd":
            case "recipientsChangeRole":
                v.getAsJsonObject().entrySet().forEach(e -> {
                    if (accounts.containsKey(e.getKey()) && !black.has(e.getKey())) {
                        JsonObject r = rec.has(e.getKey()) ? rec.getAsJsonObject(e.getKey()) : new JsonObject();
                        r.add("role", e.getValue());
                        rec.add(e.getKey(), r);
                    }
                });
                break;
            case "recipientsRemove":
            case "recipientsBlacklisted":
                v.getAsJsonArray().forEach(e -> {
                    gone.add(e.getAsString());
                    rec.remove(e.getAsString());
                    if (key.equals("recipientsBlacklisted")) {
                        black.add(e.getAsString(), o("accountId", e.getAsString(), "date", now()));
                    }
                });
                break;
            case "recipientsWhitelisted":
                v.getAsJsonArray().forEach(e -> black.remove(e.getAsString()));
                break;
            default:
                c.d.add(key, v);
        }
        // The channel goes first, so that a new member knows it before its system message.
        publishChannel(c, gone);
        for (Object[] ch : CHANGES) {
            if (ch[0].equals(key) && (Integer) ch[1] > 0) {
                post(c, a.id, (Integer) ch[1], o("media", o("channel", o(key, v))), null);
                gone.forEach(acc -> publish(acc, "message", c.msgs.get(c.msgs.size() - 1)));
            }
        }
        return o("url", c.d.get("url"));
    }

    JsonObject callCreate(Session s, Account a, JsonObject p) {
        Account to = s(p, "toAccount") != null ? accounts.get(s(p, "toAccount")) : byPhone(s(p, "toPhone"));
        if (to == null || to == a) {
            throw new Err(203, "not entitled: calls to numbers outside the network need a registered plan");
        }
        JsonObject privacy = to.privacy.get("call");
        if (blocks(to, a) || privacy != null && ("nobody".equals(s(privacy, "allowed")) || privacy.getAsJsonArray("ignores").contains(G.toJsonTree(a.id)))) {
            throw new Err(202, "the callee does not take calls from this account");
        }
        String channel = s(create(a, o("channelType", "DM", "recipients", new String[]{a.id, to.id}, "nsfw", false, "isPrivate", true)), "id");
        String video = Boolean.TRUE.equals(G.fromJson(p.get("useVideo"), Boolean.class)) ? "active" : "inactive";
        String ep = s(p, "endpointID"), peer = UUID.randomUUID().toString().toUpperCase();
        JsonArray parts = arr(Arrays.asList(
                o("id", ep, "accountID", a.id, "phoneNumber", a.phone, "role", "moderator", "direction", "out", "state", "INITIATED", "audio", "active", "video", video, "screen", "inactive"),
                o("id", peer, "accountID", to.id, "phoneNumber", to.phone, "role", "participant", "direction", "in", "state", "INITIATED", "audio", "active", "video", video, "screen", "inactive")));
        Call c = new Call(o("id", UUID.randomUUID().toString(), "channel", channel, "participants", parts, "state", "active", "type", "peer2peer"), obj(p, "sdp"));
        c.at.put(ep, s);
        calls.put(s(c.c, "id"), c);
        notify(to, "call.notify.invite", c.c, null);
        timer.schedule(() -> {
            synchronized (this) {
                if (c.connectedAt == 0 && "active".equals(s(c.c, "state"))) {
                    end(c, peer, "NO_ANSWER", null);
                }
            }
        }, RING_SECONDS, TimeUnit.SECONDS);
        return c.c;
    }

    Call call(JsonObject p, Account a) {
        Call c = calls.get(s(p, "callID"));
        if (c == null || !c.c.toString().contains("\"accountID\":\"" + a.id + "\"")) {
            throw new Err(200, "call not available");
        }
        return c;
    }

    static void setState(Call c, String ep, String state, String[] media) {
        for (JsonElement e : c.c.getAsJsonArray("participants")) {
            if (ep.equals(s(e.getAsJsonObject(), "id"))) {
                if (state != null) {
                    e.getAsJsonObject().addProperty("state", state);
                }
                if (media != null) {
                    e.getAsJsonObject().addProperty(media[0], media[1]);
                }
            }
        }
    }

    /** Sends a call notification to the other participants: to the session that holds each endpoint, or to all of its account's sessions. */
    void relay(Call c, String fromEp, String method, JsonObject params) {
        for (JsonElement e : c.c.getAsJsonArray("participants")) {
            JsonObject x = e.getAsJsonObject();
            Session at = c.at.get(s(x, "id"));
            if (!s(x, "id").equals(fromEp)) {
                if (at != null) {
                    send(at, o("version", 1.0, "id", UUID.randomUUID().toString().toUpperCase(), "method", method, "params", params));
                } else {
                    notify(accounts.get(s(x, "accountID")), method, params, null);
                }
            }
        }
    }

    /** Ends a call: bye to every other session of the participants, and a call record in the DM channel. */
    void end(Call c, String ep, String cause, Session by) {
        if ("ended".equals(s(c.c, "state"))) {
            return;
        }
        c.c.addProperty("state", "ended");
        List<JsonObject> active = new ArrayList<>();
        for (JsonElement e : c.c.getAsJsonArray("participants")) {
            JsonObject x = e.getAsJsonObject();
            x.addProperty("state", "ENDED");
            active.add(o("accountId", x.get("accountID"), "direction", x.get("direction"), "phone", x.get("phoneNumber")));
            for (Session t : sessionsOf(s(x, "accountID"))) {
                if (t != by) {
                    send(t, o("version", 1.0, "id", UUID.randomUUID().toString().toUpperCase(), "method", "call.notify.bye",
                            "params", o("callID", c.c.get("id"), "endpointID", ep, "cause", cause)));
                }
            }
        }
        JsonObject caller = c.c.getAsJsonArray("participants").get(0).getAsJsonObject();
        post(channels.get(s(c.c, "channel")), s(caller, "accountID"), 200, o("media", o("call", o("callId", c.c.get("id"), "callState", c.c.get("state"),
                "callType", c.c.get("type"), "video", "active".equals(s(caller, "video")), "activeParticipants", active,
                "callTime", c.connectedAt == 0 ? 0 : Math.round(now() - c.connectedAt)))), null);
    }

    JsonObject newApplication(Account a, String country) {
        a.documents.clear();
        a.application = o("applicationID", UUID.randomUUID().toString(), "accountID", a.id, "countryISOCode", country,
                "countryName", new Locale("", country).getDisplayCountry(Locale.ENGLISH), "status", "NEW",
                "firstName", a.firstName, "lastName", a.lastName, "createdAt", System.currentTimeMillis());
        return a.application;
    }

    static JsonObject application(Account a, String id) {
        if (a.application == null || !s(a.application, "applicationID").equals(id)) {
            throw new Err(300011, "Application does not exist. Please create application before submitting");
        }
        return a.application;
    }
}
