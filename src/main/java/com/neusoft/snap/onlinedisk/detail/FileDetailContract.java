/*
 * Defines the callbacks that FileDetailPresenter drives on a file-detail screen: file info,
 * download state changes and progress, and the results of loading and saving. Both detail
 * activities implement FileDetailView.
 */
package com.neusoft.snap.onlinedisk.detail;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.FileVO;

public interface FileDetailContract {

    interface FileDetailView extends BaseView {

        /**
         * 更新下载进度
         */
        void updateDownloadProgress(long transferred, long total);

        /**
         * 文件详情加载成功后展示文件信息
         */
        void showFileInfo(FileVO fileVO);

        /**
         * 显示“正在下载”状态
         */
        void showDownloading();

        /**
         * 显示“下载”
         */
        void showDownloadButton();

        /**
         * 显示“打开”
         */
        void showOpenButton();


        /**
         * 文件下载成功
         *
         * @param filePath 文件下载路径
         */
        void onDownloadSuccess(String filePath);

        /**
         * 文件下载失败
         */
        void onDownloadFailed(String errorMessage);

        /**
         * 文件下载失败，关闭进度条
         */
        void onDownloadFinished();

        /**
         * 取消下载
         */
        void onDownloadCancelled();

        /**
         * Receives the text to show, which the presenter sets to a fixed success message.
         */
        void onSaveSuccess(String resultStr);

        void onSaveFailed(String errmsg);

        /**
         * Receives the error text when fetching file details fails.
         */
        void onLoadFailed(String errorMessage);
    }

}
