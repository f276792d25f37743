/*
 * Replacement of the app's backend (stubs/server): one HTTP request. Every endpoint accepts GET and
 * POST; the parameters come from the query, an urlencoded form, a multipart body or a JSON body.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {
    /** A file part of a multipart body. */
    static final class Part {
        final String field;
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String field, String fileName, String contentType, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final HttpExchange ex;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    JsonElement jsonBody;
    private final State state;
    private boolean answered;

    Req(HttpExchange ex, State state) throws IOException {
        this.ex = ex;
        this.state = state;
        this.path = ex.getRequestURI().getRawPath();
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (body.length == 0) {
            return;
        }
        if (lower.startsWith("multipart/")) {
            parseMultipart(body, boundary(type));
        } else if (lower.contains("json") || (lower.isEmpty() && (body[0] == '{' || body[0] == '['))) {
            parseJson(new String(body, StandardCharsets.UTF_8));
        } else {
            String text = new String(body, StandardCharsets.UTF_8);
            if (text.startsWith("{") || text.startsWith("[")) {
                parseJson(text);
            } else {
                parseForm(text);
            }
        }
    }

    String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** The first non-empty of several parameter names. */
    String p(String... keys) {
        for (String k : keys) {
            String v = params.get(k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    int pInt(String key, int def) {
        try {
            return Integer.parseInt(p(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    long pLong(String key, long def) {
        try {
            return Long.parseLong(p(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The first file part, whatever its field name. */
    Part file(String... fields) {
        for (String f : fields) {
            if (files.containsKey(f)) {
                return files.get(f);
            }
        }
        return files.isEmpty() ? null : files.values().iterator().next();
    }

    String cookie(String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    /** The logged-in session of this request, or null. */
    State.Session session() {
        return state.session(cookie(State.COOKIE));
    }

    /** The logged-in user's id, or null. */
    String uid() {
        State.Session s = session();
        return s == null ? null : s.userId;
    }

    /** "http://host:port" as the client addressed this server. */
    String base() {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1" : host);
    }

    void addHeader(String name, String value) {
        ex.getResponseHeaders().add(name, value);
    }

    boolean answered() {
        return answered;
    }

    void json(JsonElement body) throws IOException {
        send(200, "application/json;charset=UTF-8", Json.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        answered = true;
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        } else {
            ex.close();
        }
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private void parseJson(String text) {
        try {
            jsonBody = Json.parse(text);
        } catch (RuntimeException e) {
            parseForm(text);
            return;
        }
        if (jsonBody.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : jsonBody.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) {
                break;
            }
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            String ctype = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new Part(name, fileName, ctype, data));
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String piece : head.split("[;\r\n]")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static String boundary(String type) {
        for (String piece : type.split(";")) {
            String t = piece.trim();
            if (t.startsWith("boundary=")) {
                String b = t.substring(9);
                return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
