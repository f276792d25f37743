/*
 * Base for HTTP response callbacks that stream the body into a file, typed as this package's
 * ResponseHandler so HttpClient accepts it.
 */
package com.neusoft.nmaf.network.http;

import android.os.Looper;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

/**
 * 把响应正文写入文件的回调：onSuccess(int, Header[], File) 拿到写好的文件，
 * 失败时 onFailure(int, Header[], Throwable, File)；下载中 onProgress(已写入, 总长度)。
 */
public abstract class FileResponseHandler extends FileAsyncHttpResponseHandler implements ResponseHandler {

    /**
     * @param file   写入的目标文件
     * @param append 为 true 时追加到已有内容之后
     * @param rename 为 true 时目标文件已存在就另起一个不重名的文件
     */
    public FileResponseHandler(File file, boolean append, boolean rename) {
        // append and rename are passed straight to the library, which decides how an existing file
        // is handled.
        super(file, append, rename);
        // 在没有 Looper 的线程里创建时，回调就在请求线程执行
        if (Looper.myLooper() == null) {
            setUsePoolThread(true);
        }
    }
}
