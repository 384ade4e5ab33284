package com.pridalio.android.gamebase.toastlogger;

/**
 * What a game starts Gamebase's logger with. Interim until the logging part is joined.
 */
public final class LoggerConfiguration {
    private final String appKey;

    public LoggerConfiguration(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
