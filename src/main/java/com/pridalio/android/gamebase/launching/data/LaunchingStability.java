package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Where and how the SDK's internal reports go: the log collector's app key, whether reports are
 * sent at all, and the lowest level sent.
 */
public class LaunchingStability extends ValueObject {
    public boolean useFlag;
    public String appKey;
    public String logLevel;

    public boolean isUseFlag() {
        return useFlag;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getLogLevel() {
        return logLevel;
    }
}
