/*
 * Adds a package-level check to the library's parameter set that tells whether any file or stream
 * entries are present.
 */
package com.neusoft.nmaf.network.http;

/**
 * 请求参数，沿用 android-async-http 的 RequestParams（put 字符串、数字、对象、文件，add 多值）。
 * 含文件的参数以 multipart 方式提交。
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
    private static final long serialVersionUID = 1L;

    /**
     * 是否含有文件或流参数（这类参数只能放在 multipart 请求体中）
     */
    boolean hasFiles() {
        // Reads the library's protected file, file-array and stream maps. It returns true if any
        // of them has at least one entry.
        return !fileParams.isEmpty() || !fileArrayParams.isEmpty() || !streamParams.isEmpty();
    }
}
