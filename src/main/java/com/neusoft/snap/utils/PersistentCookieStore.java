/*
 * Keeps HTTP cookies in a concurrent map and mirrors every change to a KeyValueStore named
 * "CookiePrefsFile", so they survive restarts. The store has a "names" entry with the comma-joined
 * map keys, plus one "cookie_<key>" entry per cookie holding its JSON from serializeCookie. The
 * constructor reads both back and drops expired cookies. addCookie, clear and clearExpired change
 * the map and the stored entries together so the two stay in step.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

import com.neusoft.nmaf.contact.KeyValueStore;

public class PersistentCookieStore implements CookieStore {
    private boolean discardPersistent = false;
    private final KeyValueStore prefs;
    /**
     * Keyed by getCookieKey, so a cookie with the same name, domain and path replaces the earlier
     * one.
     */
    private final ConcurrentHashMap<String, Cookie> cookies;

    public PersistentCookieStore(Context context) {

        prefs = new KeyValueStore("CookiePrefsFile");
        cookies = new ConcurrentHashMap<String, Cookie>();
        // Without a "names" entry nothing is loaded and the store starts empty.
        String l = prefs.getString("names", null);
        if (l != null) {
            for (String name : TextUtils.split(l, ",")) {
                // Names listed without a stored body, or whose JSON does not yield a cookie, are
                // skipped.
                String v = prefs.getString("cookie_" + name, null);
                if (v != null) {
                    Cookie cookie = deserializeCookie(v);
                    if (cookie != null) {
                        cookies.put(name, cookie);
                    }
                }
            }
            // Drops cookies that expired while the app was not running, rewriting "names" if any
            // were removed.
            clearExpired(new Date());
        }
    }

    /**
     * 获取Cookie的存储键
     */
    public String getCookieKey(Cookie cookie) {
        // Joins name, domain and path with no separator, e.g. name "sid", domain "host" and path
        // "/" give "sidhost/"; a null path adds nothing.
        return cookie.getName() + cookie.getDomain() + (cookie.getPath() != null ? cookie.getPath() : "");
    }

    /**
     * 向Cookie数组添加新的Cookie，并将其保存为文本
     */
    public void addCookie(Cookie cookie) {

        // Session cookies are skipped only when discardPersistent is set.
        if (discardPersistent && !cookie.isPersistent()) {
            return;
        }

        String name = getCookieKey(cookie);

        // A cookie that has already expired acts as a delete and removes any stored cookie under
        // the same key.
        if (cookie.isExpired(new Date())) {
            cookies.remove(name);

            KeyValueStore.Editor editor = prefs.getEditor();
            // "names" is rebuilt from the map after the change, so it lists exactly the keys still
            // held.
            editor.putString("names", TextUtils.join(",", cookies.keySet()));
            editor.remove("cookie_" + name);
            editor.commit();
        } else {

            cookies.put(name, cookie);
            KeyValueStore.Editor editor = prefs.getEditor();
            editor.putString("names", TextUtils.join(",", cookies.keySet()));
            editor.putString("cookie_" + name, serializeCookie(cookie));
            editor.commit();
        }
    }

    /**
     * 清除Cookie
     */
    public void clear() {
        KeyValueStore.Editor editor = prefs.getEditor();
        // Stored entries are removed before the map is cleared, because the map supplies the keys
        // to delete.
        for (String name : cookies.keySet()) {
            editor.remove("cookie_" + name);
        }
        editor.remove("names");
        editor.commit();
        cookies.clear();
    }



    /**
     * 清除所有失效的Cookie
     */
    public boolean clearExpired(Date now) {
        boolean modified = false;
        KeyValueStore.Editor editor = prefs.getEditor();

        // ConcurrentHashMap allows removal during iteration, so removing here throws no
        // ConcurrentModificationException.
        for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
            String name = entry.getKey();
            Cookie cookie = entry.getValue();
            if (cookie.isExpired(now)) {
                cookies.remove(name);
                editor.remove("cookie_" + name);
                modified = true;
            }
        }

        // "names" is rewritten only when something was removed; the return value tells whether any
        // cookie was dropped.
        if (modified) {
            editor.putString("names", TextUtils.join(",", cookies.keySet()));
        }

        editor.commit();
        return modified;
    }

    @Override
    public List<Cookie> getCookies() {
        ConcurrentHashMap<String, Cookie> cookies2;
        // When the map has cookies, a snapshot copy is returned, so callers cannot change the map
        // through the list.
        if (cookies == null || cookies.isEmpty()) {
            // An empty map triggers a fresh read from storage into a local map. Those cookies are
            // returned but not kept in the main map, so the next call reads storage again.
            KeyValueStore prefs2 = new KeyValueStore("CookiePrefsFile");
            cookies2 = new ConcurrentHashMap<String, Cookie>();
            String l = prefs2.getString("names", null);
            if (l != null) {
                for (String name : TextUtils.split(l, ",")) {
                    String v = prefs2.getString("cookie_" + name, null);
                    if (v != null) {
                        Cookie cookie = deserializeCookie(v);
                        if (cookie != null) {
                            cookies2.put(name, cookie);
                        }
                    }
                }
                clearExpired(new Date());
                return new ArrayList<Cookie>(cookies2.values());
            } else
                return new ArrayList<Cookie>(cookies.values());
        } else {
            return new ArrayList<Cookie>(cookies.values());
        }

    }

    protected String serializeCookie(Cookie cookie) {

        if (cookie == null) {
            return null;
        }

        String s = null;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("name", cookie.getName());
            jsonObj.put("value", cookie.getValue());
            jsonObj.put("comment", cookie.getComment());
            jsonObj.put("domain", cookie.getDomain());
            // Session cookies have no expiry date, so the key is omitted and deserializeCookie
            // restores a null expiry.
            if (cookie.getExpiryDate() != null) {
                jsonObj.put("expiryDate", cookie.getExpiryDate().getTime());
            }
            jsonObj.put("path", cookie.getPath());
            jsonObj.put("version", cookie.getVersion());
            jsonObj.put("secure", cookie.isSecure());
            s = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null when the cookie is null or any JSON put fails.
        return s;
    }

    protected Cookie deserializeCookie(String cookieString) {
        BasicClientCookie cookie = null;

        try {
            JSONObject jsonObj = new JSONObject(cookieString);
            String name = JsonUtils.getString(jsonObj, "name");
            String value = JsonUtils.getString(jsonObj, "value");
            cookie = new BasicClientCookie(name, value);
            cookie.setComment(JsonUtils.getString(jsonObj, "comment"));
            cookie.setDomain(JsonUtils.getString(jsonObj, "domain"));
            Long expiryDate = JsonUtils.getLong(jsonObj, "expiryDate");
            if (expiryDate != null) {
                cookie.setExpiryDate(new Date(expiryDate));
            } else {
                cookie.setExpiryDate(null);
            }
            cookie.setPath(JsonUtils.getString(jsonObj, "path"));
            // version and secure fall back to 0 and false.
            cookie.setVersion(JsonUtils.getInt(jsonObj, "version", 0));
            cookie.setSecure(JsonUtils.getBoolean(jsonObj, "secure", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null if parsing fails before the cookie is built; a later failure returns the cookie
        // with only the fields set so far.
        return cookie;
    }
}
