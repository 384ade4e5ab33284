package com.pridalio.android.gamebase.toastlogger.data;

/**
 * Told of the logs that Gamebase's logger sent and of those that failed. Interim until the
 * logging part is joined.
 */
public interface LoggerListener {
    void onSuccess(String message);

    void onError(String message, Exception exception);
}
