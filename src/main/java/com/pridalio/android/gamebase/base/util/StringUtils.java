/*
 * Null-aware string helpers: emptiness checks, capitalizing the first letter, and a throwable's
 * full stack trace as text.
 */
package com.pridalio.android.gamebase.base.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * "fcm" gives "Fcm"; null and "" come back as they are.
     */
    public static String capitalize(String s) {
        if (isNullOrEmpty(s)) {
            return s;
        }
        // Only the first char changes, so "iOS" gives "IOS".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        // printStackTrace also writes the chain of causes, and the PrintWriter fills the
        // StringWriter that is read below.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
