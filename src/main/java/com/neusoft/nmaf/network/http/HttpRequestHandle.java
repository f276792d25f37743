package com.neusoft.nmaf.network.http;

/**
 * 一次 HTTP 请求的任务句柄
 */
public interface HttpRequestHandle extends HttpTask {
}
