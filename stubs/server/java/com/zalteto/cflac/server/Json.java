/*
 * Replacement of the app's backend (stubs/server): small JSON helpers shared by the handlers.
 * Codes go out as strings ("0"), and every envelope carries "msg", as the app's callers read them.
 */
package com.zalteto.cflac.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.Map;

final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Json() {}

    /** Builds an object from key/value pairs; values may be strings, numbers, booleans, JSON or collections. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], of(kv[i + 1]));
        }
        return o;
    }

    static JsonElement of(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object e : (Collection<?>) v) {
                a.add(of(e));
            }
            return a;
        } else if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.add(String.valueOf(e.getKey()), of(e.getValue()));
            }
            return o;
        }
        return GSON.toJsonTree(v);
    }

    /** {code:"0", msg:"", ...kv} */
    static JsonObject ok(Object... kv) {
        JsonObject o = obj("code", "0", "msg", "");
        JsonObject extra = obj(kv);
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    static JsonObject fail(String code, String msg) {
        return obj("code", code, "msg", msg);
    }

    /** The pan's envelope: {errcode:"0", errmsg:"", ...kv} */
    static JsonObject okErr(Object... kv) {
        JsonObject o = obj("errcode", "0", "errmsg", "");
        JsonObject extra = obj(kv);
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    static JsonObject failErr(String code, String msg) {
        return obj("errcode", code, "errmsg", msg);
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key, long def) {
        try {
            return Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }
}
