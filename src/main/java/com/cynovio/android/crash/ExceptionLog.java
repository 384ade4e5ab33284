/*
 * Builds a log entry for an exception report through a chained Builder that collects the LogEntry
 * basics, the transaction and session ids, user fields and three crash values. build() creates the
 * entry with type, level and message, then sets the ids and user fields, and last adds the crash
 * values as top-level fields. Both constructors are closed to outside callers, so an instance
 * comes from the Builder or from a subclass that wraps one.
 */
package com.cynovio.android.crash;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;

import java.util.Map;

/**
 * A log entry that carries an exception report: its crash style, symbol method and dump data go
 * to the collector as the top-level fields "crashStyle", "crashSymbolMethod" and "crashDumpData".
 */
public class ExceptionLog extends LogEntry
{
    /**
     * Private so that only Builder.build() can create a new log; subclasses use the protected
     * constructor instead.
     */
    private ExceptionLog(String logType, LogLevel logLevel, String logMessage)
    {
        super(logType, logLevel, logMessage);
    }

    /**
     * Wraps an already built ExceptionLog.
     */
    protected ExceptionLog(ExceptionLog exceptionLog)
    {
        super(exceptionLog);
    }

    public static final class Builder
    {
        private String logType;
        private LogLevel logLevel;
        private String logMessage;
        private String crashStyle;
        private String crashSymbolMethod;
        /**
         * Held as a String, unlike CrashData's byte array, so dump bytes must be turned into text
         * before they are set here.
         */
        private String crashDumpData;
        private String transactionId;
        private String sessionId;
        private Map<String, Object> userFields;

        public Builder setLogType(String logType)
        {
            this.logType = logType;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel)
        {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setLogMessage(String logMessage)
        {
            this.logMessage = logMessage;
            return this;
        }

        public Builder setCrashStyle(String crashStyle)
        {
            this.crashStyle = crashStyle;
            return this;
        }

        public Builder setCrashSymbolMethod(String crashSymbolMethod)
        {
            this.crashSymbolMethod = crashSymbolMethod;
            return this;
        }

        public Builder setCrashDumpData(String crashDumpData)
        {
            this.crashDumpData = crashDumpData;
            return this;
        }

        public Builder setTransactionId(String transactionId)
        {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setSessionId(String sessionId)
        {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setUserFields(Map<String, Object> userFields)
        {
            this.userFields = userFields;
            return this;
        }

        /**
         * Type, level and message must be set (LogEntry checks them); the transaction id keeps
         * the entry's own UUID when not set.
         */
        public ExceptionLog build()
        {
            // Type, level and message go through the constructor first, so LogEntry checks them
            // before any other field is set.
            final ExceptionLog log = new ExceptionLog(logType, logLevel, logMessage);
            log.setTransactionId(transactionId);
            log.setSessionId(sessionId);
            log.putUserFields(userFields);
            // The crash fields are put last, after the user fields, whether or not their setters
            // were called.
            log.putField("crashStyle", crashStyle);
            log.putField("crashSymbolMethod", crashSymbolMethod);
            log.putField("crashDumpData", crashDumpData);
            return log;
        }
    }
}
