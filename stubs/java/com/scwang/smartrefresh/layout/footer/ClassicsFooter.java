// Stand-in for the pull-to-refresh layout library (SmartRefreshLayout 1.x): a footer with a text line
// (pull up / release / loading / no more data) and a small progress indicator while loading.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {

    private final TextView title;
    private final ProgressBar progress;
    private boolean noMoreData;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (14 * density);
        setPadding(0, padding, 0, padding);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        int size = (int) (20 * density);
        LayoutParams params = new LayoutParams(size, size);
        params.rightMargin = (int) (8 * density);
        addView(progress, params);
        title = new TextView(context);
        title.setTextColor(Color.GRAY);
        addView(title);
        onFinish();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPulling(float percent) {
        if (!noMoreData) {
            title.setText(percent >= 1f ? "释放立即加载" : "上拉加载更多");
        }
    }

    @Override
    public void onLoading() {
        progress.setVisibility(VISIBLE);
        title.setText("正在加载...");
    }

    /**
     * Unlike the library's ClassicsFooter, this stub has no arrow icon and no "finished" or
     * "failed" text. onFinish at once shows the pull-up line, or the no-more-data line.
     */
    @Override
    public void onFinish() {
        progress.setVisibility(GONE);
        title.setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        onFinish();
    }
}
