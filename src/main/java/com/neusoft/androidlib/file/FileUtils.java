/*
 * File helpers that copy one file into a directory, delete a file or a whole tree depth first, and
 * build a Uri for another app. The Uri prefers a FileProvider content Uri whose authority is the
 * package name plus PROVIDER_SUFFIX. Copy failures never throw; they show up only as a false
 * return, and the streams are always closed in the finally block.
 */
package com.neusoft.androidlib.file;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具
 */
public class FileUtils {

    /**
     * FileProvider的authority：应用包名 + ".fileprovider"
     */
    public static final String PROVIDER_SUFFIX = ".fileprovider";

    /**
     * 将文件复制到目录destDir下，命名为newName
     */
    public static boolean copyFile(File src, String destDir, String newName) {
        // Returns false without touching destDir when src is null, does not exist, or is a
        // directory.
        if (src == null || !src.isFile()) {
            return false;
        }
        File dir = new File(destDir);
        // mkdirs() also creates missing parent directories; the copy is abandoned only when the
        // directory is absent and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // An existing file named newName in the directory is overwritten, because
            // FileOutputStream opens it truncated.
            out = new FileOutputStream(new File(dir, newName));
            // Copies in 8192-byte chunks; read() returns the number of bytes actually read, or -1
            // at end of file, so only len bytes are written on each pass.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 删除文件或目录（含子文件）
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        deleteFile(new File(path));
    }

    /**
     * Children are deleted before their directory because File.delete() fails on a non-empty
     * directory. listFiles() returns null on an I/O error, and then only the delete on the
     * directory itself is attempted. Delete results are ignored throughout.
     */
    private static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 给外部应用使用的文件Uri：Android 7.0起经FileProvider生成content://，
     * 未声明FileProvider时退回file://
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + PROVIDER_SUFFIX, file);
            } catch (RuntimeException e) {
                // 清单中没有对应的provider或路径未配置
            }
        }
        return Uri.fromFile(file);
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
