/*
 * Holds a main-thread Handler that posts runnables now or after a delay, plus a shared thread pool
 * built once in a static block. runOnUiThread is runDelayed with a delay of zero.
 */
package com.neusoft.snap.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程管理类
 */

public class ThreadUtils {

    private static final String TAG = "com.neusoft.snap.utils.an";

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 核心线程数
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * CPU_COUNT - 1 is clamped into 2..4: 8 CPUs give min(7, 4) = 4, and 2 CPUs give max(2, 1) =
     * 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    /**
     * 最大线程数
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * The queue holds at most 128 tasks. The pool grows past the core size only when the queue is
     * full, up to MAXIMUM_POOL_SIZE (17 for 8 CPUs).
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);

    private static final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named "ThreadUtils #1", "#2" and so on.
            return new Thread(r, "ThreadUtils #" + mCount.getAndIncrement());
        }
    };

    private static final ThreadPoolExecutor executor;

    static {
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30, TimeUnit.SECONDS,
                workQueue, threadFactory);
        // Core threads also end after 30 seconds idle, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * 在UI线程执行runnable
     *
     */
    public static void runOnUiThread(Runnable runnable) {
        runDelayed(runnable, 0);
    }

    /**
     * 延时执行
     *
     */
    public static void runDelayed(Runnable runnable, long delayMills) {
        // The Handler is bound to the main Looper, so the runnable runs on the UI thread even when
        // posted from another thread.
        mainHandler.postDelayed(runnable, delayMills);
    }

}
