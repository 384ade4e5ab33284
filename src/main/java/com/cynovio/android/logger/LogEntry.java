package com.cynovio.android.logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One log as sent to the collector: its type, level and message, the transaction and session ids,
 * the creation time, the user fields and the extra top-level fields that subclasses add (a crash
 * log's style and dump data, for example).
 */
public class LogEntry {
    private final String logType;
    private final LogLevel logLevel;
    private final String logMessage;
    private final long createTime;
    private final Map<String, Object> userFields = new LinkedHashMap<>();
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private String transactionId;
    private String sessionId;

    public LogEntry(String logType, LogLevel logLevel, String logMessage) {
        if (logType == null || logLevel == null || logMessage == null) {
            throw new IllegalArgumentException("Log type, level and message cannot be null.");
        }
        this.logType = logType;
        this.logLevel = logLevel;
        this.logMessage = logMessage;
        this.createTime = System.currentTimeMillis();
        this.transactionId = UUID.randomUUID().toString();
    }

    /**
     * Copies another entry, so that a subclass can wrap an entry that a builder made.
     */
    protected LogEntry(LogEntry other) {
        this.logType = other.logType;
        this.logLevel = other.logLevel;
        this.logMessage = other.logMessage;
        this.createTime = other.createTime;
        this.transactionId = other.transactionId;
        this.sessionId = other.sessionId;
        this.userFields.putAll(other.userFields);
        this.fields.putAll(other.fields);
    }

    public String getLogType() {
        return logType;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * A null or empty id keeps the UUID that the entry was made with.
     */
    public void setTransactionId(String id) {
        if (id != null && !id.isEmpty()) {
            transactionId = id;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String id) {
        sessionId = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Map<String, Object> getUserFields() {
        return Collections.unmodifiableMap(userFields);
    }

    public void putUserField(String key, Object value) {
        userFields.put(key, value);
    }

    /**
     * A null map adds nothing.
     */
    public void putUserFields(Map<String, ?> fields) {
        if (fields != null) {
            userFields.putAll(fields);
        }
    }

    public void putField(String key, Object value) {
        fields.put(key, value);
    }

    /**
     * User fields are flat at the top level; the entry's own fields come after them, so a user
     * field cannot replace one of those.
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            putAll(json, userFields);
            putAll(json, fields);
            json.put("logType", logType);
            json.put("logLevel", logLevel.name());
            json.put("logMessage", logMessage);
            json.put("transactionId", transactionId);
            json.putOpt("sessionId", sessionId);
            json.put("createTime", createTime);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static void putAll(JSONObject json, Map<String, ?> values) throws JSONException {
        for (Map.Entry<String, ?> e : values.entrySet()) {
            final Object wrapped = JSONObject.wrap(e.getValue());
            json.put(e.getKey(), wrapped != null ? wrapped : String.valueOf(e.getValue()));
        }
    }
}
