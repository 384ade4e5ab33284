package com.cynovio.android.logger;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cynovio.android.CynoVioSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The cloud logger: sends each log at or above its minimum level to the log collector, as one
 * JSON object per HTTP POST, on one background thread. The JSON holds the entry's fields, the
 * common user fields set on this logger before the log, and the common fields (appKey, platform,
 * OS version, package name, SDK version, user id).
 */
public final class Logger {
    private static final String TAG = "CynoVioLogger";

    /**
     * The setting that points the logger at another collector (a System property).
     */
    public static final String COLLECTOR_URL_PROPERTY = "cynovio.logger.url";
    static final String DEFAULT_COLLECTOR_URL = "https://api-logger.cynovio.com/v1/log";

    private static final String DEFAULT_LOG_TYPE = "NORMAL";
    private static final String PLATFORM = "AOS";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String appKey;
    private final String collectorUrl;
    private final String packageName;
    private final Map<String, Object> commonUserFields = new LinkedHashMap<>();
    private final List<LogListener> listeners = new CopyOnWriteArrayList<>();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        final Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private volatile LogLevel minimumLevel = LogLevel.DEBUG;

    /**
     * @param collectorUrl the collector's address; null reads the "cynovio.logger.url" System
     *                     property, else the default collector
     */
    public Logger(Context context, String appKey, String collectorUrl) {
        this.appKey = appKey;
        this.packageName = context.getPackageName();
        this.collectorUrl = collectorUrl != null ? collectorUrl
                : System.getProperty(COLLECTOR_URL_PROPERTY, DEFAULT_COLLECTOR_URL);
    }

    /**
     * Filtered by the minimum level. The JSON is made now, so fields set later do not change it;
     * it is sent later, on the background thread.
     */
    public void log(LogEntry entry) {
        final LogLevel minimum = minimumLevel;
        if (entry.getLogLevel() == LogLevel.NONE || entry.getLogLevel().compareTo(minimum) < 0) {
            return;
        }
        final String body;
        try {
            body = toJson(entry).toString();
        } catch (JSONException e) {
            Log.w(TAG, "Log entry not sent: " + e.getMessage());
            notifyListeners(entry, e);
            return;
        }
        executor.execute(() -> send(entry, body));
    }

    public void log(LogLevel level, String message) {
        log(level, message, null);
    }

    public void log(LogLevel level, String message, Map<String, ?> userFields) {
        final LogEntry entry = new LogEntry(DEFAULT_LOG_TYPE, level, message);
        entry.putUserFields(userFields);
        log(entry);
    }

    public void setLogLevel(LogLevel minimum) {
        if (minimum != null) {
            minimumLevel = minimum;
        }
    }

    public void setUserField(String key, Object value) {
        synchronized (commonUserFields) {
            commonUserFields.put(key, value);
        }
    }

    public void addListener(LogListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LogListener listener) {
        listeners.remove(listener);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCollectorUrl() {
        return collectorUrl;
    }

    /**
     * Common user fields first, then the entry's (its own user fields win), then the common
     * fields, which nothing replaces.
     */
    private JSONObject toJson(LogEntry entry) throws JSONException {
        final JSONObject json = new JSONObject();
        synchronized (commonUserFields) {
            LogEntry.putAll(json, commonUserFields);
        }
        final JSONObject entryJson = entry.toJson();
        for (Iterator<String> keys = entryJson.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            json.put(key, entryJson.get(key));
        }
        json.put("appKey", appKey);
        json.put("platform", PLATFORM);
        json.put("osVersion", Build.VERSION.RELEASE);
        json.put("packageName", packageName);
        json.put("sdkVersion", CynoVioSdk.getSdkVersion());
        json.putOpt("userId", CynoVioSdk.getUserId());
        return json;
    }

    private void send(LogEntry entry, String body) {
        try {
            final Request request = new Request.Builder()
                    .url(collectorUrl)
                    .post(RequestBody.create(body, JSON))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("The log collector answered HTTP " + response.code());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Log entry not sent: " + e.getMessage());
            notifyListeners(entry, e);
            return;
        }
        notifyListeners(entry, null);
    }

    /**
     * onSuccess when error is null, else onError. A failing listener does not stop the others.
     */
    private void notifyListeners(LogEntry entry, Exception error) {
        for (LogListener listener : listeners) {
            try {
                if (error == null) {
                    listener.onSuccess(entry);
                } else {
                    listener.onError(entry, error);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Log listener failed: " + e);
            }
        }
    }
}
