/*
 * Sends a usage log at most once per SDK function for each app version, keyed by the function
 * string. logSdkFunctionOnce asks isVersionChanged, which on the first call for a key in the
 * process compares the current version code and name with those kept in AuditVersionStore, writes
 * the current ones back and caches the outcome in usageFlags. After a log is sent the flag is set
 * to false, so later calls in the same process do nothing. Every method is static synchronized, so
 * they share the class lock and nested calls reenter it.
 */
package com.cynovio.android.audit;

import android.content.Context;

import com.cynovio.android.application.ApplicationInfo;
import com.cynovio.android.logger.LogLevel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * The type Sdk audit.
 */
public class SdkAudit
{
    private static final String AUDIT_LOG_TYPE = "sdk-audit";
    private static final String USAGE_LOG_MESSAGE = "NHN Cloud SDK usage log.";

    /**
     * Per-process cache: a present key means the store was already checked this run, and true
     * means a log is still owed.
     */
    private static final Map<String, Boolean> usageFlags = new HashMap<>();

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModuleId
    {
        String MODULE_L_AND_C = "l&c";
        String MODULE_NBI = "nbi";
        String MODULE_CRASH_REPORTER_NDK = "crash-reporter-ndk";
        String MODULE_IAP_GOOGLE = "iap-google";
        String MODULE_IAP_ONESTORE = "iap-onestore";
        String MODULE_IAP_ONESTORE_V16 = "iap-onestore-v16";
        String MODULE_IAP_ONESTORE_V19 = "iap-onestore-v19";
        String MODULE_IAP_GALAXY = "iap-galaxy";
        String MODULE_IAP_AMAZON = "iap-amazon";
        String MODULE_IAP_HUAWEI = "iap-huawei";
        String MODULE_PUSH_FCM = "push-fcm";
        String MODULE_PUSH_ADM = "push-adm";
    }

    private static synchronized void sendAuditLog(Context context, Map<String, Object> userFields)
    {
        AuditLogger.getInstance(context).log(AUDIT_LOG_TYPE, LogLevel.INFO, USAGE_LOG_MESSAGE, userFields);
    }

    private static synchronized void putUsageFlag(String sdkFunction, boolean flag)
    {
        usageFlags.put(sdkFunction, flag);
    }

    private static synchronized boolean isVersionChanged(Context context, String sdkFunction)
    {
        boolean changed;

        // Example: the store holds code 5 and name "1.0", and the app now reports 6 and "1.0";
        // changed is true and 6 is saved, so on the next launch 6 matches and no log is sent.
        if (!usageFlags.containsKey(sdkFunction)) {
            int versionCode = ApplicationInfo.getVersionCode(context);
            String versionName = ApplicationInfo.getVersionName(context);
            if (versionName == null) {
                versionName = "unknown";
            }

            AuditVersionStore stamp = new AuditVersionStore(context);
            changed = versionCode != stamp.getVersionCode(sdkFunction) ||
                    !versionName.equalsIgnoreCase(stamp.getVersionName(sdkFunction));

            stamp.putVersionCode(sdkFunction, versionCode);
            stamp.putVersionName(sdkFunction, versionName);

            usageFlags.put(sdkFunction, changed);
        }

        Boolean changedFlag = usageFlags.get(sdkFunction);
        return changedFlag != null && changedFlag;
    }

    public static synchronized void logSdkFunctionOnce(Context context, @ModuleId String sdkFunction)
    {
        if (!isVersionChanged(context, sdkFunction)) {
            return;
        }

        Map<String, Object> userFields = new HashMap<>();
        userFields.put("sdkFunction", sdkFunction);

        sendAuditLog(context, userFields);
        putUsageFlag(sdkFunction, false);
    }
}
