/*
 * Replacement of the app's backend (stubs/server): the IM channel. A SockJS-style websocket
 * ("o" open frame, "a[...]" message arrays, "h" heartbeats) carrying STOMP 1.1 frames: CONNECT ->
 * CONNECTED, SUBSCRIBE / UNSUBSCRIBE, SEND. Chat messages are stored, counted as unread and
 * unpushed, and fanned out to the subscriptions of their recipients (and the sender's, as the ack);
 * SUBSCRIBE on an /app/... destination is a request that gets one MESSAGE reply on that destination.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class ImBroker {
    static final String Q = "/user/exchange/amq.direct/";
    static final String SINGLE = Q + "mobile-messages";
    static final String SECURITY = Q + "security-mobile-messages";
    static final String UNREAD_STATE = Q + "mobile-unread-state";
    static final String REFRESH = Q + "refresh-messages";
    static final String FRIEND = Q + "friend-message";
    static final String APPLY = Q + "apply-message";
    static final String CONFERENCE = Q + "voice-conference";
    static final String LOGIN_NEW = Q + "mobile-login-new";
    static final String GROUP_MESSAGES = "/topic/discussiongroup-messages-";
    static final String GROUP_CHANGE = "/topic/discussiongroup-change-";
    static final String NEW_GROUP = "/topic/discussiongroup-obtain-";
    private static final int PAGE = 20;

    /** One websocket connection of a logged-in user. */
    static final class Conn {
        final State.Session session;
        final WebSocket ws;
        /** subscription id -> destination */
        final Map<String, String> subs = new ConcurrentHashMap<>();
        volatile boolean connected;
        /** the server's address as the client reached it, for the addresses the assistant answers */
        String base = "";

        Conn(State.Session session, WebSocket ws) {
            this.session = session;
            this.ws = ws;
        }
    }

    private final State st;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final AtomicLong messageIds = new AtomicLong();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "im-heartbeat");
        t.setDaemon(true);
        return t;
    });
    /** Every STOMP frame the clients sent, in order (for tests and logs). */
    final List<String> frames = Collections.synchronizedList(new ArrayList<String>());

    ImBroker(State st) {
        this.st = st;
        timer.scheduleAtFixedRate(() -> {
            for (Conn c : conns) {
                send(c, "h");
            }
        }, 25, 25, TimeUnit.SECONDS);
    }

    void stop() {
        timer.shutdownNow();
        for (Conn c : conns) {
            c.ws.close();
        }
        conns.clear();
    }

    boolean isOnline(String userId) {
        for (Conn c : conns) {
            if (c.connected && c.session.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    List<Conn> connections() {
        return new ArrayList<>(conns);
    }

    // ------------------------------------------------------------------ connection

    /** Runs on the connection's thread until the socket closes. */
    void serve(Socket socket, InputStream in, Map<String, String> headers) throws IOException {
        State.Session session = st.session(sessionToken(headers.get("cookie")));
        if (session == null || !session.imAuth) {
            WebSocket.reject(socket, 401, "Unauthorized");
            return;
        }
        WebSocket ws = new WebSocket(socket, in);
        ws.accept(headers.getOrDefault("sec-websocket-key", ""));
        Conn conn = new Conn(session, ws);
        conn.base = "http://" + headers.getOrDefault("host", "127.0.0.1");
        conns.add(conn);
        try {
            ws.sendText("o");
            String text;
            while ((text = ws.readText()) != null) {
                onText(conn, text);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            conns.remove(conn);
            ws.close();
        }
    }

    /** The session token from the handshake's cookie header, "[A=1;B=2]" or "A=1; B=2". */
    static String sessionToken(String cookie) {
        if (cookie == null) {
            return null;
        }
        String c = cookie.trim();
        if (c.startsWith("[")) {
            c = c.substring(1);
        }
        if (c.endsWith("]")) {
            c = c.substring(0, c.length() - 1);
        }
        for (String pair : c.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(State.COOKIE)) {
                return pair.substring(eq + 1).trim();
            }
        }
        return null;
    }

    private void onText(Conn conn, String text) {
        String t = text.trim();
        if (t.isEmpty()) {
            return;
        }
        List<String> stompFrames = new ArrayList<>();
        if (t.startsWith("[")) {
            try {
                for (JsonElement e : Json.parse(t).getAsJsonArray()) {
                    stompFrames.add(e.getAsString());
                }
            } catch (RuntimeException e) {
                stompFrames.add(unescape(t.substring(t.startsWith("[\"") ? 2 : 1,
                        t.endsWith("\"]") ? t.length() - 2 : t.length())));
            }
        } else {
            stompFrames.add(t);
        }
        for (String f : stompFrames) {
            try {
                onFrame(conn, f);
            } catch (RuntimeException e) {
                System.err.println("[replacement-server] bad frame " + f + ": " + e);
            }
        }
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'n') {
                    sb.append('\n');
                } else if (n == 'r') {
                    sb.append('\r');
                } else if (n == 't') {
                    sb.append('\t');
                } else if (n == 'u' && i + 4 < s.length()) {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(n);
                }
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private void onFrame(Conn conn, String frame) {
        String f = frame;
        while (f.startsWith("\n") || f.startsWith("\r")) {
            f = f.substring(1);
        }
        if (f.isEmpty()) {
            return;
        }
        int nul = f.indexOf('\u0000');
        if (nul >= 0) {
            f = f.substring(0, nul);
        }
        int headEnd = f.indexOf("\n\n");
        String head = headEnd < 0 ? f : f.substring(0, headEnd);
        String body = headEnd < 0 ? "" : f.substring(headEnd + 2);
        String[] lines = head.split("\r?\n");
        String command = lines[0].trim();
        Map<String, String> h = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                h.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
        }
        frames.add(frame);
        String dest = h.getOrDefault("destination", "");
        String uid = conn.session.userId;
        switch (command) {
            case "CONNECT":
            case "STOMP":
                conn.connected = true;
                send(conn, "a" + Json.GSON.toJson(new String[] {"CONNECTED\nversion:1.1\nheart-beat:0,0\n\n\u0000"}));
                break;
            case "SUBSCRIBE":
                String id = h.getOrDefault("id", "sub-" + messageIds.incrementAndGet());
                if (dest.startsWith("/app/")) {
                    JsonElement reply;
                    synchronized (st) {
                        reply = app(conn, dest);
                    }
                    deliverTo(conn, id, dest, reply);
                } else {
                    conn.subs.put(id, dest);
                }
                break;
            case "UNSUBSCRIBE":
                conn.subs.remove(h.getOrDefault("id", ""));
                break;
            case "SEND":
                synchronized (st) {
                    onSend(conn, uid, dest, body);
                }
                break;
            case "DISCONNECT":
                conn.ws.close();
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ delivery

    private void send(Conn c, String text) {
        try {
            c.ws.sendText(text);
        } catch (IOException e) {
            conns.remove(c);
            c.ws.close();
        }
    }

    private void deliverTo(Conn c, String subId, String destination, JsonElement body) {
        String text = body.isJsonPrimitive() ? body.getAsString() : Json.GSON.toJson(body);
        int length = text.getBytes(StandardCharsets.UTF_8).length;
        String frame = "MESSAGE\ndestination:" + destination
                + "\ncontent-type:application/json;charset=UTF-8\nsubscription:" + subId
                + "\nmessage-id:" + messageIds.incrementAndGet() + "\ncontent-length:" + length
                + "\n\n" + text + "\u0000";
        send(c, "a" + Json.GSON.toJson(new String[] {frame}));
    }

    /** Sends the body to every subscription of the user on that destination; false if none. */
    boolean toUser(String userId, String destination, JsonElement body) {
        return toUser(userId, destination, body, null);
    }

    /** Like toUser, leaving out one connection (the device that caused the event). */
    boolean toUser(String userId, String destination, JsonElement body, Conn except) {
        boolean any = false;
        for (Conn c : conns) {
            if (c == except || !c.connected || !c.session.userId.equals(userId)) {
                continue;
            }
            for (Map.Entry<String, String> s : c.subs.entrySet()) {
                if (s.getValue().equals(destination)) {
                    deliverTo(c, s.getKey(), destination, body);
                    any = true;
                }
            }
        }
        return any;
    }

    /** Pushes a refresh notice (refresh-messages) to the user's devices. */
    void refresh(String userId, JsonObject notice, Conn except) {
        toUser(userId, REFRESH, notice, except);
    }

    /** Tells every other device of the user that a new login happened there (mobile-login-new). */
    void newLogin(String userId, String devId) {
        toUser(userId, LOGIN_NEW, new com.google.gson.JsonPrimitive(devId == null ? "" : devId));
    }

    // ------------------------------------------------------------------ chat store

    static boolean isGroupType(String type) {
        return "group".equals(type) || "teamGroup".equals(type) || "groupMeeting".equals(type)
                || "groupTraining".equals(type);
    }

    /** "user:<peer>" or "group:<gid>" as seen by the viewer. */
    static String convKey(JsonObject m, String viewer) {
        if (isGroupType(Json.str(m, "type"))) {
            return "group:" + Json.str(m, "discussionGroupId");
        }
        String sender = Json.str(m, "sender");
        return "user:" + (viewer.equals(sender) ? Json.str(m, "recipient") : sender);
    }

    private static String target(String convKey) {
        return convKey.substring(convKey.indexOf(':') + 1);
    }

    /** The message as one participant sees it: unread counter, the peer's id, online state. */
    JsonObject view(JsonObject m, String viewer) {
        JsonObject c = m.deepCopy();
        String key = convKey(m, viewer);
        Integer unread = st.userMap(st.unread, viewer).get(key);
        c.addProperty("newMsgCtr", unread == null ? 0 : unread);
        c.addProperty("userId", target(key));
        if (!isGroupType(Json.str(m, "type"))) {
            c.addProperty("online", isOnline(target(key)) ? 1 : 0);
            c.addProperty("dept", st.deptName(Json.str(st.users.get(target(key)), "deptId")));
            c.addProperty("starFlag", st.userSet(st.stars, viewer).contains(Json.str(m, "sender")));
        }
        return c;
    }

    private List<String> participants(JsonObject m) {
        if (isGroupType(Json.str(m, "type"))) {
            State.Group g = st.group(Json.str(m, "discussionGroupId"));
            return g == null ? new ArrayList<String>() : new ArrayList<>(g.members);
        }
        List<String> l = new ArrayList<>();
        l.add(Json.str(m, "sender"));
        if (!Json.str(m, "recipient").equals(Json.str(m, "sender"))) {
            l.add(Json.str(m, "recipient"));
        }
        return l;
    }

    private void touchRecent(String userId, String key, String type, long time) {
        Map<String, JsonObject> r = st.userMap(st.recent, userId);
        JsonObject e = r.remove(key);
        if (e == null) {
            e = Json.obj("targetId", target(key), "type", type, "topFlag", "0", "topTime", 0);
        }
        e.addProperty("time", time);
        r.put(key, e);
    }

    /** Builds the stored message from a SEND body of /app/chat or /app/discussiongroup-chat. */
    JsonObject buildMessage(String sender, String recipient, String type, JsonObject inner, String clientId,
            List<String> refer) {
        State.Group g = isGroupType(type) ? st.group(recipient) : null;
        JsonObject message = Json.obj("msg", decodeMsg(Json.str(inner, "msg")),
                "type", Json.str(inner, "type"), "subType", Json.str(inner, "subType"),
                "langJson", Json.str(inner, "langJson"));
        if (inner.has("msgJson") && !inner.get("msgJson").isJsonNull()) {
            // only a card carries one: a plain message has none (the collection list tells them apart so)
            message.add("msgJson", inner.get("msgJson"));
        }
        if (inner.has("file") && inner.get("file").isJsonObject()) {
            message.add("file", inner.getAsJsonObject("file"));
        }
        if (inner.has("id")) {
            // a card that points at a record (a team discussion) carries the record's id
            message.add("id", inner.get("id"));
        }
        JsonArray stars = new JsonArray();
        if (g != null) {
            for (String member : g.members) {
                if (st.userSet(st.stars, member).contains(sender)) {
                    stars.add(member);
                }
            }
        }
        return Json.obj("id", clientId.isEmpty() ? st.newId("m") : clientId,
                "sender", sender, "senderName", st.userName(sender),
                "recipient", recipient, "recipientName", g != null ? g.name : st.userName(recipient),
                "time", System.currentTimeMillis(), "type", g != null ? g.type : type,
                "extraType", g != null ? g.extraType : "",
                "discussionGroupId", g != null ? g.id : "", "name", g != null ? g.name : "",
                "avatar", g != null ? g.avatar : "", "dept", st.deptName(Json.str(st.users.get(sender), "deptId")),
                "creatorId", g != null ? g.creatorId : "", "referUserIdList", refer,
                "starFlag", false, "starUserIds", stars, "message", message);
    }

    private static String decodeMsg(String msg) {
        try {
            return URLDecoder.decode(msg, "UTF-8");
        } catch (Exception e) {
            return msg;
        }
    }

    /** Stores a chat message, counts it as unread and unpushed for the others, and fans it out. */
    void post(JsonObject m) {
        String sender = Json.str(m, "sender");
        if (!st.messageById.containsKey(Json.str(m, "id"))) {
            st.messages.add(m);
            st.messageById.put(Json.str(m, "id"), m);
        } else {
            m = st.messageById.get(Json.str(m, "id"));
        }
        boolean group = isGroupType(Json.str(m, "type"));
        for (String p : participants(m)) {
            String key = convKey(m, p);
            touchRecent(p, key, Json.str(m, "type"), Json.num(m, "time", 0));
            if (!p.equals(sender)) {
                Map<String, Integer> u = st.userMap(st.unread, p);
                u.put(key, (u.containsKey(key) ? u.get(key) : 0) + 1);
                st.userSet(st.unpushed, p).add(Json.str(m, "id"));
            }
        }
        fanOut(m, group);
    }

    private void fanOut(JsonObject m, boolean group) {
        for (String p : participants(m)) {
            if (group) {
                toUser(p, GROUP_MESSAGES + Json.str(m, "discussionGroupId"), view(m, p));
            } else {
                toUser(p, SINGLE, view(m, p));
            }
        }
    }

    /** Replaces the message by a recall notice for everyone; false unless the sender asks. */
    boolean recall(String userId, String recordId) {
        JsonObject m = st.messageById.get(recordId);
        if (m == null || !Json.str(m, "sender").equals(userId)) {
            return false;
        }
        m.add("message", Json.obj("msg", st.userName(userId) + "撤回了一条消息", "type", "system",
                "subType", "recall", "langJson", "", "msgJson", null));
        for (String p : participants(m)) {
            if (!p.equals(userId)) {
                List<JsonObject> l = st.recalled.computeIfAbsent(p, k -> new ArrayList<JsonObject>());
                l.add(m);
            }
        }
        fanOut(m, isGroupType(Json.str(m, "type")));
        return true;
    }

    /** The viewer's messages of one conversation, oldest first, without deleted or cleared ones. */
    List<JsonObject> history(String viewer, String key) {
        Long clearedBefore = st.userMap(st.cleared, viewer).get(key);
        Set<String> deleted = st.userSet(st.deleted, viewer);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : st.messages) {
            if (!convKey(m, viewer).equals(key) || deleted.contains(Json.str(m, "id"))) {
                continue;
            }
            if (!participants(m).contains(viewer)) {
                continue;
            }
            if (clearedBefore != null && Json.num(m, "time", 0) <= clearedBefore) {
                continue;
            }
            out.add(m);
        }
        return out;
    }

    /** Up to a page of messages older than the cursor (ms), or the newest ones for "now". */
    private JsonArray page(String viewer, String key, String cursor) {
        long before;
        try {
            before = Long.parseLong(cursor);
        } catch (NumberFormatException e) {
            before = Long.MAX_VALUE;
        }
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject m : history(viewer, key)) {
            if (Json.num(m, "time", 0) < before) {
                older.add(m);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : older.subList(Math.max(0, older.size() - PAGE), older.size())) {
            out.add(view(m, viewer));
        }
        return out;
    }

    /** The recent conversations of the user, newest first (panel-mobile-recent). */
    JsonArray recentList(String userId, boolean groupsOnly) {
        List<Map.Entry<String, JsonObject>> entries = new ArrayList<>(st.userMap(st.recent, userId).entrySet());
        Collections.reverse(entries);
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonObject> e : entries) {
            String key = e.getKey();
            if (groupsOnly && !key.startsWith("group:")) {
                continue;
            }
            List<JsonObject> h = history(userId, key);
            JsonObject item;
            if (!h.isEmpty()) {
                item = view(h.get(h.size() - 1), userId);
            } else if (key.startsWith("group:") && st.group(target(key)) != null) {
                State.Group g = st.group(target(key));
                item = Json.obj("id", "", "sender", "", "senderName", "", "recipient", g.id, "recipientName", g.name,
                        "time", Json.num(e.getValue(), "time", g.createTime), "type", g.type,
                        "extraType", g.extraType, "discussionGroupId", g.id, "name", g.name, "avatar", g.avatar,
                        "dept", "", "creatorId", g.creatorId, "userId", g.id, "newMsgCtr", 0,
                        "referUserIdList", new JsonArray(), "starFlag", false, "starUserIds", new JsonArray(),
                        "message", Json.obj("msg", "", "type", "", "subType", "", "langJson", "", "msgJson", null));
            } else {
                continue;
            }
            item.addProperty("topFlag", Json.str(e.getValue(), "topFlag"));
            item.addProperty("topTime", Json.num(e.getValue(), "topTime", 0));
            out.add(item);
        }
        return out;
    }

    // ------------------------------------------------------------------ SEND

    private void onSend(Conn conn, String uid, String dest, String body) {
        JsonObject b = new JsonObject();
        if (body.trim().startsWith("{")) {
            try {
                b = Json.parse(body).getAsJsonObject();
            } catch (RuntimeException e) {
                b = new JsonObject();
            }
        }
        if (dest.equals("/app/chat") || dest.equals("/app/discussiongroup-chat")
                || dest.equals("/app/mobile-security-chat")) {
            JsonObject inner = new JsonObject();
            String text = Json.str(b, "message");
            try {
                JsonElement e = Json.parse(text);
                if (e.isJsonObject()) {
                    inner = e.getAsJsonObject();
                } else {
                    inner.addProperty("msg", text);
                }
            } catch (RuntimeException e) {
                inner.addProperty("msg", text);
            }
            String clientId = Json.str(b, "id");
            if (clientId.isEmpty()) {
                clientId = Json.str(b, "mid");
            }
            if (clientId.isEmpty()) {
                clientId = Json.str(b, "");
            }
            List<String> refer = new ArrayList<>();
            for (String r : Json.str(b, "referUserIdList").split("[,;]")) {
                if (!r.trim().isEmpty()) {
                    refer.add(r.trim());
                }
            }
            String recipient = Json.str(b, "recipient");
            if (dest.equals("/app/chat")) {
                if (st.users.containsKey(recipient)) {
                    JsonObject m = buildMessage(uid, recipient, "user", inner, clientId, refer);
                    boolean fresh = !st.messageById.containsKey(Json.str(m, "id"));
                    post(m);
                    // the assistant (a user with a help text) answers a new question
                    JsonObject answer = fresh && !Json.str(st.users.get(recipient), "helpText").isEmpty()
                            ? MiscApi.assistantAnswer(st, m, conn.base) : null;
                    if (answer != null) {
                        post(buildMessage(recipient, uid, "user", answer, "", new ArrayList<String>()));
                    }
                }
            } else if (dest.equals("/app/discussiongroup-chat")) {
                State.Group g = st.group(recipient);
                if (g != null && g.members.contains(uid) && !g.banned.contains(uid)) {
                    post(buildMessage(uid, recipient, g.type, inner, clientId, refer));
                }
            } else {
                JsonObject m = buildMessage(uid, recipient, "security", inner, clientId, refer);
                m.addProperty("type", "security");
                toUser(recipient, SECURITY, view(m, recipient));
                toUser(uid, SECURITY, view(m, uid));
            }
        } else if (dest.startsWith("/app/recent-delete-")) {
            String[] parts = dest.substring("/app/recent-delete-".length()).split("-");
            if (parts.length >= 2) {
                String type = parts[1];
                String key = (isGroupType(type) || type.startsWith("public_account") ? "group:" : "user:") + parts[0];
                st.userMap(st.recent, uid).remove(key);
                refresh(uid, Json.obj("type", "refresh_recent_delete", "contactId", parts[0], "value", type,
                        "sender", parts.length > 2 ? parts[2] : ""), conn);
            }
        } else if (dest.startsWith("/app/mobile-security-chat-invite-")) {
            String target = dest.substring("/app/mobile-security-chat-invite-".length());
            JsonObject invite = buildMessage(uid, target, "security", Json.obj("msg", "", "type", "invite"), "", new ArrayList<String>());
            invite.addProperty("type", "security");
            toUser(target, SECURITY, invite);
        }
        // /app/mobile-heartbeat and /app/security-chat-record-confirm-... need no answer
    }

    // ------------------------------------------------------------------ /app requests

    private JsonElement app(Conn conn, String dest) {
        String uid = conn.session.userId;
        if (dest.equals("/app/panel-mobile-recent")) {
            return recentList(uid, false);
        } else if (dest.equals("/app/panel-recent-discussiongroups")) {
            return recentList(uid, true);
        } else if (dest.equals("/app/discussiongroup-obtain")) {
            JsonArray out = new JsonArray();
            for (State.Group g : st.groupsOf(uid)) {
                out.add(st.groupJson(g, uid));
            }
            return out;
        } else if (dest.startsWith("/app/mobile-chat-records-user-")) {
            String rest = dest.substring("/app/mobile-chat-records-user-".length());
            int dash = rest.lastIndexOf('-');
            return page(uid, "user:" + (dash < 0 ? rest : rest.substring(0, dash)), dash < 0 ? "now" : rest.substring(dash + 1));
        } else if (dest.startsWith("/app/mobile-chat-records-discussiongroup-")) {
            String rest = dest.substring("/app/mobile-chat-records-discussiongroup-".length());
            int dash = rest.lastIndexOf('-');
            return page(uid, "group:" + (dash < 0 ? rest : rest.substring(0, dash)), dash < 0 ? "now" : rest.substring(dash + 1));
        } else if (dest.startsWith("/app/discussiongroup-member-obtain-")) {
            State.Group g = st.group(dest.substring("/app/discussiongroup-member-obtain-".length()));
            JsonArray out = new JsonArray();
            if (g != null) {
                for (String m : g.members) {
                    JsonObject u = st.userJson(m, uid);
                    if (u != null) {
                        u.addProperty("id", m);
                        u.addProperty("name", Json.str(u, "userName"));
                        u.addProperty("online", isOnline(m) ? 1 : 0);
                        u.addProperty("creatorId", g.creatorId);
                        u.addProperty("teamAdmin", g.admins.contains(m));
                        out.add(u);
                    }
                }
            }
            return out;
        } else if (dest.startsWith("/app/discussiongroup-create-")) {
            return createGroup(uid, dest.substring("/app/discussiongroup-create-".length()));
        } else if (dest.startsWith("/app/discussiongroup-quit-")) {
            return quitGroup(uid, dest.substring("/app/discussiongroup-quit-".length()));
        } else if (dest.matches("/app/discussiongroup-.+-remove-.+")) {
            String rest = dest.substring("/app/discussiongroup-".length());
            int at = rest.indexOf("-remove-");
            return removeMember(uid, rest.substring(0, at), rest.substring(at + "-remove-".length()));
        } else if (dest.startsWith("/app/remove-unpushed-")) {
            String rest = dest.substring("/app/remove-unpushed-".length());
            int dash = rest.lastIndexOf('-');
            st.userSet(st.unpushed, uid).remove(dash < 0 ? rest : rest.substring(0, dash));
            return new JsonObject();
        } else if (dest.startsWith("/app/mobile-chating-start-") || dest.startsWith("/app/mobile-chating-end-")) {
            return chatOpened(conn, "user", dest.substring(dest.indexOf("-", "/app/mobile-chating-".length()) + 1));
        } else if (dest.startsWith("/app/mobile-discussiongroup-chating-start-")
                || dest.startsWith("/app/mobile-discussiongroup-chating-end-")) {
            String gid = dest.substring(dest.indexOf("-", "/app/mobile-discussiongroup-chating-".length()) + 1);
            State.Group g = st.group(gid);
            return chatOpened(conn, g == null ? "group" : g.type, gid);
        } else if (dest.startsWith("/app/mobile-unread-user-") || dest.startsWith("/app/mobile-unread-discussiongroup-")) {
            boolean user = dest.startsWith("/app/mobile-unread-user-");
            String id = dest.substring((user ? "/app/mobile-unread-user-" : "/app/mobile-unread-discussiongroup-").length());
            Integer n = st.userMap(st.unread, uid).get((user ? "user:" : "group:") + id);
            return Json.obj("contactId", id, "newMsgCtr", n == null ? 0 : n, "online", user && isOnline(id) ? 1 : 0);
        } else if (dest.startsWith("/app/panel-ask-users-")) {
            JsonArray out = new JsonArray();
            for (String id : dest.substring("/app/panel-ask-users-".length()).split("[,;]")) {
                if (st.users.containsKey(id)) {
                    out.add(Json.obj("id", id, "name", st.userName(id), "avatar", id,
                            "dept", st.deptName(Json.str(st.users.get(id), "deptId")), "online", isOnline(id) ? 1 : 0));
                }
            }
            return out;
        } else if (dest.equals("/app/panel-mobile-unread")) {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Integer> e : st.userMap(st.unread, uid).entrySet()) {
                out.add(Json.obj("contactId", target(e.getKey()), "type", e.getKey().startsWith("group:") ? "group" : "user",
                        "newMsgCtr", e.getValue()));
            }
            return out;
        } else if (dest.equals("/app/panel-all-users")) {
            JsonArray out = new JsonArray();
            for (String id : st.users.keySet()) {
                out.add(Json.obj("id", id, "name", st.userName(id), "online", isOnline(id) ? 1 : 0));
            }
            return out;
        }
        // security chat open/close and other notices: a plain acknowledgement
        return Json.obj("code", "0", "msg", "");
    }

    private JsonObject chatOpened(Conn conn, String type, String target) {
        String uid = conn.session.userId;
        String key = (isGroupType(type) ? "group:" : "user:") + target;
        st.userMap(st.unread, uid).remove(key);
        toUser(uid, UNREAD_STATE, Json.obj("state", "open", "contactId", target, "type", type), conn);
        return new JsonObject();
    }

    /** Creates a group of the given members (creator included) and tells them. */
    JsonObject createGroup(String uid, String spec) {
        int dash = spec.lastIndexOf('-');
        String type = dash < 0 ? "group" : spec.substring(dash + 1);
        String ids = dash < 0 ? spec : spec.substring(0, dash);
        List<String> members = new ArrayList<>();
        members.add(uid);
        for (String id : ids.split("[,;|\\-\\s]+")) {
            if (st.users.containsKey(id) && !members.contains(id)) {
                members.add(id);
            }
        }
        if (members.size() < 2) {
            return Json.fail("-1", "群成员不足");
        }
        State.Group g = newGroup(uid, isGroupType(type) ? type : "group", "", members);
        return Json.ok("discussionGroupId", g.id, "discussionGroupName", g.name, "id", g.id, "name", g.name,
                "count", g.members.size(), "creatorId", g.creatorId, "type", g.type, "avatar", g.avatar);
    }

    State.Group newGroup(String creator, String type, String name, List<String> members) {
        State.Group g = new State.Group();
        g.id = st.newId("g");
        g.type = type;
        g.creatorId = creator;
        g.members.addAll(members);
        g.admins.add(creator);
        g.createTime = System.currentTimeMillis();
        if (name == null || name.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < members.size() && i < 3; i++) {
                sb.append(i > 0 ? "、" : "").append(st.userName(members.get(i)));
            }
            name = sb.toString();
        }
        g.name = name;
        st.groups.put(g.id, g);
        for (String m : members) {
            touchRecent(m, "group:" + g.id, g.type, g.createTime);
        }
        announceGroup(g, members, st.userName(creator));
        return g;
    }

    /** discussiongroup-obtain- to the listed members: a new group, or they were invited. */
    void announceGroup(State.Group g, List<String> to, String text) {
        JsonObject notice = st.groupJson(g, "");
        notice.add("message", Json.obj("msg", text, "type", "system", "subType", "group_create", "langJson", ""));
        for (String m : to) {
            toUser(m, NEW_GROUP, notice);
        }
    }

    /** discussiongroup-change-{gid}: {type: dissolved | user | name, value} */
    void groupChanged(State.Group g, List<String> to, String type, String value) {
        JsonObject change = Json.obj("type", type, "value", value, "id", g.id, "name", g.name);
        for (String m : to) {
            toUser(m, GROUP_CHANGE + g.id, change);
        }
    }

    JsonObject quitGroup(String uid, String gid) {
        State.Group g = st.group(gid);
        if (g == null || !g.members.contains(uid)) {
            return Json.fail("-1", "不在群中");
        }
        List<String> before = new ArrayList<>(g.members);
        if (g.creatorId.equals(uid)) {
            st.groups.remove(gid);
            groupChanged(g, before, "dissolved", gid);
        } else {
            g.members.remove(uid);
            groupChanged(g, before, "user", uid);
        }
        st.userMap(st.recent, uid).remove("group:" + gid);
        return Json.ok();
    }

    JsonObject removeMember(String uid, String gid, String member) {
        State.Group g = st.group(gid);
        if (g == null || !(g.creatorId.equals(uid) || g.admins.contains(uid)) || !g.members.contains(member)) {
            return Json.fail("-1", "无权操作");
        }
        List<String> before = new ArrayList<>(g.members);
        g.members.remove(member);
        g.admins.remove(member);
        groupChanged(g, before, "user", member);
        return Json.ok();
    }
}
