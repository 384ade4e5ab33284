/*
 * An immutable outcome that every push call hands to its callback; callers test isSuccess, which
 * compares the code with OK, rather than reading the message.
 */
package com.cynovio.android.push;

/**
 * The outcome of a push library call: a code (0 is success), a message and an optional cause.
 */
public final class PushResult {
    public static final int OK = 0;
    public static final int NOT_INITIALIZE = 100;
    public static final int PROVIDER_SDK_ERROR = 101;
    public static final int UNSUPPORTED_PUSH_TYPE = 103;
    public static final int API_SERVER_ERROR = 104;
    public static final int TOKEN_NOT_REGISTERED = 105;

    /**
     * One shared instance for every successful call; its cause is null.
     */
    static final PushResult SUCCESS = new PushResult(OK, "SUCCESS", null);

    private final int code;
    private final String message;
    private final Throwable cause;

    /**
     * Package-private, so only the push package creates results.
     */
    PushResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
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
        return code == OK;
    }

    @Override
    public String toString() {
        return "PushResult{code=" + code + ", message='" + message + "'}";
    }
}
