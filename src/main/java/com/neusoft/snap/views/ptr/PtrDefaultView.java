/*
 * Header or footer view that turns the pull states sent by PtrFrameLayout into a title, a spinner
 * and a last-updated line. PtrFrameLayout calls onUIStateChanged on every state change, and the
 * view checks whether it is the frame's footer to choose pull-up or pull-down wording. The
 * last-updated time is read from the same preferences file that refreshComplete writes into, under
 * the frame's lastUpdateKey.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalteto.cflac.R;

/**
 * 默认的刷新头部/底部：提示文字（下拉刷新、松开刷新、正在加载…）、转圈和上次更新时间
 */
public class PtrDefaultView extends LinearLayout {

    /**
     * Preferences file name shared with PtrFrameLayout.refreshComplete, which stores the refresh
     * time that showLastUpdate reads back.
     */
    static final String PREFS_NAME = "ptr_last_update";

    protected final ProgressBar progressBar;
    protected final TextView titleView;
    protected final TextView lastUpdateView;

    public PtrDefaultView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.ptr_default_view, this);
        progressBar = (ProgressBar) findViewById(R.id.ptr_default_progress);
        titleView = (TextView) findViewById(R.id.ptr_default_title);
        lastUpdateView = (TextView) findViewById(R.id.ptr_default_last_update);
    }

    /**
     * 由PtrFrameLayout在状态变化时调用；footerPull表示当前拉动的是底部
     */
    void onUIStateChanged(PtrFrameLayout frame, int uiState, boolean footerPull) {
        boolean isFooter = frame.getFooterView() == this;
        // Header and footer both receive every notification; apart from the reset, which clears
        // both, only the view matching the current pull direction reacts, so a pull down leaves
        // the footer untouched.
        if (uiState != PtrFrameLayout.UI_RESET && isFooter != footerPull) {
            return;
        }
        switch (uiState) {
            case PtrFrameLayout.UI_PULL:
                progressBar.setVisibility(View.GONE);
                titleView.setText(isFooter ? R.string.ptr_pull_up : R.string.ptr_pull_down);
                showLastUpdate(frame, isFooter);
                break;
            case PtrFrameLayout.UI_RELEASE_TO_REFRESH:
                // Only the text changes here; the spinner stays as UI_PULL left it.
                titleView.setText(isFooter ? R.string.ptr_release_to_load : R.string.ptr_release_to_refresh);
                break;
            case PtrFrameLayout.UI_REFRESHING:
                progressBar.setVisibility(View.VISIBLE);
                titleView.setText(R.string.ptr_loading);
                break;
            case PtrFrameLayout.UI_COMPLETE:
                progressBar.setVisibility(View.GONE);
                titleView.setText(R.string.ptr_complete);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                titleView.setText(isFooter ? R.string.ptr_pull_up : R.string.ptr_pull_down);
                break;
        }
    }

    private void showLastUpdate(PtrFrameLayout frame, boolean isFooter) {
        // The footer never shows a time, and with no key or no stored value the time is 0 and the
        // line is hidden; a stored value is epoch milliseconds written by refreshComplete.
        long time = frame.lastUpdateKey == null || isFooter ? 0 : getContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(frame.lastUpdateKey, 0);
        if (time > 0) {
            lastUpdateView.setText(getResources().getString(R.string.ptr_last_update,
                    DateFormat.format("MM-dd HH:mm", time)));
            lastUpdateView.setVisibility(View.VISIBLE);
        } else {
            lastUpdateView.setVisibility(View.GONE);
        }
    }
}
