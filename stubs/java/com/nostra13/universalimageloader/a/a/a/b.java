// Stand-in for the image loader library (universal-image-loader, renamed build): a disk cache of
// image files in one folder. The configuration may name the files (FileNameGenerator) and cap the
// folder's size, dropping the oldest files first.
package com.nostra13.universalimageloader.a.a.a;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class b implements DiskCache {

    private final File cacheDir;
    private FileNameGenerator fileNameGenerator;
    private long maxSize;

    public b(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setFileNameGenerator(FileNameGenerator fileNameGenerator) {
        this.fileNameGenerator = fileNameGenerator;
    }

    public boolean hasFileNameGenerator() {
        return fileNameGenerator != null;
    }

    /** 0 means no limit. */
    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public File get(String imageUri) {
        File file = getFile(imageUri);
        return file.exists() ? file : null;
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream) throws IOException {
        if (!cacheDir.exists() && !cacheDir.mkdirs() && !cacheDir.exists()) {
            return false;
        }
        File file = getFile(imageUri);
        File tmpFile = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmpFile);
        boolean saved = false;
        try {
            byte[] buffer = new byte[32 * 1024];
            int count;
            while ((count = imageStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            saved = true;
        } finally {
            out.close();
            if (saved) {
                saved = tmpFile.renameTo(file);
            }
            if (!saved) {
                tmpFile.delete();
            }
        }
        if (saved) {
            trim();
        }
        return saved;
    }

    @Override
    public boolean remove(String imageUri) {
        return getFile(imageUri).delete();
    }

    private File getFile(String imageUri) {
        String name = fileNameGenerator != null ? fileNameGenerator.generate(imageUri)
                : String.valueOf(imageUri.hashCode());
        return new File(cacheDir, name);
    }

    private void trim() {
        if (maxSize <= 0) {
            return;
        }
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            long length = f.length();
            if (f.delete()) {
                total -= length;
            }
        }
    }
}
