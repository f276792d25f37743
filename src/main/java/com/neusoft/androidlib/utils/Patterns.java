/*
 * Second holder exposing only WEB_URL, the same Pattern instance as in the util package.
 */
package com.neusoft.androidlib.utils;

import java.util.regex.Pattern;

/**
 * 网址正则，与com.neusoft.androidlib.util.Patterns相同
 */
public class Patterns {

    public static final Pattern WEB_URL = com.neusoft.androidlib.util.Patterns.WEB_URL;

    private Patterns() {
    }
}
