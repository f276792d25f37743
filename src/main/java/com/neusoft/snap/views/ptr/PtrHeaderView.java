/*
 * Spinner-only header: the constructor hides the title and last-update text and shows the progress
 * bar, and every state change simply keeps the spinner visible, so no state text is ever shown.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.view.View;

/**
 * 聊天页加载历史消息用的头部：只显示转圈
 */
public class PtrHeaderView extends PtrDefaultView {

    public PtrHeaderView(Context context) {
        super(context);
        titleView.setVisibility(View.GONE);
        lastUpdateView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    void onUIStateChanged(PtrFrameLayout frame, int uiState, boolean footerPull) {
        progressBar.setVisibility(View.VISIBLE);
    }
}
