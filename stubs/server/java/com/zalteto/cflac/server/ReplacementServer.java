/*
 * Replacement of the app's backend (stubs/server). The real backend (app.example, kb.example) can't
 * be had, so this small server stands in for it on a loopback port: plain JDK HTTP
 * (com.sun.net.httpserver) for the REST calls, and the IM websocket (SockJS-style framing carrying
 * STOMP 1.1) on the same port, written on plain sockets. Its state lives in memory, seeded from
 * stubs/server/seed.json.
 *
 * Use: ReplacementServer server = ReplacementServer.start(0, Paths.get("stubs/server/seed.json"));
 *      server.baseUrl() -> "http://127.0.0.1:<port>"; ...; server.stop();
 * Start command: java ... com.zalteto.cflac.server.ReplacementServer [port] [seed.json]
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReplacementServer {
    /** One endpoint. Returns the JSON answer, or null when it has answered itself (files). */
    interface Handler {
        JsonElement handle(Req r) throws IOException;
    }

    final State state;
    final ImBroker im;
    final PushChannel push = new PushChannel();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> unknown = Collections.synchronizedList(new ArrayList<String>());
    private final ServerSocket front;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "replacement-server");
        t.setDaemon(true);
        return t;
    });

    private ReplacementServer(int port, Path seed) throws IOException {
        state = State.load(seed);
        im = new ImBroker(state);
        AccountApi.register(this);
        ContactApi.register(this);
        GroupApi.register(this);
        MessageApi.register(this);
        FileApi.register(this);
        PanApi.register(this);
        ConferenceApi.register(this);
        MiscApi.register(this);
        PinganApi.register(this);
        WebPages.register(this);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket(port, 50, loopback);
        pool.execute(this::acceptLoop);
    }

    /** Starts the server on the port (0 = a free one) with the state seeded from the file. */
    public static ReplacementServer start(int port, Path seed) throws IOException {
        return new ReplacementServer(port, seed);
    }

    /** Starts it with stubs/server/seed.json, relative to the project root (the working dir). */
    public static ReplacementServer start(int port) throws IOException {
        return start(port, Paths.get("stubs", "server", "seed.json"));
    }

    public int port() {
        return front.getLocalPort();
    }

    /** "127.0.0.1:port", what the app's server setting takes in place of its host. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public String baseUrl() {
        return "http://" + host();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        im.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- read-only views for tests ----

    /** Copies of the chat messages the server has stored, oldest first. */
    public List<JsonObject> messages() {
        synchronized (state) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : state.messages) {
                out.add(m.deepCopy());
            }
            return out;
        }
    }

    /**
     * A text message from a seeded user to a user or a group, stored and fanned out as if that user
     * had sent it on the IM channel (for tests acting as the other side). Returns its id.
     */
    public String post(String sender, String recipient, String text) {
        synchronized (state) {
            State.Group g = state.group(recipient);
            JsonObject m = im.buildMessage(sender, recipient, g != null ? g.type : "user", Json.obj("msg", text), "",
                    new ArrayList<String>());
            im.post(m);
            return Json.str(m, "id");
        }
    }

    /** As post, a message with a file part (a place, a picture, ...) as the app's file bean writes it. */
    public String postFile(String sender, String recipient, String text, JsonObject file) {
        synchronized (state) {
            State.Group g = state.group(recipient);
            JsonObject m = im.buildMessage(sender, recipient, g != null ? g.type : "user",
                    Json.obj("msg", text, "file", file), "", new ArrayList<String>());
            im.post(m);
            return Json.str(m, "id");
        }
    }

    /**
     * A message from an account that is no user (a micro app, an official account, the work or meeting
     * notices) to a user, in a conversation of the given type; the message part keeps every field the
     * account sends (msg, funname, url, ...). Returns its id.
     */
    public String postAs(String account, String accountName, String recipient, String type, JsonObject message) {
        synchronized (state) {
            JsonObject m = im.buildMessage(account, recipient, "user", message, "", new ArrayList<String>());
            for (Map.Entry<String, JsonElement> e : message.entrySet()) {
                if (!m.getAsJsonObject("message").has(e.getKey())) {
                    m.getAsJsonObject("message").add(e.getKey(), e.getValue());
                }
            }
            m.addProperty("type", type);
            m.addProperty("senderName", accountName);
            if (type.startsWith("public_account")) {
                // an official account's post: the account is the conversation, pushed to the follower
                m.addProperty("recipient", account);
                m.addProperty("recipientName", accountName);
                state.messages.add(m);
                im.toUser(recipient, ImBroker.SINGLE, m);
            } else {
                im.post(m);
            }
            return Json.str(m, "id");
        }
    }

    /** The STOMP frames the clients sent, in order. */
    public List<String> frames() {
        synchronized (im.frames) {
            return new ArrayList<>(im.frames);
        }
    }

    /** "METHOD /path" of every HTTP request served, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Paths asked for that no endpoint serves. */
    public List<String> unknownPaths() {
        synchronized (unknown) {
            return new ArrayList<>(unknown);
        }
    }

    /** A copy of the user's profile as the server holds it, or null. */
    public JsonObject user(String userId) {
        synchronized (state) {
            return state.userJson(userId, null);
        }
    }

    /** The cloud-push channel (devices, pushed messages, receipts). */
    public PushChannel push() {
        return push;
    }

    /** Whether the user has a connected IM socket. */
    public boolean isOnline(String userId) {
        return im.isOnline(userId);
    }

    /** The names of the subscriptions the user's sockets hold. */
    public List<String> subscriptions(String userId) {
        List<String> out = new ArrayList<>();
        for (ImBroker.Conn c : im.connections()) {
            if (c.session.userId.equals(userId)) {
                out.addAll(c.subs.values());
            }
        }
        return out;
    }

    /** The last SMS code sent to the mobile number (registration, password reset), or null. */
    public String smsCode(String mobile) {
        synchronized (state) {
            JsonObject sent = state.find("smsCodes", "mobile", mobile);
            return sent == null ? null : Json.str(sent, "code");
        }
    }

    /** The ids of a group's members, or none where there is no such group. */
    public List<String> groupMembers(String groupId) {
        synchronized (state) {
            State.Group g = state.group(groupId);
            return g == null ? new ArrayList<>() : new ArrayList<>(g.members);
        }
    }

    /** Copies of the certification forms the user submitted (each with its status). */
    public List<JsonObject> certifications(String userId) {
        synchronized (state) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : state.list("certifications")) {
                if (userId.equals(Json.str(c, "userId"))) {
                    out.add(c.deepCopy());
                }
            }
            return out;
        }
    }

    /** Publishes a new app version that version/lastest offers (for tests acting as the operator). */
    public void publishVersion(String versionNum, String downloadUri, String updateInfo) {
        synchronized (state) {
            state.version.addProperty("versionNum", versionNum);
            state.version.addProperty("downloadUri", downloadUri);
            state.version.addProperty("updateInfo", updateInfo);
        }
    }

    /** Names of the files uploaded so far. */
    public List<String> uploads() {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            for (State.Blob b : state.blobs.values()) {
                out.add(b.name);
            }
            return out;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "server", "seed.json");
        ReplacementServer server = start(port, seed);
        System.out.println("replacement server at " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- routing ----

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    void routes(Handler h, String... paths) {
        for (String p : paths) {
            routes.put(p, h);
        }
    }

    void prefix(String pathPrefix, Handler h) {
        prefixes.put(pathPrefix, h);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex, state);
            String path = r.path.replaceAll("/{2,}", "/");
            requests.add(ex.getRequestMethod() + " " + path);
            Handler h = routes.get(path);
            if (h == null && path.endsWith("/")) {
                h = routes.get(path.substring(0, path.length() - 1));
            }
            if (h == null) {
                String best = null;
                for (String p : prefixes.keySet()) {
                    if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                        best = p;
                    }
                }
                h = best == null ? null : prefixes.get(best);
            }
            if (h == null) {
                unknown.add(path);
                System.err.println("[replacement-server] no endpoint for " + path);
                r.send(404, "application/json;charset=UTF-8",
                        Json.GSON.toJson(Json.fail("404", "no endpoint " + path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonElement answer;
            synchronized (state) {
                answer = h.handle(r);
            }
            if (answer != null && !r.answered()) {
                r.json(answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = Json.GSON.toJson(Json.fail("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(500, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    // ---- the front door: websocket upgrades go to the IM broker, the rest to the HTTP server ----

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket s = front.accept();
                pool.execute(() -> connection(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connection(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int matched = 0;
            while (matched < 4 && head.size() < 65536) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.write(b);
                matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            String[] lines = head.toString("ISO-8859-1").split("\r\n");
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
                }
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                String target = lines[0].split(" ")[1];
                if (target.startsWith(PushChannel.PATH)) {
                    push.serve(client, in, headers, target);
                    return;
                }
                im.serve(client, in, headers);
                return;
            }
            Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
            back.getOutputStream().write(head.toByteArray());
            pool.execute(() -> {
                try {
                    pump(back.getInputStream(), back, client, true);
                } catch (IOException e) {
                    closeQuietly(client);
                }
            });
            pump(in, client, back, false);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    private static void pump(InputStream in, Socket from, Socket to, boolean closeBoth) {
        byte[] buf = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // one side closed
        } finally {
            if (closeBoth) {
                closeQuietly(from);
                closeQuietly(to);
            } else {
                try {
                    to.shutdownOutput();
                } catch (IOException ignored) {
                    closeQuietly(to);
                }
            }
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
