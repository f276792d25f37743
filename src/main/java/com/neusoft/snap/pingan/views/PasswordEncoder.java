/*
 * Encodes a password as Base64 of its UTF-8 bytes, returning null for null.
 */
package com.neusoft.snap.pingan.views;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 注册、找回密码接口中密码字段的传输编码：UTF-8字节的Base64
 */
public class PasswordEncoder {

    public static String encode(String password) {
        if (password == null) {
            return null;
        }
        // NO_WRAP keeps the result on one line without a trailing newline.
        return Base64.encodeToString(password.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
