/*
 * Wraps the library's request handle so callers can cancel a request or ask whether it was
 * cancelled; both calls delegate directly.
 */
package com.neusoft.nmaf.network.http;

/**
 * HttpClient 发出的异步请求的句柄，包装 android-async-http 的 RequestHandle。
 * 取消后回调 onCancel，不再回调 onSuccess/onFailure。
 */
public class RequestHandle implements HttpRequestHandle {
    /**
     * The wrapped handle is fixed at construction. The package-private constructor keeps creation
     * inside this package.
     */
    private final com.loopj.android.http.RequestHandle handle;

    RequestHandle(com.loopj.android.http.RequestHandle handle) {
        this.handle = handle;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return handle.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return handle.isCancelled();
    }
}
