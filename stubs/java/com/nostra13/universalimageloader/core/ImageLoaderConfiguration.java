// Stand-in for the image loader library (universal-image-loader): the loader's settings.
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.a.a.a.b;
import com.nostra13.universalimageloader.a.a.b.c;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

public final class ImageLoaderConfiguration {

    final Context context;
    final int threadPoolSize;
    final int threadPriority;
    final QueueProcessingType tasksProcessingOrder;
    final boolean denyCacheImageMultipleSizesInMemory;
    final MemoryCache memoryCache;
    final DiskCache diskCache;
    final ImageDownloader downloader;
    final DisplayImageOptions defaultDisplayImageOptions;

    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
        threadPoolSize = builder.threadPoolSize;
        threadPriority = builder.threadPriority;
        tasksProcessingOrder = builder.tasksProcessingOrder;
        denyCacheImageMultipleSizesInMemory = builder.denyCacheImageMultipleSizesInMemory;
        memoryCache = builder.memoryCache;
        diskCache = builder.diskCache;
        downloader = new BaseImageDownloader(builder.context);
        defaultDisplayImageOptions = builder.defaultDisplayImageOptions;
    }

    public static ImageLoaderConfiguration createDefault(Context context) {
        return new Builder(context).build();
    }

    public static class Builder {
        private final Context context;
        private int threadPoolSize = 3;
        private int threadPriority = Thread.NORM_PRIORITY - 2;
        private QueueProcessingType tasksProcessingOrder = QueueProcessingType.FIFO;
        private boolean denyCacheImageMultipleSizesInMemory;
        private int memoryCacheSize;
        private long diskCacheSize;
        private MemoryCache memoryCache;
        private DiskCache diskCache;
        private FileNameGenerator fileNameGenerator;
        private DisplayImageOptions defaultDisplayImageOptions;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = Math.max(1, threadPoolSize);
            return this;
        }

        public Builder threadPriority(int threadPriority) {
            this.threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority));
            return this;
        }

        /** Memory cache size in bytes. */
        public Builder memoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        /** Disk cache size in bytes. */
        public Builder diskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        public Builder denyCacheImageMultipleSizesInMemory() {
            denyCacheImageMultipleSizesInMemory = true;
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingOrder) {
            this.tasksProcessingOrder = tasksProcessingOrder;
            return this;
        }

        public Builder memoryCache(MemoryCache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        public Builder diskCache(DiskCache diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public Builder diskCacheFileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            this.defaultDisplayImageOptions = options;
            return this;
        }

        public ImageLoaderConfiguration build() {
            if (memoryCache == null) {
                memoryCache = memoryCacheSize > 0 ? new c(memoryCacheSize) : new c();
            } else if (memoryCacheSize > 0 && memoryCache instanceof c) {
                ((c) memoryCache).setMaxSize(memoryCacheSize);
            }
            if (diskCache == null) {
                diskCache = new b(new File(context.getCacheDir(), "uil-images"));
            }
            if (diskCache instanceof b) {
                b cache = (b) diskCache;
                if (fileNameGenerator != null && !cache.hasFileNameGenerator()) {
                    cache.setFileNameGenerator(fileNameGenerator);
                }
                if (diskCacheSize > 0) {
                    cache.setMaxSize(diskCacheSize);
                }
            }
            if (defaultDisplayImageOptions == null) {
                defaultDisplayImageOptions = DisplayImageOptions.createSimple();
            }
            return new ImageLoaderConfiguration(this);
        }
    }
}
