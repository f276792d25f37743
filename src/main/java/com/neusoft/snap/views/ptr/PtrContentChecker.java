/*
 * Decides whether a pull may start by asking the content view if it can still scroll: a pull down
 * needs content already at its top, a pull up needs it at its bottom. Every other method here
 * forwards to the pull-down check, and the frame and header or footer arguments are never
 * consulted.
 */
package com.neusoft.snap.views.ptr;

import android.view.View;

/**
 * 判断内容区能否下拉刷新/上拉加载：内容已滚动到顶端才能下拉，已滚动到底端才能上拉
 */
public class PtrContentChecker {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        // A null content view yields false, so no pull starts without content; direction -1 asks
        // about scrolling toward the top.
        return content != null && !content.canScrollVertically(-1);
    }

    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
        return content != null && !content.canScrollVertically(1);
    }

    public static boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }

    public static boolean canDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }

    public static boolean canPullDown(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }

    public static boolean canRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }

    public static boolean checkContent(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
