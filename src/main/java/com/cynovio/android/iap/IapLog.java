package com.cynovio.android.iap;

import android.util.Log;

/**
 * Logcat output of the IAP library; debug lines only in debug mode.
 */
public final class IapLog {
    private static volatile boolean debug;

    private IapLog() {
    }

    public static void setDebugMode(boolean enabled) {
        debug = enabled;
    }

    public static void d(String tag, String message) {
        if (debug) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
