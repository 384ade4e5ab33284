/*
 * Turns a Throwable into crash dump bytes: a text header of android.os.Build fields and
 * DeviceInfoSource readings, one per line, followed by the stack trace.
 */
package com.cynovio.android.crash;

import android.os.Build;
import android.util.Log;

/**
 * The type Crash report builder.
 */
public class CrashReportBuilder implements CrashReportFormatter
{
    private final DeviceInfoSource infoProvider;

    /**
     * Instantiates a new Crash report builder.
     *
     * @param provider the provider
     */
    public CrashReportBuilder(DeviceInfoSource provider)
    {
        infoProvider = provider;
    }

    private String buildReportHeader()
    {
        final StringBuilder builder = new StringBuilder();

        // Each entry ends with a newline, so the stack trace appended by format starts on its own
        // line; the five infoProvider strings are read anew each time format runs.
        builder.append("Product: ").append(Build.PRODUCT).append('\n')
                .append("CPU_ABI: ").append(Build.CPU_ABI).append('\n')
                .append("TAGS: ").append(Build.TAGS).append('\n')
                .append("VERSION_CODES.BASE: 1").append('\n')
                .append("MODEL: ").append(Build.MODEL).append('\n')
                .append("SDK: ").append(Build.VERSION.SDK_INT).append('\n')
                .append("VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append('\n')
                .append("DEVICE: ").append(Build.DEVICE).append('\n')
                .append("DISPLAY: ").append(Build.DISPLAY).append('\n')
                .append("BRAND: ").append(Build.BRAND).append('\n')
                .append("BOARD: ").append(Build.BOARD).append('\n')
                .append("FINGERPRINT: ").append(Build.FINGERPRINT).append('\n')
                .append("ID: ").append(Build.ID).append('\n')
                .append("MANUFACTURER: ").append(Build.MANUFACTURER).append('\n')
                .append("USER: ").append(Build.USER).append('\n')
                .append(infoProvider.getRuntimeMemoryInfo()).append('\n')
                .append(infoProvider.getActivityMemoryInfo()).append('\n')
                .append(infoProvider.getDebugMemoryInfo()).append('\n')
                .append(infoProvider.getDiskInfo()).append('\n')
                .append(infoProvider.getDisplayInfo()).append('\n');

        return builder.toString();
    }

    @Override
    public byte[] format(Throwable throwable)
    {
        // getBytes uses the platform default charset; CrashReporter stores the result in CrashData
        // as dump data, which CrashLogSender later Base64-encodes.
        return (buildReportHeader() + Log.getStackTraceString(throwable)).getBytes();
    }
}
