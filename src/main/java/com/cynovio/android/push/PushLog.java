package com.cynovio.android.push;

import android.util.Log;

/**
 * The push library's log: android.util.Log under the library's own tag prefix.
 */
public final class PushLog {
    private static final String PREFIX = "CynoVioPush.";

    private PushLog() {
    }

    public static void d(String tag, String message) {
        Log.d(PREFIX + tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(PREFIX + tag, message, throwable);
    }

    public static void e(String tag, String message) {
        Log.e(PREFIX + tag, message);
    }
}
