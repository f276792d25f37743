/*
 * Presenter base that holds its view only through a WeakReference, so an attached presenter does
 * not keep the view reachable. Subclasses run the lifecycle through attachView, detachView and the
 * abstract cancel().
 */
package com.neusoft.androidlib.mvp;

import java.lang.ref.WeakReference;

/**
 * MVP中Presenter的基类，持有View的弱引用，页面销毁时取消请求并分离View
 */
public abstract class BasePresenter<V> {

    private WeakReference<V> viewRef;

    @SuppressWarnings("unchecked")
    public void attachView(Object view) {
        viewRef = new WeakReference<V>((V) view);
    }

    /**
     * Null before attachView, after detachView, and after the view has been garbage collected.
     */
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /**
     * 取消进行中的请求
     */
    public abstract void cancel();
}
