package com.pridalio.android.gamebase.base.common;

import android.content.Context;

import com.pridalio.android.gamebase.base.crypto.AesStringCipher;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * The EncryptUtil encrypts and decrypts strings with a cipher created by one of the initialize methods.
 */
public final class EncryptUtil {
    /**
     * Becomes true only after createCipher() has run. Until then encrypt() and decrypt() log a
     * warning and return null.
     */
    private static boolean initialized = false;
    private static AesStringCipher cipher;

    private EncryptUtil() {
    }

    /**
     * <p>Decrypts the given string.</p>
     *
     * <p>If {@link #initialize(Context, String)} is not called,
     * the returned value is {@code null}.</p>
     *
     * @param encrypted The encrypted string to be decrypted
     * @return decrypted string
     * @see #encrypt(String)
     * @see #initialize(Context, String)
     */
    public static String decrypt(String encrypted) {
        if (initialized == false) {
            Logger.w("EncryptUtil", "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }
        // Null or empty input returns null without touching the cipher, the same result as a
        // failure.
        if (encrypted == null || encrypted.length() == 0) {
            return null;
        }

        try {
            return cipher.decrypt(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
            return null;
        }
    }

    /**
     * Initializes EncryptUtil with the package name as namespace.
     *
     * @param context        Gamebase application context
     * @param transformation Data transformation to be used on the EncryptUtil
     * @see #decrypt(String)
     * @see #encrypt(String)
     */
    public static void initialize(Context context, String transformation) {
        // The app's package name is the namespace passed to the cipher; initializeWith() lets the
        // caller choose it instead.
        String namespace = context.getPackageName();
        createCipher(namespace, transformation);
    }

    /**
     * <p>Initializes EncryptUtil with the namespace and data transformation to be used.</p>
     *
     * @param namespace      Namespace
     * @param transformation Data transformation
     * @see #decrypt(String)
     * @see #encrypt(String)
     */
    public static void initializeWith(String namespace, String transformation) {
        createCipher(namespace, transformation);
    }

    /**
     * <p>Encrypts the given string data.</p>
     *
     * <p>If {@link #initialize(Context, String)} is not called,
     * the returned value is {@code null}.</p>
     *
     * @param data Data to be encrypted
     * @return encrypted string
     * @see #decrypt(String)
     * @see #initialize(Context, String)
     */
    public static String encrypt(String data) {
        if (initialized == false) {
            Logger.w("EncryptUtil", "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        if (data == null || data.length() == 0) {
            return null;
        }

        try {
            return cipher.encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
            return null;
        }
    }

    /**
     * Each call replaces the previous cipher for all later encrypt() and decrypt() calls.
     */
    private static void createCipher(String namespace, String transformation) {
        cipher = new AesStringCipher(namespace, transformation);
        initialized = true;
    }
}
