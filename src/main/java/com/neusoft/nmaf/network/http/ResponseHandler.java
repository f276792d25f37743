package com.neusoft.nmaf.network.http;

import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 请求回调的公共类型，HttpClient 的各请求方法都接受它。回调由 android-async-http 驱动，
 * onStart/onProgress/onRetry/onCancel/onFinish 由具体的回调类（JsonResponseHandler、
 * FileResponseHandler）提供。
 */
public interface ResponseHandler extends ResponseHandlerInterface {
}
