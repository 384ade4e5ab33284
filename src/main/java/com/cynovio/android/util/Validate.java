package com.cynovio.android.util;

/**
 * Argument and thread checks of the cloud SDK: a failed check throws (IllegalArgumentException
 * with the caller's message, or IllegalStateException for the thread checks).
 */
public final class Validate {
    private Validate() {
    }

    public static void notNull(Object value, String message) {
        if (value == null) throw new IllegalArgumentException(message);
    }

    public static void notNullOrEmpty(String value, String message) {
        if (TextUtil.isEmpty(value)) throw new IllegalArgumentException(message);
    }

    public static void runningOnUiThread() {
        if (!UiThreadHelper.isOnUiThread()) throw new IllegalStateException("This method must be called on the UI thread.");
    }

    public static void runningNotOnUiThread() {
        if (UiThreadHelper.isOnUiThread()) throw new IllegalStateException("This method must not be called on the UI thread.");
    }
}
