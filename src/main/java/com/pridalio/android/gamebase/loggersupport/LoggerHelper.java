package com.pridalio.android.gamebase.loggersupport;

import android.content.Context;

import com.cynovio.android.logger.LogLevel;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.Map;

/**
 * GamebaseCore.LoggerApi's calls on the cloud logger.
 * Interim: the logging part is not yet joined, so the calls only log that.
 */
public final class LoggerHelper {
    private static final String NOT_JOINED = "The logging part is not yet joined.";

    private LoggerHelper() {
    }

    public static void initialize(Context context, LoggerConfiguration configuration) {
        Logger.w("LoggerHelper", NOT_JOINED);
    }

    public static void setProperty(String key, Object value) {
        Logger.w("LoggerHelper", NOT_JOINED);
    }

    public static void log(LogLevel level, String message) {
        Logger.w("LoggerHelper", NOT_JOINED);
    }

    public static void log(LogLevel level, String message, Object... args) {
        Logger.w("LoggerHelper", NOT_JOINED);
    }

    public static void log(LogLevel level, String message, Map<String, String> params) {
        Logger.w("LoggerHelper", NOT_JOINED);
    }

    public static void setLoggerListener(LoggerListener listener) {
        Logger.w("LoggerHelper", NOT_JOINED);
    }
}
