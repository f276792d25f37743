/*
 * Application base class that publishes itself as a static singleton in onCreate and then
 * configures the global ImageLoader with a memory cache sized from the device memory class and a
 * disk cache under snap_im/imageCache. initImageLoader reads the static instance for the cache
 * directory and the file namer, not its context argument, so it depends on setInstance having run
 * first, which onCreate ensures by calling it before initImageLoader.
 */
package com.neusoft.nmaf.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.neusoft.nmaf.common.ActivityCollector;
import com.neusoft.snap.utils.SnapFileNamer;
import com.nostra13.universalimageloader.a.a.a.b;
import com.nostra13.universalimageloader.a.a.b.c;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * NMaf标准的Application类。
 * 各App继承本类。
 */
public class NMafApplication extends Application {
    /**
     * Assigned only in onCreate through setInstance; getInstance returns null before then.
     */
    private static NMafApplication instance = null;
    /**
     * Filled lazily on the first getActivityStack call.
     */
    private ActivityCollector activityStack = null;


    /**
     * Public counter read by getCounter and written by setCounter; nothing else in this class
     * changes it.
     */
    public int counter = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        setInstance();

        // 初始化ImageLoader
        initImageLoader(getApplicationContext());
    }

    public static void initImageLoader(Context context) {
        // 默认2M，可用时取应用内存的1/8
        int memorySize = 2 * 1024 * 1024;
        // The size starts at 2 MB (2097152 bytes); on API 5 and up it becomes one eighth of the
        // memory class in MB, converted to bytes. Example: a memory class of 64 gives 64 / 8 = 8,
        // so 8388608 bytes; integer division means a class of 12 yields 1 MB.
        if (Build.VERSION.SDK_INT >= 5) {
            memorySize = ((ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE))).getMemoryClass() / 8 * 1024 * 1024;
        }

        // The static instance is used here instead of the context parameter, so instance must
        // already be set.
        File dir = StorageUtils.getOwnCacheDirectory(instance, "snap_im/imageCache");

        // LIFO makes the most recently queued image tasks run first, only one decoded size per
        // image is kept in memory, and the disk limit 209715200 bytes equals 200 × 1024 × 1024.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .memoryCacheSize(memorySize)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new c())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileNameGenerator(new SnapFileNamer(instance))
                .diskCache(new b(dir)) //图片缓存地址
                .diskCacheSize(209715200)  // 200M
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 初始化实例
     */
    private void setInstance() {
        instance = this;
    }

    /**
     * 获取实例 静态方法
     * @return NMafApplication
     */
    public static NMafApplication getInstance() {
        return instance;
    }

    /*
     * getActivityStack
     */
    public ActivityCollector getActivityStack() {
        // The ActivityCollector singleton is fetched once and cached in the field.
        if (null == activityStack) {
            activityStack = ActivityCollector.getInstance();
        }

        return activityStack;
    }

    /**
     * Gets the counter.
     *
     * @return the counter
     */
    public int getCounter() {
        return counter;
    }

    /**
     * Sets the counter.
     *
     * @param counter the counter to set
     */
    public void setCounter(int counter) {
        this.counter = counter;
    }
}
