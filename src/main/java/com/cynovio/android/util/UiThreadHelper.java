package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadHelper {
    private UiThreadHelper() {
    }

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Posts the action to the main thread, even when called there.
     */
    public static void runOnUiThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
