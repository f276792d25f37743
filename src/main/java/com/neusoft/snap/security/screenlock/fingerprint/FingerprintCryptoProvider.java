package com.neusoft.snap.security.screenlock.fingerprint;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 指纹验证使用的加密对象。密钥保存在AndroidKeyStore中，只有指纹验证通过后才能使用。
 * 构造或创建失败时抛出异常，调用方改用不带加密对象的验证。
 */
public class FingerprintCryptoProvider {

    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String KEY_NAME = "snap_fingerprint_key";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private final KeyStore keyStore;

    public FingerprintCryptoProvider() throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new UnsupportedOperationException("fingerprint keys need API 23");
        }
        keyStore = KeyStore.getInstance(KEYSTORE);
        keyStore.load(null);
        if (!keyStore.containsAlias(KEY_NAME)) {
            createKey();
        }
    }

    private void createKey() throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
        keyGenerator.generateKey();
    }

    public FingerprintManagerCompat.CryptoObject createCryptoObject() throws Exception {
        SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }
}
