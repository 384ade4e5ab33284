package com.pridalio.android.gamebase.base.validate;

/**
 * Hands each failed check to its handler; with no other handler set, the exception is thrown.
 */
public class ExceptionReporter {
    private static final ExceptionHandler THROWING_HANDLER = exception -> {
        throw exception;
    };

    private ExceptionHandler handler = THROWING_HANDLER;

    public void setHandler(ExceptionHandler handler) {
        this.handler = handler;
    }

    public void report(RuntimeException exception) {
        handler.handleException(exception);
    }
}
