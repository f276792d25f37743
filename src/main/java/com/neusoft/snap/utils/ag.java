/*
 * Shows share-result messages as short toasts. A null context shows nothing.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 分享结果提示
 */
public class ag {

    /**
     * 以短Toast显示message
     */
    public static void b(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
