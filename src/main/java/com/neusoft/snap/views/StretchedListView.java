/*
 * Lays out one child per adapter item inside a LinearLayout, with no scrolling or view recycling.
 * A data set observer rebuilds all children whenever the adapter reports a change. populate
 * attaches click handlers that report the tapped position and its item id.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 把适配器的全部条目平铺出来的列表（不滚动，随内容伸展），方向同LinearLayout，默认竖排
 */
public class StretchedListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(StretchedListView parent, View view, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StretchedListView(Context context) {
        this(context, null);
    }

    public StretchedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An orientation from XML is kept; otherwise it is set to vertical, since a plain
        // LinearLayout defaults to horizontal.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter's observer is removed so its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        // Handlers are attached only while populating, so children are rebuilt to pick up the new
        // listener.
        populate();
    }

    private void populate() {
        // Every rebuild discards all children and creates them afresh from getView with no
        // convertView.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View child = adapter.getView(i, null, this);
            // Disabled items, and all items when no listener is set, get no click handler from
            // this view.
            if (onItemClickListener != null && adapter.isEnabled(i)) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(StretchedListView.this, child, position,
                                    adapter.getItemId(position));
                        }
                    }
                });
            }
            addView(child);
        }
    }
}
