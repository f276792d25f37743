package com.neusoft.nmaf.network.http;

import java.io.File;

/**
 * 文件下载的回调，与 FileResponseHandler 相同：正文写入给定文件
 */
public abstract class FileDownloadHandler extends FileResponseHandler {

    public FileDownloadHandler(File file, boolean append, boolean rename) {
        super(file, append, rename);
    }
}
