/*
 * Offers static lookups of a child view by id inside an item view; the adapters use them to bind
 * rows.
 */
package com.neusoft.snap.adapters;

import android.view.View;

/**
 * 在条目视图中按id查找子控件
 */
public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }

    public static View findView(View view, int id) {
        return view.findViewById(id);
    }

    public static View get(View view, int id) {
        return view.findViewById(id);
    }
}
