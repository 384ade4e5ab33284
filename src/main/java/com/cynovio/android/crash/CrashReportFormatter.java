package com.cynovio.android.crash;

/**
 * Makes the dump data of a crash report.
 */
public interface CrashReportFormatter
{
    byte[] format(Throwable throwable);
}
