/*
 * Builds GamebaseException instances whose message is looked up with messageOf(code), so callers
 * pass only a domain and a code. The append variants join the extra text after one space, and
 * every factory hands its result to the four-argument GamebaseException constructor.
 */
package com.pridalio.android.gamebase.base;

/**
 * Factories for GamebaseException: the message is the code's own text, with any appended message
 * after it, and a cause when one is given.
 */
public final class GamebaseError {
    /**
     * Private so the class is used only through its static methods.
     */
    private GamebaseError() {
    }

    public static GamebaseException newError(String domain, int code) {
        return new GamebaseException(domain, code, messageOf(code));
    }

    public static GamebaseException newError(String domain, int code, Throwable cause) {
        return new GamebaseException(domain, code, messageOf(code), cause);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String appendMessage) {
        // Passes a null cause, so the resulting exception has no cause.
        return newErrorWithAppendMessage(domain, code, appendMessage, null);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String appendMessage, Throwable cause) {
        String message = messageOf(code);
        // Null or empty append text leaves the code's message as it is; code 3 with "userId" gives
        // "An invalid parameter was given. userId".
        if (appendMessage != null && !appendMessage.isEmpty()) {
            message = message + " " + appendMessage;
        }
        return new GamebaseException(domain, code, message, cause);
    }

    /**
     * The text of the codes that the SDK raises itself.
     */
    public static String messageOf(int code) {
        switch (code) {
            case 0: return "Success.";
            case 1: return "The SDK is not initialized.";
            case 2: return "No user is logged in.";
            case 3: return "An invalid parameter was given.";
            case 5: return "The permission was not granted.";
            case 101: return "The server did not answer in time.";
            case 110: return "The connection to the server failed.";
            case 3001: return "The user cancelled the login.";
            case 3009: return "The identity provider's login failed.";
            case 3701: return "The launching status does not allow this.";
            case 4001: return "The store is not supported.";
            case 4002: return "The purchase failed.";
            case 4003: return "A purchase is already in progress.";
            case 5101: return "The push library returned an error.";
            case 5999: return "Unknown push error.";
            // Codes outside the table get a text built from the number, so 4010 gives "Error
            // 4010.".
            default: return "Error " + code + ".";
        }
    }
}
