/*
 * Reads display, memory and internal-storage figures through Android system services and static
 * APIs, and renders each as one bracketed text line for the crash report header. Where a system
 * service or the data directory is unavailable, the method returns a "No Information" line instead
 * of failing. Byte figures are divided by 1024 with integer division, so the values are truncated
 * kilobytes.
 */
package com.cynovio.android.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;

/**
 * The type Device info provider.
 */
public class DeviceInfoProvider implements DeviceInfoSource
{
    private final Context context;

    /**
     * Instantiates a new Device info provider.
     *
     * @param context the context
     */
    public DeviceInfoProvider(Context context)
    {
        this.context = context;
    }

    private static String getRotationName(Display display)
    {
        final int rotation = display.getRotation();
        // An unknown rotation value falls through to the raw number, so the line still has a
        // value.
        switch (rotation) {
            case Surface.ROTATION_0:
                return "ROTATION_0"; // 0
            case Surface.ROTATION_90:
                return "ROTATION_90"; // 1
            case Surface.ROTATION_180:
                return "ROTATION_180"; // 2
            case Surface.ROTATION_270:
                return "ROTATION_270"; // 3
            default:
                return String.valueOf(rotation);
        }
    }

    @Override
    public String getDisplayInfo()
    {
        final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return "[Display] No Information";
        }

        final Display display = wm.getDefaultDisplay();
        final Point resolution = new Point();
        display.getSize(resolution);
        final int displayID = display.getDisplayId();

        // The display ID is repeated as a prefix on each field, e.g. "[Display] 0.height: 1920,
        // 0.width: 1080, 0.rotation: ROTATION_0".
        return "[Display] " + displayID + ".height: " + resolution.y + ", " + displayID + ".width: " + resolution.x + ", " + displayID + ".rotation: " + getRotationName(display);
    }

    @Override
    public String getRuntimeMemoryInfo()
    {
        final long kb = 1024;
        final long jvmRuntimeMemSize = Runtime.getRuntime().totalMemory() / kb;
        final long freeMem = Runtime.getRuntime().freeMemory() / kb;
        // The total is the heap currently allocated to the runtime, not its maximum; used is
        // computed from the truncated kB values, e.g. total 8192 kB and free 2048 kB give used
        // 6144 kB.
        final long usedMem = jvmRuntimeMemSize - freeMem;
        return "[Runtime memory] total: " + jvmRuntimeMemSize + "kB, used: " + usedMem + "kB, free: "
                + freeMem + "kB";
    }

    @Override
    public String getDiskInfo()
    {
        final File root = Environment.getDataDirectory();
        if (root == null) {
            return "[DiskInfo] " + "Internal Disk" + " No information";
        }

        final StatFs stat = new StatFs(root.getPath());
        final long blockSize = stat.getBlockSize();
        final long blockCount = stat.getBlockCount();
        final long availableBlocks = stat.getAvailableBlocks();
        final long kb = 1024;

        // Products are formed in long before dividing, e.g. 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000 bytes, shown as 4000000kB.
        return "[DiskInfo." + "Internal Disk" + "] total: " + (blockCount * blockSize) / kb + "kB, used: " +
                ((blockCount - availableBlocks) * blockSize) / kb + "kB, free: "
                + (availableBlocks * blockSize) / kb + "kB";
    }

    @Override
    public String getDebugMemoryInfo()
    {
        final Debug.MemoryInfo mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(mi);
        // Debug.MemoryInfo already reports these fields in kilobytes, so they are printed without
        // conversion.
        return "[Debug.MemoryInfo]"
                + " dalvikPss: " + mi.dalvikPss + "kB"
                + ", dalvikPrivateDirty: " + mi.dalvikPrivateDirty + "kB"
                + ", dalvikSharedDirty: " + mi.dalvikSharedDirty + "kB"
                + ", nativePss: " + mi.nativePss + "kB"
                + ", nativePrivateDirty: " + mi.nativePrivateDirty + "kB"
                + ", nativeSharedDirty: " + mi.nativeSharedDirty + "kB"
                + ", otherPss: " + mi.otherPss + "kB"
                + ", otherPrivateDirty: " + mi.otherPrivateDirty + "kB"
                + ", otherSharedDirty: " + mi.otherSharedDirty + "kB";
    }

    @Override
    public String getActivityMemoryInfo()
    {
        final ActivityManager actManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (actManager == null) {
            return "[MemoryInfo] No Information";
        }

        final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        final long availableMemBytes = memInfo.availMem;
        final boolean lowMemory = memInfo.lowMemory;

        final long kb = 1024;
        // availMem is in bytes, so it is divided by 1024 here; lowMemory is the system's
        // low-memory flag.
        return "[MemoryInfo] availMem: " + (availableMemBytes / kb) + "kB, lowMemory: " + lowMemory;
    }
}
