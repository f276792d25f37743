/*
 * Symmetric string encryption with a DES key derived from a text key. encrypt turns UTF-8 text
 * into NO_WRAP Base64, and decrypt reverses it given the same key string. Both log and swallow
 * every exception, returning "" instead.
 */
package com.neusoft.nmaf.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密（DES/ECB/PKCS5Padding）。密钥取 key 的 UTF-8 字节的前 8 个（不足补 0），
 * 密文以 Base64 文本表示。
 */
public class DesCipher {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 加密，返回 Base64 密文；出错时返回 ""
     */
    public static String encrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解密 encrypt 得到的 Base64 密文；密钥不对或密文损坏时返回 ""
     */
    public static String decrypt(String key, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
            // The Base64 flag matches encrypt. A wrong key usually fails on padding and lands in
            // the catch.
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static SecretKey secretKey(String key) throws Exception {
        byte[] bytes = key.getBytes(UTF_8);
        // Short keys are zero-padded to 8 bytes and DESKeySpec uses only the first 8. So "abc"
        // becomes abc plus five zero bytes, and keys that share their first 8 bytes are
        // equivalent.
        DESKeySpec spec = new DESKeySpec(Arrays.copyOf(bytes, Math.max(bytes.length, 8)));
        return SecretKeyFactory.getInstance("DES").generateSecret(spec);
    }
}
