/*
 * Checked exception carrying a message and an optional cause; callers must catch or declare it.
 */
package com.pridalio.android.pelnoza.iap;

public class PelnoZaInProgressException extends Exception {
    private static final long serialVersionUID = 5104584094985224824L;

    public PelnoZaInProgressException(String message) {
        // Delegates with a null cause, so getCause() returns null.
        this(message, null);
    }

    public PelnoZaInProgressException(String message, Throwable cause) {
        super(message, cause);
    }
}
