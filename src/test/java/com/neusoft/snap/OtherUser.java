/*
 * Logs a second user in with an HTTP login request, keeps the session cookie from its Set-Cookie
 * header, and sends that cookie with every later call. Requests are plain GETs with the parameters
 * URL-encoded into the query string, sent to the server base URL from AppTestRunner.
 */
package com.neusoft.snap;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Another seeded user acting on the replacement server over HTTP, as that user's own app would
 * (a friend request, a join application), while the app under test is logged in as someone else.
 */
public final class OtherUser {

    private final String cookie;

    private OtherUser(String cookie) {
        this.cookie = cookie;
    }

    public static OtherUser logIn(String user, String password) throws IOException {
        // No cookie yet: the login answer is what supplies one.
        HttpURLConnection c = open("/snap-app-im/mobile/login", null, "username", user, "password", password);
        String session = c.getHeaderField("Set-Cookie");
        if (session == null) {
            throw new IOException("login refused: " + read(c));
        }
        // Keeps only the name=value part before the first semicolon, dropping attributes such as
        // Path.
        return new OtherUser(session.split(";")[0]);
    }

    /** Calls the path with the parameters (name, value, ...) and returns the answer's text. */
    public String call(String path, String... params) throws IOException {
        return read(open(path, cookie, params));
    }

    private static HttpURLConnection open(String path, String cookie, String... params) throws IOException {
        StringBuilder query = new StringBuilder();
        // Parameters are read in pairs, and an odd last name without a value is ignored: for ("a",
        // "1", "b") the query is ?a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            query.append(query.length() == 0 ? "?" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.server().baseUrl() + path + query).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws IOException {
        // getInputStream throws an IOException for an error status, so a refused call surfaces as
        // that exception rather than as text.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
