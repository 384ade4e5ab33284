package com.pridalio.android.gamebase.base.common;

/**
 * A feature whose module is not in the app.
 */
public class UnsupportedFeatureException extends Exception {
    public UnsupportedFeatureException(String message) {
        super(message);
    }

    public UnsupportedFeatureException(String message, Throwable cause) {
        super(message, cause);
    }
}
