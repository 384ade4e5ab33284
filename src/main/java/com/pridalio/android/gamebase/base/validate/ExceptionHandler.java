package com.pridalio.android.gamebase.base.validate;

/**
 * Decides what a failed check does with its exception.
 */
public interface ExceptionHandler {
    void handleException(RuntimeException exception);
}
