/*
 * Sits between a file-detail view and OnlineDiskService. Each action first updates the view, then
 * calls the service with a callback that forwards the result. Every callback checks isViewAttached
 * first, so results that arrive after the screen detaches are dropped. Only the latest download's
 * HttpTask is kept, and cancel() uses it. checkDownloaded decides locally, by file existence and
 * byte length, whether the view shows download or open.
 */
package com.neusoft.snap.onlinedisk.detail;

import android.content.Context;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.network.http.HttpTask;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.onlinedisk.service.OnlineDiskService;
import com.neusoft.snap.onlinedisk.service.OnlineDiskServiceImpl;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.vo.FileVO;

import java.io.File;

public class FileDetailPresenter extends BasePresenter<FileDetailContract.FileDetailView> {

    /**
     * Service created once per presenter; all network work goes through it.
     */
    private OnlineDiskService fileModel;
    /**
     * Most recent download task. It is replaced on each downloadFile call and is null until the
     * first one.
     */
    private HttpTask downloadTask;

    public FileDetailPresenter() {
        fileModel = new OnlineDiskServiceImpl();
    }


    /**
     * Does nothing without an attached view or a file. Otherwise it switches the view to
     * downloading before the request starts, so the UI reacts at once.
     */
    public void downloadFile(final String fileDetailMode, final FileVO fileVO, String dc) {

        if (!isViewAttached() || null == fileVO) {
            return;
        }
        getView().showDownloading();

        downloadTask = fileModel.downloadFile(fileDetailMode, fileVO, dc, new OnlineDiskService.DownloadCallback() {

            @Override
            public void onCompleted(String filePath) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onDownloadSuccess(filePath);
            }

            /**
             * 下载时IO异常
             */
            @Override
            public void onIoError() {
                if (!isViewAttached()) {
                    return;
                }
                // An I/O error is reported as onDownloadFinished, which resets the view and asks
                // for storage permission instead of showing a message.
                getView().onDownloadFinished();
            }

            @Override
            public void onFailed(String errorMessage) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onDownloadFailed(errorMessage);
            }

            @Override
            public void onProgress(long transferred, long total) {
                if (!isViewAttached()) {
                    return;
                }
                getView().updateDownloadProgress(transferred, total);
            }

            @Override
            public void onCancelled() {
                if (!isViewAttached()) {
                    return;
                }
                getView().onDownloadCancelled();
            }
        });
        // Logged once the download task has been handed out, whether or not the download later
        // succeeds.
        AnalyticsUtil.eventCustom("DOWNLOAD_FILE");
    }

    /**
     * Fetches server-side details. A non-cancelable loading indicator covers the request, and both
     * outcomes hide it before reporting.
     */
    public void loadFileDetail(String fileUid, String chatType, String currentUserId, String targetUserId) {

        if (!isViewAttached()) {
            return;
        }
        getView().showProgress(false);
        fileModel.getFileInfo(fileUid, chatType, currentUserId, targetUserId, new OnlineDiskService.FileInfoCallback() {
            @Override
            public void onFileInfo(FileVO fileVO) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideProgress(false);
                getView().showFileInfo(fileVO);
            }

            @Override
            public void onError(String msg) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideProgress(false);
                getView().onLoadFailed(msg);
            }
        });
    }

    /**
     * 判断文件是否已下载，控制下载按钮与打开按钮的显示
     */
    public void checkDownloaded(FileVO fileVO) {

        if (null == fileVO) {
            return;
        }
        boolean isDownloaded = false;
        try {
            // The expected local path is the download directory for the file id plus the file
            // name. Any exception while building or checking it counts as not downloaded.
            String filePath = FileIconUtils.getDownloadDir(fileVO.getId()) + File.separator + fileVO.getName();
            File existFile = new File(filePath);
            // A partial file does not count. With sizeInBytes "2048", a 2048-byte file shows open
            // and a 1500-byte one shows download.
            if (existFile.exists() && StringUtils2.toLong(fileVO.getSizeInBytes()) == existFile.length()) {
                isDownloaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The attach check comes after the file lookup, so the disk work runs even when no view
        // will receive the result.
        if (!isViewAttached()) {
            return;
        }
        if (isDownloaded) {
            getView().showOpenButton();
        } else {
            getView().showDownloadButton();
        }

    }

    /**
     * Cancels only the latest download task, and does nothing if no download has been started.
     */
    @Override
    public void cancel() {

        if (null != downloadTask) {
            downloadTask.cancel(true);
        }
    }

    public void saveToPersonal(FileVO vo) {
        if (null == vo) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }
        // Saving shows a non-cancelable loading indicator. Success reports a fixed message, and
        // failure passes the service's text through.
        getView().showProgress(false);
        fileModel.saveFile(vo, new OnlineDiskService.OperationCallback() {
            @Override
            public void onSuccess() {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideProgress(false);
                getView().onSaveSuccess("已保存到网盘");
            }

            @Override
            public void onError(String msg) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideProgress(false);
                getView().onSaveFailed(msg);
            }
        });
    }

    public void openFile(FileVO fileVO, Context context) {
        if (fileVO == null || context == null) {
            return;
        }
        // Builds the local file from the file directory for the id and the file's name, then hands
        // it to QrCardUtils.openFile.
        File realFile = new File(FileIconUtils.getFileDir(fileVO.getId()), fileVO.getName());
        QrCardUtils.openFile(context, realFile);
    }
}
