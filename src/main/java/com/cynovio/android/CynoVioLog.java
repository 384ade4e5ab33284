package com.cynovio.android;

import android.util.Log;

/**
 * The cloud SDK's own logcat output: debug and info lines only in debug mode
 * ({@link CynoVioSdk#setDebugMode}), errors always.
 */
public final class CynoVioLog {
    private CynoVioLog() {
    }

    public static void d(String tag, String msg) {
        if (CynoVioSdk.isDebugMode()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (CynoVioSdk.isDebugMode()) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
