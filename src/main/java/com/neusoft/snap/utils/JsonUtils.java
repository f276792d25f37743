/*
 * Null-tolerant readers over org.json objects and arrays, plus Gson conversion between JSON text
 * and Java objects. Each reader checks the key or index first, then catches JSONException, prints
 * it and returns a fallback (null, an empty list or a caller default) instead of throwing. For the
 * typed getters, a null object or a missing key gives the default, and a missing key also writes a
 * debug log line.
 */
package com.neusoft.snap.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.neusoft.nmaf.contact.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json处理类
 */
public class JsonUtils {

    /**
     * An absent key or null json yields the empty default, but a key holding JSON null yields
     * null, because getStringOrDefault returns null in that case.
     */
    public static String getString(JSONObject json, String key) {
        return getStringOrDefault(json, key, "");
    }


    /**
     * Returns null for a missing key, JSON null, or a non-array value (via the caught exception);
     * json must be non-null or has() throws NullPointerException.
     */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null array gives an empty list, never null; an element whose getString throws is skipped,
     * so the list can be shorter than the array.
     */
    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (null != array) {
            for (int nIndex = 0;
                    nIndex < array.length();
                    nIndex++) {
                try {
                    String str = array.getString(nIndex);
                    list.add(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Without an isNull check, a JSON null or any non-object value makes getJSONObject throw; that
     * is caught, so the result is still null.
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        if (!json.has(key)) {
            return null;
        }
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Out-of-range indexes, e.g. 3 on a 3-element array, return null instead of reaching the
     * array.
     */
    public static JSONObject getJSONObjectAt(JSONArray array, int index) {
        if(index < 0 || index >= array.length()){
            return null;
        }
        try {
            return array.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A JSON null returns null rather than defaultValue; any other value returns its toString, so
     * 42 becomes "42" and a nested object its JSON text.
     */
    public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        if (json != null) {
            if (json.has(key)) {
                try {
                    if (json.isNull(key)) {
                        return null;
                    }
                    return json.get(key).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return defaultValue;
                }
            } else {
                Log.d("JsonStrNoKey", json + "key : “" + key + " is not find!”");
            }
        }
        return defaultValue;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        if (json != null) {
            if (json.has(key)) {
                try {
                    // Concatenation turns the value into a string (Boolean true becomes "true"); a
                    // present key gets the result of this comparison and falls back to
                    // defaultValue only if get throws.
                    return StringUtils2.equalsIgnoreCase("true", json.get(key) + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return defaultValue;
                }
            } else {
                Log.d("JsonNoKey", json + "key : “" + key + "is not find!”");
            }
        }
        return defaultValue;
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        if (json != null) {
            if (json.has(key)) {
                try {
                    // Values org.json cannot turn into an int throw JSONException and fall back to
                    // defaultValue.
                    return json.getInt(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return defaultValue;
                }
            } else {
                Log.d("JsonIntNoKey", json + "key : “" + key + "is not find!”");
            }
        }
        return defaultValue;
    }

    /**
     * Returns a boxed Long so null can mark a null json, missing key or unconvertible value;
     * unboxing without a null check throws.
     */
    public static Long getLong(JSONObject json, String key) {
        if (json != null) {
            if (json.has(key)) {
                try {
                    return json.getLong(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("JsonLongNoKey", json + "key : “" + key + "is not find!”");
            }
        }
        return null;
    }

    /**
     * A new Gson is built on every call; any parsing exception is printed and null is returned.
     */
    public static <T> T fromJson(String jsonElement, Class<T> t) {
        T object = null;
        try {
            Gson gson = new GsonBuilder().create();
            object = gson.fromJson(jsonElement, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Each element is re-serialized and mapped by fromJson, so an unmappable element becomes a
     * null entry at its position; if the outer text is not a JSON array, null is returned.
     */
    public static <T> List<T> fromJsonArray(String jsonElement, Class<T> t) {
        List<T> list = null;
        try {
            JSONArray array = new JSONArray(jsonElement);
            list = new ArrayList(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i).toString(), t));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String toJson2(Object object) {
        // Starting from "{}" means both a null object and a serialization exception return "{}"
        // rather than null.
        String stringObject = "{}";
        if (null != object) {
            try {
                Gson gson = new GsonBuilder().create();
                stringObject = gson.toJson(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stringObject;
    }

    public static String toJsonString(Object object) {
        return toJson2(object);
    }

}
