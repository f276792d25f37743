/*
 * Two screen helpers: read the platform status bar height resource, and set a view's margins in
 * pixels.
 */
package com.neusoft.androidlib.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕相关工具
 */
public class ScreenUtils {

    /**
     * 状态栏高度（像素），取不到时为0
     */
    public static int getStatusBarHeight(Activity activity) {
        // getIdentifier returns 0 when the framework has no such dimen, which takes the fallback
        // to 0.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return activity.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    /**
     * 设置控件外边距（像素）
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views that have no layout params, or whose params carry no margins, are left unchanged;
        // requestLayout applies the new margins on the next layout pass.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
