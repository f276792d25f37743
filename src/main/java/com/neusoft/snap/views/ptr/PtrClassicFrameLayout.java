/*
 * Adds two helpers on top of PtrFrameLayout: one sets lastUpdateKey from an object's class name,
 * the other registers a PtrDefaultView as a UI handler.
 */
package com.neusoft.snap.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带上次刷新时间的PtrFrameLayout
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按对象的类记录上次刷新时间，头部下拉时显示
     */
    public void setLastUpdateTimeRelateObject(Object object) {
        // The key is the class name, so all objects of one class share a value; null sets the key
        // to null.
        lastUpdateKey = object == null ? null : object.getClass().getName();
    }

    public void setRefreshHeader(PtrDefaultView header) {
        addPtrUIHandler(header);
    }
}
