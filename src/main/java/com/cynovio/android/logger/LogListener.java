package com.cynovio.android.logger;

/**
 * Told of each entry that a {@link Logger} sent: onSuccess when the collector answered 2xx,
 * onError when the request failed or was answered otherwise. Called on the logger's background
 * thread, never on the main thread.
 */
public interface LogListener {
    void onSuccess(LogEntry entry);

    void onError(LogEntry entry, Exception error);
}
