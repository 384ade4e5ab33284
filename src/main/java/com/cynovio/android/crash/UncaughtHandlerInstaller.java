/*
 * Becomes the process-wide uncaught exception handler, passes each crash to the installed
 * CrashListener and then chains to the handler that was in place before install.
 */
package com.cynovio.android.crash;

import android.util.Log;

import com.cynovio.android.CynoVioLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @hide
 */
class UncaughtHandlerInstaller implements CrashHandlerInstaller, Thread.UncaughtExceptionHandler
{
    private static final String TAG = "UncaughtExceptionHandler";

    private final AtomicBoolean handlingCrash = new AtomicBoolean(false);

    private Thread.UncaughtExceptionHandler defaultHandler;
    private CrashHandlerInstaller.CrashListener crashHandler;

    @Override
    public void install(CrashHandlerInstaller.CrashListener handler)
    {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        crashHandler = handler;

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public boolean isHandlingCrash()
    {
        return handlingCrash.get();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        CynoVioLog.d(TAG, "uncaughtException: {\nThread: " + t + "\nThrowable: " + e
                + "\nStackTrace: " + Log.getStackTraceString(e) + "\n}");

        // getAndSet lets only the first of overlapping crashes run the listener; a later one
        // returns without calling the previous handler.
        if (handlingCrash.getAndSet(true)) {
            // if crash exception is fatal
            // in first uncaught exception handling is not completed, new crash exception can occurred
            return;
        }

        try {
            if (crashHandler != null) {
                crashHandler.onCrash(e);
            }
        }
        catch (Exception uncaughtHandlerError) {
            // Exceptions from the listener are logged so the previous handler still runs; Errors
            // are not caught, but the finally block still runs.
            CynoVioLog.e(TAG, "An error occurred in the uncaught exception handler.", uncaughtHandlerError);
        }
        finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }

            // The flag is cleared only after the previous handler returns, so a crash raised
            // inside that handler is ignored too.
            handlingCrash.set(false);
        }
    }
}
