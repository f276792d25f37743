/*
 * Reads Android system properties by calling the hidden SystemProperties.get method through
 * reflection.
 */
package com.neusoft.snap.utils;

import java.lang.reflect.Method;

/**
 * 系统属性
 */
public class SystemUtils {

    /**
     * 读取系统属性（android.os.SystemProperties），读不到时返回空字符串
     */
    public static String get(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            // The method is static, so invoke receives a null target. Any lookup or call failure
            // is caught below and returns "".
            Object value = method.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
