package com.cynovio.android.crash;

/**
 * The device sections of a crash report, one line each.
 */
public interface DeviceInfoSource
{
    String getRuntimeMemoryInfo();

    String getActivityMemoryInfo();

    String getDebugMemoryInfo();

    String getDiskInfo();

    String getDisplayInfo();
}
