/*
 * Shows a list of GridItem entries as icon-and-title cells in a GridView, with an optional line
 * border drawn over the cells. The view owns a private GridAdapter and forwards data, layout,
 * border and image-loader settings to it, while XML attributes pick the cell layout and border
 * when the view is constructed. Each cell is inflated from a layout resource id that also serves
 * as its view type, and icons come from resource ids, drawables, bitmaps or URLs handed to a
 * caller-supplied ImageLoader. With a wrap_content height the grid measures to its full content
 * height, and it coordinates touch handling with an optional enclosing ScrollView.
 */
package com.neusoft.libuicustom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.neusoft.snap.views.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SnapIconTextGridView extends GridView {
    boolean expanded = true;
    private GridAdapter adapter;
    /**
     * Optional enclosing scroll view; when set, a press on the grid stops it from intercepting the
     * gesture, and when null the grid swallows move events instead.
     */
    ScrollView parentScrollView;

    public SnapIconTextGridView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SnapIconTextGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);

    }

    public SnapIconTextGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SnapIconTextGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    public ScrollView getParentScrollView() {
        return parentScrollView;
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    /**
     * The data methods below change the adapter's list only; call notifyDataSetChanged afterwards
     * so the grid redraws.
     */
    public void clearData() {
        adapter.clearData();
    }

    public void addData(List<GridItem> list) {
        adapter.addData(list);
    }

    public void removeData(GridItem gridItem) {
        adapter.removeData(gridItem);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public ImageLoader getImageLoader() {
        return adapter.getImageLoader();
    }

    public void setImageLoader(ImageLoader imageLoader) {
        adapter.setImageLoader(imageLoader);
    }

    /**
     * Runs from every constructor; the adapter is created and attached once. Without attributes
     * nothing else is applied, so layoutId keeps its default of 0 and the border width stays 0
     * until the setters are called, and layoutId must be set before items are shown because
     * getView inflates it.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (adapter == null) {
            adapter = new GridAdapter(context);
        }
        setAdapter(adapter);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SnapIconTextGridView);
            String layout = typedArray.getString(R.styleable.SnapIconTextGridView_gridItemLayout);
            int layoutEntry = -1;
            int res;
            // Maps the gridItemLayout string to a cell layout; a missing or unrecognised name
            // falls back to the plain icon-text layout, and only the meeting member layout sets
            // layoutEntry to 2, the rest leave it at -1.
            if ("task_grid_item".equals(layout)) {
                res = R.layout.snap_widget_gridview_item_icon_text_task;
            } else if ("contact_friend_grid_item".equals(layout)) {
                res = R.layout.snap_widget_gridview_item_icon_text_contact_friend;
            } else if ("meeting_mem_grid_item".equals(layout)) {
                res = R.layout.snap_widget_gridview_item_meeting_mem;
                layoutEntry = 2;
            } else if ("voip_grid_item".equals(layout)) {
                res = R.layout.snap_widget_gridview_item_voip;
            } else if ("conference_mem_grid_item".equals(layout)) {
                res = R.layout.snap_widget_gridview_item_conference_mem;
            } else {
                res = R.layout.snap_widget_gridview_item_icon_text;
            }
            // A width of 0, the default, turns border drawing off in dispatchDraw; the colour
            // defaults to the grid_line resource.
            int gridBorderWidth = typedArray.getDimensionPixelSize(R.styleable.SnapIconTextGridView_gridBorderWidth, 0);
            int gridBorderColor = typedArray.getColor(R.styleable.SnapIconTextGridView_gridBorderColor, context.getResources().getColor(R.color.grid_line));
            setLayoutId(res);
            setLayoutEntry(layoutEntry);
            setGridBorderWidth(gridBorderWidth);
            setGridBorderColor(gridBorderColor);
            typedArray.recycle();
        }
    }

    public int getLayoutId() {
        return adapter.getLayoutId();
    }

    public void setLayoutId(int layoutId) {
        if (adapter != null) {
            adapter.setLayoutId(layoutId);
        }
    }

    public void setLayoutEntry(int value) {
        if (adapter != null) {
            adapter.setLayoutEntry(value);
        }
    }

    public int getGridBorderColor() {
        return adapter.getGridBorderColor();
    }

    public void setGridBorderColor(int borderColor) {
        if (adapter != null) {
            adapter.setGridBorderColor(borderColor);
        }
    }

    public int getGridBorderWidth() {
        return adapter.getGridBorderWidth();
    }

    public void setGridBorderWidth(int borderWidth) {
        adapter.setGridBorderWidth(borderWidth);
    }

    /**
     * With a wrap_content height the grid is measured AT_MOST a huge size, so it lays out every
     * row and takes its full content height instead of scrolling inside a fixed box.
     * Integer.MAX_VALUE >> 2 keeps the size within the 30 bits MeasureSpec leaves beside its two
     * mode bits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Without a parent scroll view, move events are consumed here and never reach the grid or its
     * cells, so dragging does not scroll the grid; other events go through normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (parentScrollView == null && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        boolean result = super.dispatchTouchEvent(ev);
        return result;
    }



    /**
     * On a press inside the grid the parent scroll view is told not to intercept, so the gesture
     * stays with the grid; lifting or cancelling gives interception back. The grid's own
     * interception result is left unchanged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (parentScrollView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setParentScrollAble(true);
                    break;
                case MotionEvent.ACTION_DOWN:
                    setParentScrollAble(false);
                    break;
                default:
                    break;
            }
        }
        boolean result = super.onInterceptTouchEvent(ev);
        return result;
    }

    private void setParentScrollAble(boolean flag) {
        parentScrollView.requestDisallowInterceptTouchEvent(!flag);// 这里的parentScrollView就是外面的scrollview
    }

    /**
     * Borders are drawn after the children so the lines sit on top of the cells.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int gridBorderWidth = getGridBorderWidth();
        if (gridBorderWidth <= 0) return;
        // The column count is the grid width divided by the first cell's width, which takes all
        // cells as equally wide; for example width 320 and cell width 100 give 3 columns by
        // integer division.
        View view0 = getChildAt(0);
        if (view0 == null) return;
        int w = getWidth();
        int itemWidth = view0.getWidth();
        int columns = w / itemWidth;
        int childCount = getChildCount();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getGridBorderColor());
        paint.setStrokeWidth(getGridBorderWidth());
        if (childCount > 0) {
            int i = 0;
            // Each cell gets a right edge and a bottom edge, with two exceptions. Trace 7 cells in
            // 3 columns: cells 3 and 6 (col divisible by 3) close a row and get only a bottom
            // line; cell 7 lies past 7 - 7 % 3 = 6, in the partial last row, and gets only a right
            // line; cells 1, 2, 4 and 5 get both.
            for (; i < childCount; ++i) {
                View cellView = getChildAt(i);
                int col = i + 1;
                if (col % columns == 0) {
                    canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), paint);
                } else if (col > childCount - childCount % columns) {
                    canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(), paint);
                } else {
                    canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(), paint);
                    canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), paint);
                }
            }
            // The first row, at most columns cells, gets a top line.
            for (i = 0; i < childCount && i < columns; i++) {
                View cellView = getChildAt(i);
                canvas.drawLine(cellView.getLeft(), cellView.getTop(), cellView.getRight(), cellView.getTop(), paint);
            }
            // Start index of the last row: a full last row starts columns back (6 cells in 3
            // columns start at 3), a partial one at childCount - childCount % columns (7 cells
            // give 6). Its bottom line is drawn one pixel up, inside the cell.
            int last = childCount % columns == 0 ? childCount - columns : childCount - childCount % columns;
            for (i = last; i < childCount; i++) {
                View cellView = getChildAt(i);
                canvas.drawLine(cellView.getLeft(), cellView.getBottom() - 1, cellView.getRight(), cellView.getBottom() - 1, paint);
            }
        }
    }

    /**
     * Supplies URL icons: each bind in getView calls onCancelImage on the cell's icon view first,
     * and onLoadImage only when the item's extra is a String.
     */
    public static interface ImageLoader {
        void onLoadImage(String url, ImageView imageView);

        void onCancelImage(ImageView imageView);
    }

    /**
     * ImageLoader under the names the screens use.
     */
    public static interface IconLoader extends ImageLoader {
    }

    public static interface IconImageLoader extends ImageLoader {
    }

    public static interface GridImageLoader extends ImageLoader {
    }

    /**
     * One cell's content and behaviour. extra picks the icon by its runtime type (Integer resource
     * id, String URL, Drawable or Bitmap); a null type means the grid's layoutId is used as the
     * cell layout; the listeners are invoked from the cell's click and its delete button.
     */
    public static class GridItem {
        private String title;
        private Object extra; // it might be resource id or uri
        private Object data;
        private Integer type = null;
        private boolean checked = false;
        private boolean clickable = true;
        private boolean deleteVisible;//删除按钮的可见度，默认不可见
        private boolean creatorVisible;//创建者可见度，默认不可见
        ItemClickListener itemClickListener;
        DeleteListener deleteListener;
        /**
         * 圆角
         */
        private Integer radius;

        public boolean isDeleteVisible() {
            return deleteVisible;
        }

        public void setDeleteVisible(boolean deleteVisible) {
            this.deleteVisible = deleteVisible;
        }

        public boolean isCreatorVisible() {
            return creatorVisible;
        }

        public void setCreatorVisible(boolean creatorVisible) {
            this.creatorVisible = creatorVisible;
        }

        /**
         * 获取圆角半径
         */
        Integer getRadius() {
            return this.radius;
        }

        /**
         * 设置圆角半径
         */
        public void setRadius(Integer radius) {
            this.radius = radius;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setDeleteListener(DeleteListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public void setIconResId(int resId) {
            this.extra = resId;
        }

        public void setIconUrl(String url) {
            this.extra = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Integer getType() {
            return type;
        }

        public static interface ItemClickListener {
            void onItemClick(View view, GridItem item);
        }

        public static interface DeleteListener {
            void onDelete(GridItem item);
        }
    }

    /**
     * Holds the item list and the layout and border settings for the grid. The view type returned
     * for a position is the very layout resource that getView inflates for it.
     */
    private static class GridAdapter extends BaseAdapter {
        private final List<GridItem> items = new ArrayList<GridItem>();
        private int layoutId;
        private int layoutEntry;
        private Context mContext;
        private int gridBorderColor;
        private int gridBorderWidth = 0;
        private ImageLoader imageLoader;

        public GridAdapter(Context context) {
            mContext = context;
        }

        public int getGridBorderColor() {
            return gridBorderColor;
        }

        public void setGridBorderColor(int gridBorderColor) {
            this.gridBorderColor = gridBorderColor;
        }

        public int getGridBorderWidth() {
            return gridBorderWidth;
        }

        public void setGridBorderWidth(int gridBorderWidth) {
            this.gridBorderWidth = gridBorderWidth;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public void setLayoutId(int layoutId) {
            this.layoutId = layoutId;
        }

        public ImageLoader getImageLoader() {
            return imageLoader;
        }

        public void addData(List<GridItem> list) {
            items.addAll(list);
        }

        public void removeData(GridItem gridItem) {
            items.remove(gridItem);
        }

        public void clearData() {
            items.clear();
        }

        public void setImageLoader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            GridItem item = items.get(position);
            if (item.getType() != null) {
                return item.getType();
            }
            return layoutId;
        }

        /**
         * Counts distinct layouts among layoutId and the items' own types; for example layoutId A
         * with items typed A, B and null gives 2.
         */
        @Override
        public int getViewTypeCount() {
            Set<Integer> types = new HashSet<Integer>();
            types.add(layoutId);
            for (final GridItem item : items) {
                if (item.getType() != null) {
                    types.add(item.getType());
                }
            }
            return types.size();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final GridItem item = items.get(i);
            int itemViewType = getItemViewType(i);
            // A new cell is inflated from its view type, a layout resource id, and its subviews
            // are cached in a ViewHolder tag; the delete button and creator label stay null in
            // layouts without them.
            if (view == null) {
                view = View.inflate(mContext, itemViewType, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.itemView = view;
                viewHolder.iconView = (CircleImageView) view.findViewById(R.id.img_icon);
                viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.deleteButton = (Button) view.findViewById(R.id.meeting_member_delete_btn);
                viewHolder.creatorView = (TextView) view.findViewById(R.id.meeting_creator);
                // The conference member layout gets a fixed height from a dimension resource; this
                // checks the grid's layoutId, not the item's own type.
                if (layoutId == R.layout.snap_widget_gridview_item_conference_mem) {
                    AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.gridview_item_conference_height));
                    view.setLayoutParams(mLayoutParams);
                }
                view.setTag(viewHolder);
            }
            // Recycled views may carry the previous item's listener, so the click listener is
            // replaced or cleared on every bind.
            final ViewHolder holder = (ViewHolder) view.getTag();
            if (item.itemClickListener != null && item.clickable) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.itemClickListener.onItemClick(view, item);
                    }
                });
            } else {
                holder.itemView.setOnClickListener(null);
            }
            // This runs after setOnClickListener, which makes the view clickable itself, so an
            // item marked unclickable still ends up not clickable.
            holder.itemView.setClickable(item.clickable);
            holder.titleView.setText(item.getTitle());
            holder.iconView.setRectRoundRadius(item.getRadius());
            holder.setIcon(item.getExtra());
            if (holder.deleteButton != null) {
                if (item != null) {
                    if (item.isDeleteVisible()) {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.deleteButton.setVisibility(View.GONE);
                    }
                }
                // The delete listener is rebound or cleared on every bind for the same recycling
                // reason.
                if (item.deleteListener != null) {
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            item.deleteListener.onDelete(item);
                        }
                    });
                } else {
                    holder.deleteButton.setOnClickListener(null);
                }
            }
            if (holder.creatorView != null) {
                if (item.isCreatorVisible()) {
                    holder.creatorView.setVisibility(View.VISIBLE);
                } else {
                    holder.creatorView.setVisibility(View.GONE);
                }
            }
            return view;
        }

        public void setLayoutEntry(int value) {
            this.layoutEntry = value;
        }

        private class ViewHolder {
            View itemView;
            CircleImageView iconView;
            TextView titleView;
            Button deleteButton;
            TextView creatorView;

            /**
             * Cancels any load pending on this reused icon view first, so a loader can drop a load
             * started for an earlier item. Each extra type then sets the image directly except a
             * String, which is handed to the image loader; other types leave the image unchanged.
             */
            public void setIcon(Object extra) {
                if (imageLoader != null) {
                    imageLoader.onCancelImage(iconView);
                }
                if (extra == null) {
                    iconView.setImageDrawable(null);
                } else if (extra instanceof Integer) {
                    int resId = (Integer) extra;
                    iconView.setImageResource(resId);
                } else if (extra instanceof String) {
                    String url = (String) extra;
                    if (imageLoader != null) {
                        imageLoader.onLoadImage(url, iconView);
                    }
                } else if (extra instanceof Drawable) {
                    Drawable drawable = (Drawable) extra;
                    iconView.setImageDrawable(drawable);
                } else if (extra instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) extra;
                    iconView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
