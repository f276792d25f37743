/*
 * Flattens sections into one ListView position space in which each section takes one header row
 * followed by its rows, and sends each flat position to either the section view or the child view.
 * Subclasses supply data through getGroupCount, getChildCount or getChildrenCount, getGroupView,
 * getChild and getChildView; the base versions report zero sections and zero rows. Section count,
 * per-section row counts and position lookups are memoized, and both notify methods clear these
 * caches, so one of them must be called after any data change or old positions are returned.
 */
package com.neusoft.snap.views;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter that lays out list items in sections, each section starting
 * with a header row.
 */
public abstract class GroupedListAdapter extends BaseAdapter implements PinnedHeaderListView.SectionedHeaderAdapter {

    /**
     * Memo tables: flat position to section, flat position to row index inside its section, and
     * section to row count.
     */
    private SparseArray<Integer> sectionCache = new SparseArray<>();
    private SparseArray<Integer> positionCache = new SparseArray<>();
    private SparseArray<Integer> rowCountCache = new SparseArray<>();
    /**
     * -1 means not yet computed; the notify methods reset both of these fields to -1.
     */
    private int mCount = -1;
    private int sectionTotalCache = -1;

    // The list screens implement the expandable-list names (getGroupCount, getChild...); the
    // section names hand on to them.
    public Object getChildItem(int section, int position) {
        return getChild(section, position);
    }

    public long getChildItemId(int section, int position) {
        return getChildId(section, position);
    }

    public abstract View getChildView(int section, int position, View convertView, ViewGroup parent);

    public int getRowCountInSection(int section) {
        return getChildrenCount(section);
    }

    public int getSectionCount() {
        return getGroupCount();
    }

    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent) {
        return getGroupView(section, convertView, parent);
    }

    /**
     * Defaults return an empty structure; a subclass overrides what it needs.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return getChildCount(groupPosition);
    }

    public int getChildCount(int groupPosition) {
        return 0;
    }

    public int getGroupCount() {
        return 0;
    }

    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * The caches are cleared before super, so the redraw that follows counts the new data.
     */
    @Override
    public void notifyDataSetChanged() {
        sectionCache.clear();
        positionCache.clear();
        rowCountCache.clear();
        mCount = -1;
        sectionTotalCache = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        sectionCache.clear();
        positionCache.clear();
        rowCountCache.clear();
        mCount = -1;
        sectionTotalCache = -1;
        super.notifyDataSetInvalidated();
    }

    /**
     * Every section adds its rows plus one header. Example: sections with 2 and 0 rows give
     * (2+1)+(0+1) = 4.
     */
    public final int getCount() {
        if (mCount >= 0) {
            return mCount;
        }
        int count = 0;
        int n = getSectionCountCached();
        for (int i = 0; i < n; i++) {
            count += getRowCountCached(i) + 1;
        }
        mCount = count;
        return count;
    }

    /**
     * At a header position the row index is -1, and it is passed on unchanged.
     */
    public final Object getItem(int position) {
        int section = getSectionForPosition(position);
        int childPosition = getPositionInSection(position);
        return getChildItem(section, childPosition);
    }

    public final long getItemId(int position) {
        int section = getSectionForPosition(position);
        int childPosition = getPositionInSection(position);
        return getChildItemId(section, childPosition);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            int section = getSectionForPosition(position);
            return getSectionView(section, convertView, parent);
        }
        int section = getSectionForPosition(position);
        int childPosition = getPositionInSection(position);
        return getChildView(section, childPosition, convertView, parent);
    }

    /**
     * Header types are numbered after the child types. With the defaults, rows are type 0, headers
     * 1+0 = 1, and getViewTypeCount returns 2.
     */
    public final int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return getChildViewTypeCount() + getSectionViewType(getSectionForPosition(position));
        }
        return getChildViewType(getSectionForPosition(position), getPositionInSection(position));
    }

    public final int getViewTypeCount() {
        return getSectionViewTypeCount() + getChildViewTypeCount();
    }

    private final static int sectionViewType = 0;

    @Override
    public int getSectionViewType(int section) {
        return sectionViewType;
    }

    private final static int itemViewType = 0;

    public int getChildViewType(int section, int position) {
        return itemViewType;
    }

    public int getSectionViewTypeCount() {
        return 1;
    }

    public int getChildViewTypeCount() {
        return 1;
    }

    /**
     * Linear scan over the section spans. Example with rows [2,0]: section 0 covers positions 0–2
     * and section 1 covers 3, so 3 gives 1. Out-of-range positions return 0 and are not cached.
     */
    @Override
    public final int getSectionForPosition(int position) {
        Integer result = sectionCache.get(position);
        if (result != null) {
            return result;
        }
        int currentSectionStart = 0;
        int sectionCount = getSectionCountCached();
        for (int i = 0; i < sectionCount; i++) {
            int sectionEnd = currentSectionStart + getRowCountCached(i) + 1;
            if (position >= currentSectionStart && position < sectionEnd) {
                sectionCache.put(position, i);
                return i;
            }
            currentSectionStart = sectionEnd;
        }
        return 0;
    }

    /**
     * Returns position minus section start minus 1: position 2 with rows [2,0] gives 1, and a
     * header gives -1.
     */
    public int getPositionInSection(int position) {
        Integer result = positionCache.get(position);
        if (result != null) {
            return result;
        }
        int currentSectionStart = 0;
        int sectionCount = getSectionCountCached();
        for (int i = 0; i < sectionCount; i++) {
            int rowCount = getRowCountCached(i);
            int sectionEnd = currentSectionStart + rowCount + 1;
            if (position >= currentSectionStart && position < sectionEnd) {
                result = position - currentSectionStart - 1;
                positionCache.put(position, result);
                return result;
            }
            currentSectionStart = sectionEnd;
        }
        return 0;
    }

    /**
     * Not memoized; the scan stops at the first section start that equals or passes the position.
     */
    @Override
    public final boolean isSectionHeader(int position) {
        int currentSectionStart = 0;
        int sectionCount = getSectionCountCached();
        for (int i = 0; i < sectionCount; i++) {
            if (position == currentSectionStart) {
                return true;
            }
            if (position < currentSectionStart) {
                return false;
            }
            currentSectionStart += getRowCountCached(i) + 1;
        }
        return false;
    }

    /**
     * Row counts exclude the header row; the count for each section is asked from the subclass
     * once until the next notify.
     */
    private int getRowCountCached(int section) {
        Integer result = rowCountCache.get(section);
        if (result != null) {
            return result;
        } else {
            int count = getRowCountInSection(section); //获取指定块中条目总数（不含头条目）
            rowCountCache.put(section, count);
            return count;
        }
    }

    private int getSectionCountCached() {
        if (sectionTotalCache >= 0) {
            return sectionTotalCache;
        }
        int count = getSectionCount();
        sectionTotalCache = count;
        return count;
    }
}
