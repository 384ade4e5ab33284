package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * Result code, message and cause of an IAP operation. Code 0 is success; -3 to 8 are the store's
 * billing codes, 9999 an unknown error, 2xx the client's own errors and 1xx the IAP server's.
 */
public class IapResult {
    public static final int SUCCESS = 0;
    public static final int UNKNOWN_ERROR = 9999;

    private final int code;
    private final String message;
    private final Throwable cause;

    public IapResult(int code, String message) {
        this(code, message, null);
    }

    public IapResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public static IapResult newSuccess() {
        return new IapResult(SUCCESS, "Success.");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @NonNull
    @Override
    public String toString() {
        return "IapResult(" + code + ", " + message + (cause != null ? ", " + cause : "") + ")";
    }
}
