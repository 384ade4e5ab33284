package com.cynovio.android.audit;

import android.content.Context;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.Logger;

import java.util.Map;

/**
 * Sends the SDK's own audit logs through one cloud logger under the SDK's audit app key. The
 * collector is the cloud logger's ("cynovio.logger.url" property, else the default).
 */
class AuditLogger {
    private static final String AUDIT_APP_KEY = "cynovio-sdk-audit";

    private static AuditLogger instance;

    private final Logger logger;

    private AuditLogger(Context context) {
        logger = new Logger(context.getApplicationContext(), AUDIT_APP_KEY, null);
    }

    static synchronized AuditLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AuditLogger(context);
        }
        return instance;
    }

    void log(String logType, LogLevel logLevel, String message, Map<String, Object> userFields) {
        final LogEntry entry = new LogEntry(logType, logLevel, message);
        entry.putUserFields(userFields);
        logger.log(entry);
    }
}
