/*
 * Holds static argument, thread and permission checks that hand each failure to a shared
 * ExceptionReporter instead of throwing directly. What a reported failure leads to is decided by
 * the reporter and any handler set through setExceptionHandler. setContext stores the application
 * context and checks the internet permission once.
 */
package com.pridalio.android.gamebase.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.validate.ExceptionHandler;
import com.pridalio.android.gamebase.base.validate.ExceptionReporter;

import java.util.Map;

public final class Validate {
    /**
     * Shared by every check, so a handler set once applies to all later checks.
     */
    private static ExceptionReporter reporter = new ExceptionReporter();
    private static Context appContext;

    /**
     * Keeps the app's context for later checks and checks its internet permission at once; with
     * throwException false, a missing permission is only logged.
     */
    public static void setContext(Context context, boolean throwException) {
        checkNotNull(context, "context");
        // Keeping the application context rather than the given one means a passed Activity is not
        // retained by this static field.
        appContext = context.getApplicationContext();
        checkInternetPermission(appContext, throwException);
    }

    public static void setExceptionHandler(ExceptionHandler handler) {
        // A null handler is ignored, and the previous handler stays in place.
        if (handler != null) {
            reporter.setHandler(handler);
        }
    }

    public static void checkNotNull(Object arg, String argName) {
        if (arg == null) {
            reporter.report(new NullPointerException("Argument '" + argName + "' cannot be null"));
        }
    }

    public static void checkNotEmpty(String arg, String argName) {
        if (TextHelper.isNullOrEmpty(arg)) {
            reporter.report(new IllegalArgumentException("Argument '" + argName + "' cannot be null or empty"));
        }
    }

    public static void checkMapNotEmpty(Map arg, String argName) {
        // The map must not be null. Unlike checkNotEmpty, a null map is not reported; size()
        // throws NullPointerException directly.
        if (arg.size() == 0) {
            reporter.report(new IllegalArgumentException("Argument '" + argName + "' cannot be empty"));
        }
    }

    public static void checkNotMainThread() {
        failIfMainThread("This method should not be called from the UI thread.");
    }

    public static void failIfMainThread(String errorMessage) {
        // myLooper returns null on a thread without a Looper, so such a thread counts as not the
        // main thread.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            reporter.report(new IllegalStateException(errorMessage));
        }
    }

    public static void checkMainThread() {
        failIfNotMainThread("This method should be called from the UI thread.");
    }

    public static void failIfNotMainThread(String errorMessage) {
        if (Looper.getMainLooper().equals(Looper.myLooper()) == false) {
            reporter.report(new IllegalStateException(errorMessage));
        }
    }

    public static void checkInternetPermission(Context context) {
        checkInternetPermission(context, true);
    }

    public static void checkInternetPermission(Context context, boolean throwException) {
        checkNotNull(context, "context");
        // checkCallingOrSelfPermission also grants when the calling process holds the permission,
        // not only this app.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
            String message = "No internet permissions granted for the app, please add "
                    + "<uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.";
            if (throwException) {
                reporter.report(new IllegalStateException(message));
            } else {
                Logger.w("Validate", message);
            }
        }
    }

    private static class TextHelper {
        static boolean isNullOrEmpty(CharSequence s) {
            if (s == null) {
                return true;
            }

            // String.valueOf on a CharSequence calls its toString, so any CharSequence with zero
            // length counts as empty.
            return String.valueOf(s).isEmpty();
        }
    }
}
