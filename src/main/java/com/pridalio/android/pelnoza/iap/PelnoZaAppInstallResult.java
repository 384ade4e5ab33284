/*
 * Immutable outcome of a store install or update step, holding an integer code, a message and an
 * optional cause. Only OK counts as success, so ERROR, USER_CANCELED and any other code are
 * failures. The two factories fill in the code and a fixed message.
 */
package com.pridalio.android.pelnoza.iap;

public class PelnoZaAppInstallResult {

    public final int code;
    public final String message;
    public final Throwable cause;


    public static final int ERROR = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public PelnoZaAppInstallResult(int code, String message) {
        this(code, message, null);
    }

    public PelnoZaAppInstallResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public static PelnoZaAppInstallResult newError(Throwable error) {
        return new PelnoZaAppInstallResult(ERROR, "Error.", error);
    }
    public static PelnoZaAppInstallResult newUserCanceled() {
        return new PelnoZaAppInstallResult(USER_CANCELED, "User Canceled.");
    }

    public Throwable getCause() {
        return cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * A code of 0 is success. For example, newUserCanceled() gives code 1, so isFailure() returns
     * true.
     */
    public boolean isSuccess() {
        return code == OK;
    }
}
