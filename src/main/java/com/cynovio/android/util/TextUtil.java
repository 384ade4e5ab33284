/*
 * Null-tolerant string helpers: isEmpty treats null like zero length, and emptyStringIfNull maps
 * null to "".
 */
package com.cynovio.android.util;

/**
 * String helpers of the cloud SDK.
 */
public final class TextUtil {
    private TextUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String emptyStringIfNull(String text) {
        return text == null ? "" : text;
    }
}
