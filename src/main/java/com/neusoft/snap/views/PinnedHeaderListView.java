/*
 * Draws a section header pinned over the top of the list. The view is taken from the adapter, not
 * from the list's own rows. The list registers itself as its own scroll listener and forwards
 * every event to any listener set from outside. On each scroll it asks the adapter which section
 * the first visible row belongs to, gets and measures that section's view, and works out how far
 * the next section header has pushed it up. dispatchDraw then paints the stored view at that
 * offset after the rows, so it sits above them.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前分组的头部固定在列表顶端，下一分组头部到达时把它推上去。
 * 适配器需实现 SectionedHeaderAdapter；列表头部（addHeaderView）之上不显示固定头。
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Positions passed to these methods exclude list header views. getSectionViewType decides
     * whether the pinned view can be reused for another section.
     */
    public interface SectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionView(int section, View convertView, ViewGroup parent);

        int getSectionViewType(int section);

        int getCount();
    }

    /**
     * Listener given through setOnScrollListener; the real scroll listener slot always holds this
     * view.
     */
    private OnScrollListener userScrollListener;
    private SectionedHeaderAdapter sectionAdapter;
    private View pinnedHeader;
    private int pinnedSection = -1;
    private int pinnedViewType = -1;
    /**
     * Vertical shift of the pinned header, zero or negative; a negative value slides it up off the
     * top.
     */
    private float pinnedOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        // Goes through super so the override below does not store this view as the outside
        // listener and forward events to itself.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Adapters without the section interface still work as a plain list with no pinned header.
        // The cached header and type are dropped because they belong to the old adapter.
        sectionAdapter = adapter instanceof SectionedHeaderAdapter ? (SectionedHeaderAdapter) adapter : null;
        pinnedHeader = null;
        pinnedSection = -1;
        pinnedViewType = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.userScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Runs after the outside listener, on every scroll callback.
        updatePinnedHeader(firstVisibleItem, visibleItemCount);
    }

    private void updatePinnedHeader(int firstVisibleItem, int visibleItemCount) {
        // Converts to an adapter position: with two list header views and firstVisibleItem 1,
        // position is -1 and nothing is pinned.
        int position = firstVisibleItem - getHeaderViewsCount();
        if (sectionAdapter == null || position < 0 || position >= sectionAdapter.getCount() || visibleItemCount == 0) {
            pinnedHeader = null;
            invalidate();
            return;
        }
        int section = sectionAdapter.getSectionForPosition(position);
        int viewType = sectionAdapter.getSectionViewType(section);
        // The old pinned view is offered for reuse only when the new section has the same view
        // type; moving from section 3 to section 4, both of type 0, rebinds the same view.
        View header = sectionAdapter.getSectionView(section,
                viewType == pinnedViewType ? pinnedHeader : null, this);
        pinnedSection = section;
        pinnedViewType = viewType;
        measureHeader(header);
        pinnedHeader = header;
        pinnedOffset = 0;
        // 下一个分组头部顶到固定头部时，把固定头部往上推
        for (int i = 1; i < visibleItemCount; i++) {
            int next = position + i;
            if (next < sectionAdapter.getCount() && sectionAdapter.isSectionHeader(next)) {
                View nextView = getChildAt(i);
                // Child i is the row at position + i because child 0 is the first visible row.
                // With a 40 px header and the next header's top at 25, the offset becomes -15 and
                // the pinned header is drawn 15 px higher.
                if (nextView != null && nextView.getTop() < header.getMeasuredHeight()) {
                    pinnedOffset = nextView.getTop() - header.getMeasuredHeight();
                }
                // Only the first following section header counts; the loop stops there even when
                // it is still below the pinned header.
                break;
            }
        }
        invalidate();
    }

    private void measureHeader(View header) {
        // The header is never added as a child, so it is measured and laid out here by hand, as
        // wide as the list inside its padding.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // A positive fixed height in the header's layout params is used exactly; wrap or match
        // heights fall back to the header's own measured height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first so the pinned header covers them.
        super.dispatchDraw(canvas);
        if (pinnedHeader == null || getChildCount() == 0) {
            return;
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), pinnedOffset);
        // Clipping to the header's size keeps a shifted header from painting outside its own box.
        canvas.clipRect(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        pinnedHeader.draw(canvas);
        canvas.restoreToCount(save);
    }
}
