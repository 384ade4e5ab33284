package com.cynovio.android.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version, as its package declares it.
 */
public final class ApplicationInfo {
    private ApplicationInfo() {
    }

    /**
     * -1 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        final PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : -1;
    }

    /**
     * null when the package cannot be read or declares no version name.
     */
    public static String getVersionName(Context context) {
        final PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
