/*
 * Wraps three android-async-http clients behind one API: an async client for callback-based
 * requests, a sync client for blocking calls, and a second sync client that follows redirects.
 * Async requests pass through track, which records the library handles so cancelAllRequests and
 * cancelRequests can stop them later, and returns them wrapped in this package's RequestHandle.
 * The blocking methods collect the outcome in a SyncResult and either return the body or throw
 * IOException. A cookie store set through setCookieStore is shared by all three clients.
 */
package com.neusoft.nmaf.network.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;

/**
 * HTTP 客户端，基于 android-async-http：异步请求由 AsyncHttpClient 发出，回调按回调对象的约定执行；
 * postSync/getSyncUrl/getSyncRedirect 由 SyncHttpClient 在调用线程里执行（不可在主线程调用）。
 * 三者共用同一个 CookieStore。
 * <p>
 * get/request* 发 GET（参数含文件时改为 multipart POST），post/send* 发 POST。
 */
public class HttpClient {
    private final AsyncHttpClient asyncClient = new AsyncHttpClient();
    private final SyncHttpClient syncClient = new SyncHttpClient();
    /**
     * Kept separate so that only this client is configured with all three redirect options, and
     * only getSyncRedirect uses it.
     */
    private final SyncHttpClient redirectClient = new SyncHttpClient();
    /**
     * Library handles of async requests not yet pruned; guarded by synchronizing on the list
     * itself.
     */
    private final List<com.loopj.android.http.RequestHandle> requests = new LinkedList<com.loopj.android.http.RequestHandle>();
    private CookieStore cookieStore;

    public HttpClient() {
        // 跟随重定向，包括相对地址和重复经过同一地址的跳转
        redirectClient.setEnableRedirects(true, true, true);
    }

    public void setMaxConnections(int maxConnections) {
        asyncClient.setMaxConnections(maxConnections);
    }

    public boolean hasCookieStore() {
        return cookieStore != null;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * Applies the same store to all three clients; hasCookieStore only reports whether this setter
     * last received a non-null value.
     */
    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        asyncClient.setCookieStore(cookieStore);
        syncClient.setCookieStore(cookieStore);
        redirectClient.setCookieStore(cookieStore);
    }

    public RequestHandle post(String url, ResponseHandler handler) {
        return post(null, url, null, handler);
    }

    public RequestHandle post(String url, RequestParams params, ResponseHandler handler) {
        return post(null, url, params, handler);
    }

    public RequestHandle post(Context context, String url, RequestParams params, ResponseHandler handler) {
        // The two- and three-argument overloads pass a null context.
        return track(asyncClient.post(context, url, params, handler));
    }

    public RequestHandle post(Context context, String url, HttpEntity entity, String contentType, ResponseHandler handler) {
        return track(asyncClient.post(context, url, entity, contentType, handler));
    }

    public RequestHandle get(String url, ResponseHandler handler) {
        return get(null, url, null, handler);
    }

    public RequestHandle get(String url, RequestParams params, ResponseHandler handler) {
        return get(null, url, params, handler);
    }

    public RequestHandle get(Context context, String url, RequestParams params, ResponseHandler handler) {
        // Requests with file parts are sent as multipart POST, since a GET query string cannot
        // carry file bodies; callers of get and its request* aliases may therefore send a POST.
        if (params != null && params.hasFiles()) {
            return post(context, url, params, handler);
        }
        return track(asyncClient.get(context, url, params, handler));
    }

    public RequestHandle request(String url, ResponseHandler handler) {
        return get(url, handler);
    }

    public RequestHandle request(String url, RequestParams params, ResponseHandler handler) {
        return get(url, params, handler);
    }

    public RequestHandle requestJson(String url, ResponseHandler handler) {
        return get(url, handler);
    }

    public RequestHandle requestJson(String url, RequestParams params, ResponseHandler handler) {
        return get(url, params, handler);
    }

    public RequestHandle requestWithParams(String url, RequestParams params, ResponseHandler handler) {
        return get(url, params, handler);
    }

    public RequestHandle requestWithContext(Context context, String url, RequestParams params, ResponseHandler handler) {
        return get(context, url, params, handler);
    }

    public RequestHandle send(String url, RequestParams params, ResponseHandler handler) {
        return post(url, params, handler);
    }

    public RequestHandle sendRequest(String url, ResponseHandler handler) {
        return post(url, handler);
    }

    public RequestHandle sendRequest(String url, RequestParams params, ResponseHandler handler) {
        return post(url, params, handler);
    }

    /**
     * 同步 POST，返回响应正文；非 2xx 或网络错误时抛出 IOException
     */
    public String postSync(String url, RequestParams params) throws IOException {
        SyncResult result = new SyncResult();
        // The sync client runs the request on this thread and fires SyncResult's callbacks before
        // returning, so reading the content right afterwards sees the result.
        syncClient.post(url, params, result);
        return result.getContent();
    }

    /**
     * 同步 GET，返回响应正文；非 2xx 或网络错误时抛出 IOException
     */
    public String getSyncUrl(String url) throws IOException {
        SyncResult result = new SyncResult();
        syncClient.get(url, result);
        return result.getContent();
    }

    /**
     * 同步 GET，跟随各种重定向，返回最终响应的正文
     */
    public String getSyncRedirect(String url) throws IOException {
        SyncResult result = new SyncResult();
        redirectClient.get(url, result);
        return result.getContent();
    }

    /**
     * 取消所有未完成的请求，正在执行的也中断
     */
    public void cancelAllRequests() {
        cancel(true);
    }

    /**
     * 取消所有未完成的请求，正在执行的不中断（其结果不再回调）
     */
    public void cancelRequests() {
        cancel(false);
    }

    private void cancel(boolean mayInterruptIfRunning) {
        synchronized (requests) {
            for (com.loopj.android.http.RequestHandle request : requests) {
                // Every tracked handle is cancelled and the list emptied, so a second call does
                // nothing until new requests are tracked.
                request.cancel(mayInterruptIfRunning);
            }
            requests.clear();
        }
    }

    private RequestHandle track(com.loopj.android.http.RequestHandle handle) {
        synchronized (requests) {
            // Drops handles the library marks as collectable, such as finished or cancelled ones,
            // before adding the new handle, which keeps the list from growing with every request.
            Iterator<com.loopj.android.http.RequestHandle> it = requests.iterator();
            while (it.hasNext()) {
                if (it.next().shouldBeGarbageCollected()) {
                    it.remove();
                }
            }
            requests.add(handle);
        }
        return new RequestHandle(handle);
    }

    /**
     * 在调用线程里收下同步请求的结果
     */
    private static class SyncResult extends AsyncHttpResponseHandler {
        private String content;
        private IOException error;

        SyncResult() {
            // Passing true selects pool-thread mode, so callbacks run on the request thread
            // instead of being posted to a Looper, which the blocking calls need in order to see
            // the result before they return.
            super(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Decodes the body with the handler's charset; a null decode, for example from an
            // empty body, is stored as empty text so getContent still succeeds.
            content = TextHttpResponseHandler.getResponseString(responseBody, getCharset());
            if (content == null) {
                content = "";
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
            // Failures that are not IOException are wrapped, so callers of the blocking methods
            // only have to handle IOException.
            error = e instanceof IOException ? (IOException) e : new IOException(e);
        }

        String getContent() throws IOException {
            if (error != null) {
                throw error;
            }
            // Reached when neither callback stored a result.
            if (content == null) {
                throw new IOException("No response");
            }
            return content;
        }
    }
}
