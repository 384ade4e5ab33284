/*
 * Keeps, for each module, the last app version code and name in one private preferences file, with
 * the module name as the key prefix.
 */
package com.cynovio.android.audit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per module, the app version that was last logged, kept in the app's preferences.
 */
class AuditVersionStore {
    private static final String PREFERENCES_NAME = "com.cynovio.android.audit";
    /**
     * Key suffix joined to the module name: for the module name crash the code is stored under
     * crash.versionCode.
     */
    private static final String VERSION_CODE_KEY = ".versionCode";
    private static final String VERSION_NAME_KEY = ".versionName";

    private final SharedPreferences preferences;

    AuditVersionStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * -1 when none was stored.
     */
    int getVersionCode(String sdkFunction) {
        return preferences.getInt(sdkFunction + VERSION_CODE_KEY, -1);
    }

    /**
     * null when none was stored.
     */
    String getVersionName(String sdkFunction) {
        return preferences.getString(sdkFunction + VERSION_NAME_KEY, null);
    }

    void putVersionCode(String sdkFunction, int versionCode) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following get in the same process already sees the value.
        preferences.edit().putInt(sdkFunction + VERSION_CODE_KEY, versionCode).apply();
    }

    void putVersionName(String sdkFunction, String versionName) {
        preferences.edit().putString(sdkFunction + VERSION_NAME_KEY, versionName).apply();
    }
}
