/*
 * Places children in a grid of fixed-size cells, filling rows left to right. onMeasure forces each
 * child to exactly the cell size and sizes the layout from the child count and the number of
 * columns that fit. onLayout then walks the children in order, centers each in its cell and moves
 * to a new row after the last column. The cell size comes from resource defaults or the setters,
 * and each setter requests a new layout pass.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SnapWrapLayout extends ViewGroup {
    private int mMargin;
    private int cellWidth;
    private int cellHeight;

    public SnapWrapLayout(Context context) {
        super(context);
    }

    public SnapWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default cell size and margin come from dimension resources, and the item_margin
        // attribute overrides only the margin; the other constructors skip this, so all three
        // start at zero.
        cellWidth = (int)context.getResources().getDimension(R.dimen.wrap_layout_item_default_width);
        cellHeight = (int)context.getResources().getDimension(R.dimen.wrap_layout_item_default_height);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnapWrapLayout);
        mMargin = (int) a.getDimension(R.styleable.SnapWrapLayout_item_margin, context.getResources().getDimension(R.dimen.wrap_layout_default_margin));
        a.recycle();
    }

    public SnapWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置WrapLayout Cell宽度
     *
     * @param width 宽度
     */
    public void setCellWidth(int width) {
        cellWidth = width;
        this.requestLayout();
    }

    /**
     * 设置WrapLayout Cell高度
     *
     * @param height 高度
     */
    public void setCellHeight(int height) {
        cellHeight = height;
        this.requestLayout();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int itemWidth = cellWidth;
        int itemHeight = cellHeight;
        int MaxCellW = right - left;

        // Columns that fit the width: 1080 wide with 270-wide cells gives 4. A zero cell width
        // gives 0 columns, so the check below is true for every child and each child sits on its
        // own row.
        int columnCount = itemWidth > 0 ? (int) (MaxCellW / itemWidth) : 0;
        if(columnCount < 0){
            columnCount = 1;
        }
        int cIndex = 0;
        int cLeft = 0;
        int cTop = 0;

        View view;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            view = getChildAt(i);
            int viewWidth = view.getMeasuredWidth();
            int viewHeight = view.getMeasuredHeight();
            // Centers the child in its cell; onMeasure gave every child exactly the cell size, so
            // this offset is normally zero.
            int viewLeft = cLeft + (itemWidth - viewWidth) / 2;
            int viewTop = cTop + (itemHeight - viewHeight) / 2;
            // The margin moves only the left and top edges, so the right and bottom edges stay at
            // the cell-aligned bounds.
            view.layout(viewLeft + mMargin, viewTop + mMargin, viewLeft + viewWidth, viewTop + viewHeight);
            // After the last column, the position returns to the row start and moves down one cell
            // height.
            if (cIndex >= columnCount - 1) {
                cIndex = 0;
                cLeft = 0;
                cTop += itemHeight;
            } else {
                cIndex++;
                cLeft += itemWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMesureSpec, int heightMeasureSpec) {
        int itemWidth = cellWidth;
        int itemHeight = cellHeight;
        int specCellW = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        int specCellH = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        View view;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            view = getChildAt(i);
            view.measure(specCellW, specCellH);
        }
        // Asks for all cells in one row; resolveSize caps that at the parent's limit, and the
        // column count below uses the capped width.
        int mViewWidth = resolveSize(itemWidth * count, widthMesureSpec);
        // For example, 5 cells of 270 in a width of 1080 give 4 columns and 2 rows.
        int columns = itemWidth > 0 ? mViewWidth / itemWidth : 0;
        // Ceiling division; with zero columns, each child counts as one row.
        int rows = columns > 0 ? (count + columns - 1) / columns : count;
        setMeasuredDimension(mViewWidth, resolveSize(itemHeight * rows, heightMeasureSpec));
    }
}
