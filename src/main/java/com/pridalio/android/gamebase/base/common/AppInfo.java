/*
 * Returns the app's display label, loaded from its application info through the package manager
 * and converted to a String.
 */
package com.pridalio.android.gamebase.base.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfo {
    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager packageManager = context.getPackageManager();
        return applicationInfo.loadLabel(packageManager).toString();
    }
}
