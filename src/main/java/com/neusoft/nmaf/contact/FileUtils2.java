/*
 * Static file helpers that turn a content or file Uri into a readable filesystem path, sum and
 * clear directory trees recursively, and write UTF-8 text. getPathFromUri prefers the provider's
 * own data path and falls back to copyToCache, which streams the content into a timestamped file
 * in the application cache. The size and deletion helpers recurse through getTotalSize and
 * deleteDirectory, and all stream closing goes through closeQuietly.
 */
package com.neusoft.nmaf.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.neusoft.nmaf.base.NMafApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 文件工具：Uri转路径、目录大小与删除、写文本
 */
public class FileUtils2 {

    /**
     * file:// 直接取路径；content:// 先查_data列，查不到时把内容复制到缓存目录
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver resolver = NMafApplication.getInstance().getContentResolver();
        String name = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The data column is used only when it names an existing file. Otherwise the
                // display name is kept to name the cached copy.
                if (dataIndex >= 0 && cursor.getString(dataIndex) != null && new File(cursor.getString(dataIndex)).exists()) {
                    return cursor.getString(dataIndex);
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            // Query failures are only logged, and the copy fallback still runs.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return copyToCache(resolver, uri, name);
    }

    private static String copyToCache(ContentResolver resolver, Uri uri, String name) {
        if (name == null) {
            // Without a display name, the file name of the last path segment is used, or "file"
            // when there is none.
            name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
        }
        // The millisecond prefix keeps repeated copies of the same name apart; report.pdf becomes
        // the current millis, an underscore, then report.pdf.
        File dest = new File(NMafApplication.getInstance().getCacheDir(), System.currentTimeMillis() + "_" + name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            // A provider may return null here, and the caller then gets null rather than an empty
            // file.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return dest.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * getPath and getFilePath are aliases with identical results.
     */
    public static String getPath(Uri uri) {
        return getPathFromUri(uri);
    }

    public static String getFilePath(Uri uri) {
        return getPathFromUri(uri);
    }

    /**
     * 各文件或目录的总大小，null项跳过
     */
    public static long getTotalSize(File[] files) {
        long size = 0;
        if (files != null) {
            for (File file : files) {
                size += getSize(file);
            }
        }
        return size;
    }

    /**
     * A directory's size is the recursive sum of its entries. Missing files and directories whose
     * listing is null count as 0.
     */
    private static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        return getTotalSize(file.listFiles());
    }

    /**
     * 清空各目录中的内容，目录本身保留
     */
    public static void deleteFiles(File[] dirs) {
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            if (dir != null && dir.isDirectory()) {
                // listFiles is null for unreadable directories, which are then skipped.
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteDirectory(child);
                    }
                }
            }
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteDirectory(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete fails on a non-empty directory. Delete
        // results are not checked, so undeletable entries are left without notice.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDirectory(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 以UTF-8写入文本，覆盖原内容
     */
    public static void writeString(File file, String content) {
        // content must not be null. Only IOException is caught and logged, so the caller gets no
        // signal that writing failed.
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    public static void writeToFile(File file, String content) {
        writeString(file, content);
    }

    /**
     * Close failures are logged, never thrown, so they cannot replace an earlier result or
     * exception.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
