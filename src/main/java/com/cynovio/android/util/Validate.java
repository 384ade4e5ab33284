package com.cynovio.android.util;

/**
 * Argument checks of the cloud SDK: each throws IllegalArgumentException with the caller's
 * message when the check fails.
 */
public final class Validate {
    private Validate() {
    }

    public static void notNullOrEmpty(String value, String message) {
        if (TextUtil.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }
}
