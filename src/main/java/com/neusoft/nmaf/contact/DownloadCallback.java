/*
 * Carries the inputs of one download (URL, query parameters, target directory, file name, dialog
 * title and host Activity) and receives its outcome. Callers fill these in before
 * DownloadTask.start. DownloadTask calls the result methods from its own background thread, not
 * the UI thread.
 */
package com.neusoft.nmaf.contact;

import android.app.Activity;

import java.io.File;
import java.util.HashMap;

/**
 * 下载任务的参数和结果回调，由DownloadTask使用
 */
public abstract class DownloadCallback {
    /**
     * Optional; when null, the download runs without any progress dialog.
     */
    private Activity activity;
    private String url;
    private HashMap<String, String> params;
    private File saveDir;
    private String fileName;
    private String title;

    /**
     * Receives the file written at saveDir/fileName.
     */
    public abstract void onDownloadSuccess(File file);

    public abstract void onDownloadError(Exception e);

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public File getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(File saveDir) {
        this.saveDir = saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
