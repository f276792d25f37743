/*
 * Hosts FeedListFragment in the content view under a fixed tag; the fragment provides all the UI.
 */
package com.neusoft.snap.activities.feed;

import android.os.Bundle;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.fragments.FeedListFragment;

/**
 * 动态列表页，内容全部由FeedListFragment提供（含返回和发布按钮）
 */
public class FeedListActivity extends NmafFragmentActivity {

    /**
     * The tag is how a recreated activity finds the fragment that FragmentManager has restored.
     */
    private static final String FEED_LIST_TAG = "feedList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时FragmentManager已恢复该Fragment，不再重复添加
        if (getSupportFragmentManager().findFragmentByTag(FEED_LIST_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FeedListFragment(), FEED_LIST_TAG)
                    .commit();
            setStatusBar();
        }
    }
}
