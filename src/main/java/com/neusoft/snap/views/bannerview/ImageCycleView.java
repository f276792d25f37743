/*
 * Banner that pages through image items in a ViewPager, with a row of dots over its bottom centre.
 * setBannerData copies the items, builds one dot per item and installs a fresh adapter whose pages
 * load their image and report clicks through the BannerListener. startCycle starts a
 * self-reposting task on the main thread that advances one page every CYCLE_DELAY ms and wraps
 * back to the first. stopCycle and detaching from the window end it. Page changes, by swipe or by
 * the task, recolour the dots.
 */
package com.neusoft.snap.views.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalteto.cflac.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片栏：底部圆点指示当前页，startCycle()后每隔几秒翻到下一张，图片由BannerListener加载
 */
public class ImageCycleView extends FrameLayout {

    public interface BannerListener {
        void onItemClick(BannerItem bannerItem, int position, View imageView);

        void loadImage(String url, ImageView imageView, DisplayImageOptions options);
    }

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long CYCLE_DELAY = 3000;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * Bound to the main looper so the cycle task always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Private copy of the data; the caller's list is copied into it, not kept.
     */
    private final List<BannerItem> items = new ArrayList<BannerItem>();
    private final DisplayImageOptions options;
    private BannerListener listener;
    /**
     * Cleared by stopCycle; the task returns without reposting when it is false.
     */
    private boolean cycling;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // With fewer than two items the task returns without reposting, so the chain ends and
            // startCycle must be called again after more data arrives.
            if (!cycling || items.size() < 2) {
                return;
            }
            // Wraps around: with 3 items, page 2 moves to page 0.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % items.size(), true);
            handler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        // dp truncates: 8 dp at density 2.75 is 22 px.
        int padding = dp(8);
        indicatorLayout.setPadding(padding, padding, padding, padding);
        addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // One placeholder image covers loading, an empty address and failure; images are cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.msg_image_default)
                .showImageForEmptyUri(R.drawable.msg_image_default)
                .showImageOnFail(R.drawable.msg_image_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Swipes and automatic turns both land here, which keeps the dots in step.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public void setBannerData(ArrayList<BannerItem> bannerItems, BannerListener bannerListener) {
        this.listener = bannerListener;
        // Items are copied so later changes to the caller's list do not reach the pager.
        items.clear();
        if (bannerItems != null) {
            items.addAll(bannerItems);
        }
        indicatorLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = dp(4);
            lp.rightMargin = dp(4);
            indicatorLayout.addView(dot, lp);
        }
        // A new adapter each time makes the pager rebuild all pages for the new list.
        viewPager.setAdapter(new BannerAdapter());
        // The dots mark page 0, where a newly set adapter starts.
        updateIndicator(0);
    }

    public void startCycle() {
        // Cancelling first keeps repeated calls from running two chains at once.
        stopCycle();
        cycling = true;
        handler.postDelayed(cycleTask, CYCLE_DELAY);
    }

    public void stopCycle() {
        cycling = false;
        handler.removeCallbacks(cycleTask);
    }

    private void updateIndicator(int selected) {
        // The selected page's dot uses the white image and all others the red one.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(
                    i == selected ? R.drawable.icon_point_white : R.drawable.icon_point_red);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posting so the handler holds no task for a view that is gone.
        stopCycle();
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, as returned from instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The position and item are captured per page, so a click reports the page it was
            // built for.
            final BannerItem item = items.get(position);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item, position, imageView);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Without a listener no image is loaded for the page.
            if (listener != null) {
                listener.loadImage(item.getUrl(), imageView, options);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages leaving the pager's kept range are removed, then built again when they come
            // back.
            container.removeView((View) object);
        }
    }
}
