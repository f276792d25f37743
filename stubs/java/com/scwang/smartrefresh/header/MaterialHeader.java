// Stand-in for the pull-to-refresh layout library (SmartRefreshLayout 1.x): a header with a round
// progress indicator that grows with the pull and spins while refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class MaterialHeader extends FrameLayout implements RefreshHeader {

    private final ProgressBar progress;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        setPadding(0, padding, 0, padding);
        // A plain indeterminate ProgressBar stands in for the library's own drawn progress circle.
        // It therefore already spins while the content is being pulled, and here it only grows
        // with the pull.
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        int size = (int) (36 * density);
        addView(progress, new LayoutParams(size, size, Gravity.CENTER));
        onFinish();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPulling(float percent) {
        float scale = Math.min(1f, Math.max(0f, percent));
        progress.setVisibility(VISIBLE);
        progress.setScaleX(scale);
        progress.setScaleY(scale);
    }

    @Override
    public void onRefreshing() {
        onPulling(1f);
    }

    @Override
    public void onFinish() {
        progress.setVisibility(INVISIBLE);
    }
}
