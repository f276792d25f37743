/*
 * Non-instantiable holder that re-exposes the platform's URL, email and phone patterns under this
 * package; each field refers to the same Pattern object as the platform field.
 */
package com.neusoft.androidlib.util;

import java.util.regex.Pattern;

/**
 * 常用正则：网址、邮箱、电话（取自系统android.util.Patterns）
 */
public class Patterns {

    public static final Pattern WEB_URL = android.util.Patterns.WEB_URL;

    public static final Pattern EMAIL_ADDRESS = android.util.Patterns.EMAIL_ADDRESS;

    public static final Pattern PHONE = android.util.Patterns.PHONE;

    private Patterns() {
    }
}
