package com.pridalio.android.gamebase.loggersupport;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.audit.SdkAudit;
import com.cynovio.android.crash.CrashLogSender;
import com.cynovio.android.crash.CrashReportBuilder;
import com.cynovio.android.crash.CrashReporter;
import com.cynovio.android.crash.DeviceInfoProvider;
import com.cynovio.android.crash.session.SessionManager;
import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.LogListener;
import com.cynovio.android.logger.Logger;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.Map;

/**
 * Gamebase's logger API over the game's cloud logger: the logs and properties that a game sends,
 * the crash reporter installed over the same logger, and the listener told of each log sent.
 */
public final class LoggerHelper {
    private static final String TAG = "LoggerHelper";

    private static volatile Logger logger;
    private static volatile LoggerListener loggerListener;

    private LoggerHelper() {
    }

    /**
     * Starts the game's cloud logger, installs the crash reporter over it and logs the logger
     * module's SDK audit. A game calls it once: a later call starts a new logger in place of the
     * previous one and installs another crash reporter over the one before.
     */
    public static void initialize(Context context, LoggerConfiguration configuration) {
        if (configuration == null || TextUtils.isEmpty(configuration.getAppKey())) {
            com.pridalio.android.gamebase.base.log.Logger.w(TAG, "The logger needs a configuration with an app key.");
            return;
        }
        final Context appContext = context.getApplicationContext();
        final Logger cloudLogger = new Logger(appContext, configuration.getAppKey(), configuration.getCollectorUrl());
        final CrashLogSender crashLogSender = new CrashLogSender(cloudLogger, new SessionManager(appContext));
        cloudLogger.addListener(new LogListener() {
            @Override
            public void onSuccess(LogEntry entry) {
                // Ends the crash sender's wait when the entry is its crash log.
                crashLogSender.onLogSent(entry);
                final LoggerListener listener = loggerListener;
                if (listener != null) {
                    listener.onSuccess(entry);
                }
            }

            @Override
            public void onError(LogEntry entry, Exception error) {
                // A failed transfer ends the crash sender's wait too.
                crashLogSender.onLogSent(entry);
                final LoggerListener listener = loggerListener;
                if (listener != null) {
                    listener.onError(entry, error);
                }
            }
        });
        CrashReporter.create(new CrashReportBuilder(new DeviceInfoProvider(appContext)), crashLogSender).install();
        logger = cloudLogger;

        SdkAudit.logSdkFunctionOnce(appContext, SdkAudit.ModuleId.MODULE_L_AND_C);
    }

    /**
     * Sent as a field of every later log (crash logs included).
     */
    public static void setProperty(String key, Object value) {
        final Logger current = getLogger();
        if (current != null) {
            current.setUserField(key, value);
        }
    }

    public static void log(LogLevel logLevel, String message) {
        final Logger current = getLogger();
        if (current != null) {
            current.log(logLevel, message);
        }
    }

    /**
     * The message is a format string (String.format) for the args.
     */
    public static void log(LogLevel logLevel, String message, Object... args) {
        log(logLevel, String.format(message, args));
    }

    /**
     * The params are sent as fields of this log.
     */
    public static void log(LogLevel logLevel, String message, Map<String, String> params) {
        final Logger current = getLogger();
        if (current != null) {
            current.log(logLevel, message, params);
        }
    }

    /**
     * Holds one listener; a new one replaces the old, and null silences it. It may be set before
     * or after initialize.
     */
    public static void setLoggerListener(LoggerListener listener) {
        loggerListener = listener;
    }

    private static Logger getLogger() {
        final Logger current = logger;
        if (current == null) {
            com.pridalio.android.gamebase.base.log.Logger.w(TAG, "The logger is not initialized: call initializeLogger first.");
        }
        return current;
    }
}
