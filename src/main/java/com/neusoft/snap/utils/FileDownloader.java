/*
 * Downloads one URL to a local file on the calling thread, sending the shared HTTP client's
 * cookies with the request. The body goes to a sibling ".tmp" file that is renamed into place only
 * after it is fully written. The finally block closes the streams, removes any leftover temp file
 * and disconnects on every path.
 */
package com.neusoft.snap.utils;

import android.util.Log;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 同步下载文件，须在后台线程调用。请求带上登录后的Cookie。
 */
public class FileDownloader {

    public static final int RESULT_FAILED = -1;
    public static final int RESULT_OK = 0;
    public static final int RESULT_EXISTS = 1;

    private static final int TIMEOUT = 30 * 1000;

    /**
     * 把url下载为 dir/fileName。
     *
     * @return 0 下载成功，1 文件已存在（未下载），-1 失败
     */
    public static int download(String url, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return RESULT_FAILED;
        }
        File target = new File(folder, fileName);
        // An existing target is never overwritten or checked, so any file already at that name is
        // reported as present.
        if (target.exists()) {
            return RESULT_EXISTS;
        }
        // 先写临时文件，完整下载后再改名，避免留下不完整的文件
        File temp = new File(folder, fileName + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            String cookie = buildCookieHeader();
            if (cookie.length() > 0) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // Any status other than 200 counts as failure. Returning here still runs the finally
            // cleanup.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return RESULT_FAILED;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Closing and nulling the stream before the rename releases the finished file first
            // and keeps finally from closing it again.
            out.close();
            out = null;
            return temp.renameTo(target) ? RESULT_OK : RESULT_FAILED;
        } catch (IOException e) {
            Log.e("FileDownloader", "download failed: " + url, e);
            return RESULT_FAILED;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            // After a successful rename the temp name no longer exists, so this only deletes
            // partial data left by failed downloads.
            if (temp.exists()) {
                temp.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String buildCookieHeader() {
        StringBuilder sb = new StringBuilder();
        // Reads cookies from the client HttpRequestUtils uses and joins them as name=value pairs,
        // so cookies a=1 and b=2 give "a=1; b=2". With no store or no cookies the header is
        // skipped.
        CookieStore store = HttpRequestUtils.getClient().getCookieStore();
        if (store == null) {
            return "";
        }
        List<Cookie> cookies = store.getCookies();
        for (Cookie cookie : cookies) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return sb.toString();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
