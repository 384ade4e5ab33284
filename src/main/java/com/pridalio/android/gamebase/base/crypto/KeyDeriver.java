package com.pridalio.android.gamebase.base.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives the AES key of one message from the cipher's key text and the message's salt
 * (PBKDF2 with HMAC-SHA1, 256 bits).
 */
public final class KeyDeriver {
    private static final int ITERATIONS = 1000;
    private static final int KEY_LENGTH = 256;

    private KeyDeriver() {
    }

    public static SecretKey deriveKey(char[] password, byte[] salt) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = factory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, KEY_LENGTH)).getEncoded();
        return new SecretKeySpec(keyBytes, "AES");
    }
}
