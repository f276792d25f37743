/*
 * Builds and shows a PopupWindow holding a RecyclerView: Builder collects the options, and build()
 * copies them into a new instance, inflates the layout and configures the list and the window in
 * one pass. Unset options fall back to a DefaultItemAnimator, a LinearLayoutManager and an empty
 * BitmapDrawable background; width and height default to 0 and are not adjusted. showAtView places
 * the window centred under an anchor view and dismissPopup hides it.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zalteto.cflac.R;

public class TaskOrgPopup {

  private Context mContext;

  private RecyclerView.LayoutManager mLayoutManager;

  private RecyclerView.ItemAnimator itemAnimator;

  private RecyclerView.ItemDecoration itemDecoration;

  private RecyclerView.Adapter mAdapter;

  private RecyclerView mRecyclerView;

  private PopupWindow popupWindow;

  private boolean focusable;

  private boolean outsideTouchable;

  private Drawable mDrawable;

  private int mWidth;

  private int mHeight;

  /**
   * Private so instances come only from Builder.build.
   */
  private TaskOrgPopup(final Builder builder) {
    initView(builder);
  }

  /**
   * Inflated root, handed to the PopupWindow as its content.
   */
  private View view;

  private void initView(Builder builder) {
    // Copying must come first: the inflater below needs mContext, and both setup steps read the
    // copied options.
    copyFromBuilder(builder);
    view = LayoutInflater.from(mContext).inflate(R.layout.task_org_layout, null);
    mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    setupRecyclerView();
    setupPopupWindow();
  }

  private void copyFromBuilder(Builder builder){
    mContext = builder.mContext;
    mLayoutManager = builder.mLayoutManager;
    itemDecoration = builder.itemDecoration;
    itemAnimator = builder.itemAnimator;
    mAdapter = builder.mAdapter;
    focusable = builder.focusable;
    outsideTouchable = builder.outsideTouchable;
    mDrawable = builder.mDrawable;
    mWidth = builder.mWidth;
    mHeight = builder.mHeight;
  }

  private void setupRecyclerView() {
    // Fallbacks are written back into the fields, so the instance holds the animator and layout
    // manager actually attached.
    if(null == itemAnimator){
      itemAnimator = new DefaultItemAnimator();
    }
    mRecyclerView.setItemAnimator(itemAnimator);
    if (null != itemDecoration) {
      mRecyclerView.addItemDecoration(itemDecoration);
    }
    if (null == mLayoutManager) {
      mLayoutManager = new LinearLayoutManager(mContext);
    }
    mRecyclerView.setLayoutManager(mLayoutManager);
    // Without an adapter the list stays empty; an item decoration is likewise added only when one
    // was supplied.
    if (null != mAdapter) {
      mRecyclerView.setAdapter(mAdapter);
    }
  }

  private void setupPopupWindow() {
    popupWindow = new PopupWindow(view, mWidth, mHeight);
    popupWindow.setFocusable(focusable);
    popupWindow.setOutsideTouchable(outsideTouchable);
    // Ensures the window always gets a non-null background, even when the builder supplied none.
    if(null == mDrawable){
      mDrawable = new BitmapDrawable();
    }
    popupWindow.setBackgroundDrawable(mDrawable);
    popupWindow.setAnimationStyle(R.style.popwin_anim_style);
  }

  public void showAtView(View v) {
    int[] location = {0,0};
    v.getLocationOnScreen(location);
    // Centres the popup horizontally on v and puts its top at v's bottom edge. Example: v at
    // x=100, y=300, size 40x50, mWidth=200 gives x = 100 - 100 + 20 = 20 and y = 350. With mWidth
    // left at 0 the popup's left edge lands at v's centre.
    popupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, location[0] - (mWidth/2) + v.getWidth()/2, location[1] + v.getHeight());
  }

  public void dismissPopup() {
    popupWindow.dismiss();
  }

  /**
   * Holds the options until build; each setter returns this for chaining, only the context is
   * required, and the booleans default to false.
   */
  public static class Builder {
    private Context mContext;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.ItemAnimator itemAnimator;
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.Adapter mAdapter;
    private boolean focusable;
    private boolean outsideTouchable;
    private Drawable mDrawable;
    private int mWidth;
    private int mHeight;

    public Builder(Context mContext) {
      this.mContext = mContext;
    }

    public TaskOrgPopup build(){
      return new TaskOrgPopup(this);
    }

    public Builder setLayoutManager(RecyclerView.LayoutManager mLayoutManager) {
      this.mLayoutManager = mLayoutManager;
      return this;
    }

    public Builder setAdapter(RecyclerView.Adapter adapter) {
      this.mAdapter = adapter;
      return this;
    }

    public Builder setFocusable(boolean focusable) {
      this.focusable = focusable;
      return this;
    }

    public Builder setOutsideTouchable(boolean outsideTouchable){
      this.outsideTouchable = outsideTouchable;
      return this;
    }

    public Builder setBackground(Drawable drawable){
      this.mDrawable = drawable;
      return this;
    }

    public Builder setWidth(int width){
      this.mWidth = width;
      return this;
    }

    public Builder setHeight(int height){
      this.mHeight = height;
      return this;
    }
  }
}
