/*
 * Shows one image full screen and closes on tap. The URL and an optional ttl come from the intent.
 * A positive ttl blocks screenshots and, once the image has loaded, schedules ActivityHandler to
 * close the activity after ttl milliseconds. The shared ImageLoader singleton is configured here,
 * and its memory cache is cleared before the load.
 */
package com.neusoft.snap.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.views.TouchImageView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;

/**
 * 显示大图的Activity
 */
public class ImageShowActivity extends NmafFragmentActivity {


    private TouchImageView imageView;//大图显示

    private String imageUrl = null;//图片原始路径

    private DisplayImageOptions displayOptions;//Image options设置

    private ImageLoader imageLoader = ImageLoader.getInstance();//图片加载器

    private RelativeLayout progressBar;

    /**
     * Milliseconds. A value of 0 or less means no timer is set and screenshots stay allowed.
     */
    private long ttl;//定时器时长

    /**
     * Built in a field initializer, so the Handler binds to the Looper of the thread that
     * constructs the activity.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageshow_layout);

        //获取控件
        imageView = (TouchImageView) findViewById(R.id.myImage);
        progressBar = (RelativeLayout) findViewById(R.id.progress_bar);

        //点击退出事件
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                System.gc();
            }
        });

        //获取路径
        imageUrl = getIntent().getStringExtra("imageUrl");
        ttl = getIntent().getLongExtra("ttl", 0);

        //如果有阅后即焚信息，则不能截屏
        if (ttl > 0) {
            // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps
            // preview.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Empty URIs and failed loads both show snap_pop. Disk caching lets reopening the same URL
        // skip the download. RGB_565 uses 2 bytes per pixel instead of 4 and drops transparency.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(R.drawable.snap_pop)
                .showImageOnFail(R.drawable.snap_pop)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
                .build();

        //初始化图片加载类图片加载器配置信息类
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(1)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(displayOptions)
                .build();

        // The config uses one low-priority worker thread and serves the newest request first. Its
        // weak-reference memory cache lets decoded bitmaps be reclaimed under memory pressure.
        imageLoader.init(config);

        // The cache belongs to the shared singleton, so this also drops bitmaps that other screens
        // had cached.
        imageLoader.clearMemoryCache();

        //加载图片
        loadImage(imageUrl, imageView);


    }


    /**
     * 线程采用加载图片
     *
     * @param url
     * @param view
     */
    private void loadImage(String url, final ImageView view) {
        imageLoader.displayImage(url, view, displayOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted( String uri, View v) {
                super.onLoadingStarted(uri, v);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed( String uri, View v, FailReason fail) {
                super.onLoadingFailed(uri, v, fail);
                Toast.makeText(ImageShowActivity.this, R.string.get_imageinfo_failed, Toast.LENGTH_SHORT).show();

                progressBar.setVisibility(View.GONE);

                System.gc();
            }

            @Override
            public void onLoadingComplete( String uri, View v, Bitmap bitmap) {
                super.onLoadingComplete(uri, v, bitmap);
                //图片加载完成才可以进行进度条隐藏
                progressBar.setVisibility(View.GONE);

                //设置定时器
                if (ttl > 0) {
                    // The timer starts only after a successful load, so ttl counts viewing time.
                    // For example, ttl 5000 closes the page 5 s after the image appears; a failed
                    // load sets no timer.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessageDelayed(message, ttl);
                }
            }
        });
    }

    static class ActivityHandler extends Handler {

        /**
         * The weak reference lets the activity be collected while a delayed message is still
         * queued; handleMessage then does nothing.
         */
        WeakReference<ImageShowActivity> activityRef;

        ActivityHandler(ImageShowActivity activity) {
            activityRef = new WeakReference<ImageShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageShowActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            //定时结束后关闭页面
            if (msg.what == 1) {
                // what 1 is the only message sent here, posted by the ttl timer.
                activity.finish();
            }

        }
    }

}
