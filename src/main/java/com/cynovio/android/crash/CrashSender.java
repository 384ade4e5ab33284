package com.cynovio.android.crash;

/**
 * Sends a crash report; called on the crashing thread.
 */
public interface CrashSender
{
    void sendCrash(CrashData crashData);
}
