package com.pridalio.android.gamebase.base.crypto;

import android.util.Base64;

import javax.crypto.SecretKey;

/**
 * Holds a secret key of the given algorithm and gives it as stored text (Base64, no wraps).
 */
public class SecretKeyWrapper {
    private final SecretKey key;
    private final String algorithm;

    public SecretKeyWrapper(SecretKey key, String algorithm) {
        this.key = key;
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Null when the key has no encoded form.
     */
    public String getStoredKeyString() {
        byte[] encoded = key.getEncoded();
        if (encoded == null) {
            return null;
        }
        return Base64.encodeToString(encoded, Base64.NO_WRAP);
    }
}
