package com.cynovio.android.crash;

/**
 * Watches the app for crashes once installed.
 */
public interface CrashMonitor
{
    /**
     * Starts watching.
     */
    void install();

    /**
     * True while a crash is being reported.
     */
    boolean isHandlingCrash();
}
