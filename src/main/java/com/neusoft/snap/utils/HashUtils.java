/*
 * Computes the MD5 digest of text and renders it as 32 lowercase hex characters.
 */
package com.neusoft.snap.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名摘要
 */
public class HashUtils {

    /**
     * UTF-8文本的MD5，小写十六进制
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask undoes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0xf
                // is 10, giving 'a'. The low nibble then gives 'b'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
