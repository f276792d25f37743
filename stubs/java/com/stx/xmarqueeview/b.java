// Stand-in for a marquee view library (obfuscated names): the adapter of XMarqueeView.
// a(parent) makes an item view; a(parent, item, position) binds the item at the position.
package com.stx.xmarqueeview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class b<T> {

    private final List<T> data;

    public b(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
    }

    public int getItemCount() {
        return data.size();
    }

    public abstract View a(XMarqueeView parent);

    public abstract void a(View parentView, View itemView, int position);
}
