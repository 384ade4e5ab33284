/*
 * Stand-in for com.safedk.android.utils.Logger, the build-time instrumentation's logger that no
 * registry serves. It only logs what the instrumented call sites pass to it.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
