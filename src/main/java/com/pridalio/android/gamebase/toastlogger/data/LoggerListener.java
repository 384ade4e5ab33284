package com.pridalio.android.gamebase.toastlogger.data;

import com.cynovio.android.logger.LogEntry;

/**
 * Told of each log that the game's logger sent (onSuccess) or failed to send (onError), on the
 * logger's background thread.
 */
public interface LoggerListener {
    void onSuccess(LogEntry log);

    void onError(LogEntry log, Exception exception);
}
