package com.pridalio.android.pelnoza.iap;

/**
 * Result code, message and cause of a PelnoZaIap request. Code 0 is success and 1 a user cancel;
 * the other codes are the IAP library's.
 */
public class PelnoZaIapResult {
    public static final int SUCCESS = 0;
    public static final int USER_CANCELED = 1;
    public static final int NOT_SUPPORTED_MODULE = 300;

    private final int code;
    private final String message;
    private final Throwable cause;

    public PelnoZaIapResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public static PelnoZaIapResult newNotSupportedModuleError() {
        return new PelnoZaIapResult(NOT_SUPPORTED_MODULE, "The module of this store is not in the build.", null);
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

    @Override
    public String toString() {
        return "PelnoZaIapResult(" + code + ", " + message + ")";
    }
}
