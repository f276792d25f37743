// Stand-in for a marquee view library's XMarqueeViewAdapter: the adapter of XMarqueeView.
// onCreateView(parent) makes an item view; onBindView(parent, item, position) binds the item at the
// position.
package com.stx.xmarqueeview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class XMarqueeViewAdapter<T> {

    private final List<T> data;

    public XMarqueeViewAdapter(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
    }

    public int getItemCount() {
        return data.size();
    }

    public abstract View onCreateView(XMarqueeView parent);

    public abstract void onBindView(View parentView, View itemView, int position);
}
