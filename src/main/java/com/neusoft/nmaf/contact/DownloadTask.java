/*
 * Downloads one URL to a file on a worker thread while an Activity shows a horizontal progress
 * dialog. start sets the running flag, posts the dialog to the UI thread and spawns the worker.
 * download builds the query string, streams the body to disk and posts percentages. finish clears
 * the flag and posts the dismissal before the callback hears the result. The dialog field is
 * created, updated and cleared only inside runOnUiThread blocks.
 */
package com.neusoft.nmaf.contact;

import android.app.Activity;
import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 在后台线程把callback.getUrl()（附带参数）下载到saveDir/fileName，下载时显示进度框
 */
public class DownloadTask {
    private final DownloadCallback callback;
    /**
     * Volatile because the worker thread clears it in finish while start reads it under the task's
     * lock.
     */
    private volatile boolean running = false;
    private ProgressDialog progressDialog;

    public DownloadTask(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Because the running check is synchronized, two quick calls start only one download. Once
     * finish has cleared the flag, the same task can be started again.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = download();
                    // finish runs before the callback, so a callback that restarts the task is not
                    // rejected by the running flag.
                    finish();
                    callback.onDownloadSuccess(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                    callback.onDownloadError(e);
                }
            }
        }).start();
    }

    private File download() throws IOException {
        StringBuilder url = new StringBuilder(callback.getUrl());
        Map<String, String> params = callback.getParams();
        if (params != null && !params.isEmpty()) {
            // Parameters extend any existing query: "a?x=1" plus {y:2} gives "a?x=1&y=2", while
            // "a" gives "a?y=2". Keys and values are URL-encoded as UTF-8.
            url.append(url.indexOf("?") < 0 ? "?" : "&");
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    url.append("&");
                }
                url.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                first = false;
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            // Any status outside 200 to 299 becomes an IOException, which start turns into
            // onDownloadError.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // Content length is -1 when the server omits it, and the total > 0 check below then
            // skips progress updates instead of dividing by it.
            long total = connection.getContentLength();
            File dir = callback.getSaveDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, callback.getFileName());
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // Long arithmetic keeps done * 100 from overflowing on large files; for
                    // example, 4096 of 8192 bytes gives 50.
                    updateProgress((int) (done * 100 / total));
                }
            }
            return file;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
        }
    }

    private void showProgress() {
        final Activity activity = callback.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(callback.getTitle());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    private void updateProgress(final int percent) {
        Activity activity = callback.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setProgress(percent);
                }
            }
        });
    }

    private void finish() {
        running = false;
        Activity activity = callback.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Cleared so that a later updateProgress runnable finds null and does nothing.
                progressDialog = null;
            }
        });
    }
}
