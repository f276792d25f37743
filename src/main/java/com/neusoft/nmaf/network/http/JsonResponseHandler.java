/*
 * Turns each HTTP response into JSON callbacks, and they are always delivered on the main thread.
 * The two final library callbacks decode the raw body with the handler's charset and trim it. They
 * parse it with parse and then pick which overridable hook to call from the value's type. A 2xx
 * JSON object goes to onSuccess(int, JSONObject) and a 2xx JSON array goes to onSuccess(int,
 * JSONArray). A failure whose body is a JSON array goes to onFailure(int, Header[], Throwable,
 * JSONArray). Every other outcome ends in onFailure(Throwable, String) with the decoded text.
 */
package com.neusoft.nmaf.network.http;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON 响应的回调，回调总在主线程执行（与创建它的线程无关）。
 * <ul>
 * <li>2xx 且正文是 JSON 对象：onSuccess(int, JSONObject)，默认转给 onSuccess(JSONObject)</li>
 * <li>2xx 且正文是 JSON 数组：onSuccess(int, JSONArray)</li>
 * <li>非 2xx、网络错误、正文不是 JSON：onFailure(Throwable, String)，content 为响应正文（没有时为 ""）；
 * 失败响应的正文是 JSON 数组时先到 onFailure(int, Header[], Throwable, JSONArray)，默认也转给它</li>
 * <li>onStart、onFinish 在每次请求的前后各回调一次</li>
 * </ul>
 */
public class JsonResponseHandler extends AsyncHttpResponseHandler implements HttpCallback {

    public JsonResponseHandler() {
        // Passing the main looper makes android-async-http post every callback to the UI thread,
        // so subclasses may touch views directly.
        super(Looper.getMainLooper());
    }

    public void onSuccess(JSONObject response) {
    }

    /**
     * Subclasses that override this two-argument form replace the forwarding, so their
     * onSuccess(JSONObject) is never called.
     */
    public void onSuccess(int statusCode, JSONObject response) {
        onSuccess(response);
    }

    public void onSuccess(int statusCode, JSONArray response) {
    }

    public void onFailure(Throwable error, String content) {
    }

    protected void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
        // The content passed on is the array serialized again, not the raw body, so whitespace and
        // formatting may differ from what the server sent.
        onFailure(error, errorResponse.toString());
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String content = getContent(responseBody);
        Object json;
        try {
            // A parse error on a 2xx response goes straight to the text onFailure and skips the
            // JSONArray failure hook.
            json = parse(content);
        } catch (JSONException e) {
            onFailure(e, content);
            return;
        }
        if (json instanceof JSONObject) {
            onSuccess(statusCode, (JSONObject) json);
        } else if (json instanceof JSONArray) {
            onSuccess(statusCode, (JSONArray) json);
        } else {
            // JSONTokener also yields strings, numbers, booleans and JSONObject.NULL. A body of
            // null parses to JSONObject.NULL, which is not a JSONObject, so it ends up here.
            onFailure(new JSONException("Not a JSON object or array: " + content), content);
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String content = getContent(responseBody);
        Object json = null;
        try {
            // The parse error is swallowed on purpose; json stays null and the raw text is
            // reported below.
            json = parse(content);
        } catch (JSONException e) {
            // 失败响应的正文不是 JSON 时按文本交给 onFailure
        }
        // Only an array body takes the typed failure path; an object body such as an error JSON
        // object is passed on as plain text.
        if (json instanceof JSONArray) {
            onFailure(statusCode, headers, error, (JSONArray) json);
        } else {
            onFailure(error, content);
        }
    }

    private String getContent(byte[] responseBody) {
        String content = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
        // getResponseString can give null, for example for a missing body. Mapping it to an empty
        // string keeps callers and parse free of null checks.
        return content == null ? "" : content;
    }

    private static Object parse(String content) throws JSONException {
        String text = content.trim();
        // After trimming, an empty or whitespace-only body is rejected here, because nextValue
        // would otherwise fail with a less specific message.
        if (text.length() == 0) {
            throw new JSONException("Empty response");
        }
        // Only the first JSON value is read, so text after a complete value, as in {"a":1} xyz, is
        // ignored rather than rejected.
        return new JSONTokener(text).nextValue();
    }
}
