package com.cynovio.android.crash;

/**
 * Hooks a crash source (the Java uncaught-exception handler, for example) and tells a listener
 * of each crash.
 */
public interface CrashHandlerInstaller
{
    void install(CrashListener listener);

    /**
     * True while a crash is being handled.
     */
    boolean isHandlingCrash();

    /**
     * Told of a crash on the crashing thread.
     */
    interface CrashListener
    {
        void onCrash(Throwable crash);
    }
}
