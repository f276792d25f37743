/*
 * Resolves string resources through the application instance, so callers need no Context; the
 * second overload fills format arguments into the string.
 */
package com.neusoft.snap.utils;

import com.neusoft.snap.SnapApplication;

/**
 * 描述：获取字符串资源的工具类
 */
public class ResourceStringUtils {
    public static String getString(int id) {
        return SnapApplication.getInstance().getResources().getString(id);
    }

    public static String getString(int id, Object... formatArgs) {
        return SnapApplication.getInstance().getResources().getString(id, formatArgs);
    }
}
