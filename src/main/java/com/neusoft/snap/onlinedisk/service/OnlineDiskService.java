/*
 * Declares the asynchronous contract for an online disk client. Each operation takes its inputs
 * plus a callback and reports its outcome through that callback instead of a return value;
 * downloadFile is the one exception, since it also returns an HttpRequestHandle. Every callback
 * separates success from failure, and failures carry a message string. Downloads also report
 * progress, local I/O errors and cancellation. The diskAction string selects which disk an
 * operation addresses. Listing and file-info calls also take either a pair of user ids or a group
 * id.
 */
package com.neusoft.snap.onlinedisk.service;

import com.neusoft.nmaf.network.http.HttpRequestHandle;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

public interface OnlineDiskService {

    /**
     * 获得目录列表
     */
    public void listDirectory(String diskAction, String parentId,
            String diskType, String groupId, String user1, String user2, DirectoryListCallback callback);

    /**
     * 获取文件信息
     */
    public void getFileInfo(String fileUID, String diskType, String user1,
            String user2orGroupId, FileInfoCallback callback);

    /**
     * 移动文件
     */
    public void moveFiles(String diskAction, String destFolderId,
            List<FileVO> fileList, OperationCallback callback);

    /**
     * 重命名文件
     */
    public void renameFile(String diskAction, FileVO file, String newName, OperationCallback callback);

    /**
     * 下载文件
     *
     * @return
     */
    public HttpRequestHandle downloadFile(String diskAction, FileVO file, String shareId, DownloadCallback callback);

    /**
     * 保存文件到个人盘
     *
     * @param file
     * @param callback
     */
    void saveFile(FileVO file, OperationCallback callback);

    /**
     * 下载文件回调
     */
    interface DownloadCallback {

        /**
         * 下载进度回调
         *
         * @param bytesWritten
         * @param totalSize
         */
        public void onProgress(long bytesWritten, long totalSize);

        /**
         * 下载成功回调
         *
         * @param filePath
         */
        public void onCompleted(String filePath);

        /**
         * 下载失败回调
         *
         * @param msg
         */
        public void onFailed(String msg);

        /**
         * 本地创建临时文件出错回调
         *
         */
        public void onIoError();

        /**
         * 取消下载回调
         */
        public void onCancelled();
    }

    /**
     * 文件列表回调
     */
    interface FileListCallback {

        /**
         * 文件列表加载成功回调
         *
         * @param files
         */
        public void onFilesLoaded(List<FileVO> files);

        /**
         * 文件列表加载出错回调
         *
         * @param msg
         */
        public void onError(String msg);
    }

    /**
     * 目录列表回调
     */
    interface DirectoryListCallback {

        /**
         * 目录列表加载成功回调
         */
        public void onDirectoryLoaded(List<FileVO> files, List<String> adminIds, long sizeLimit, long totalUsed);

        /**
         * 目录列表加载出错回调
         *
         * @param msg
         */
        public void onError(String msg);
    }

    /**
     * 文件信息回调
     */
    interface FileInfoCallback {

        /**
         * 文件信息获取成功回调
         *
         * @param file
         */
        public void onFileInfo(FileVO file);

        /**
         * 文件信息获取出错回调
         *
         * @param msg
         */
        public void onError(String msg);
    }

    /**
     * Outcome of operations that return no data. moveFiles, renameFile and saveFile use it, and so
     * does the implementation's deleteFiles.
     */
    interface OperationCallback {

        /**
         * 操作成功回调
         */
        public void onSuccess();

        /**
         * 操作失败回调
         */
        public void onError(String msg);
    }

}
