package com.neusoft.nmaf.network.http;

/**
 * 响应正文在内存中解析的回调（如 JsonResponseHandler），区别于写入文件的回调。
 */
public interface HttpCallback extends ResponseHandler {
}
