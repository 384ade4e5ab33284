package com.pridalio.android.gamebase.authsupport;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.network.NetworkResponse;

import java.util.Map;

/**
 * Class which manage auth error code and create {@link GamebaseException}
 */

public final class AuthErrorManager {
    public static final String TAG = "AuthErrorManager";

    /**
     * Default result code. Used when the result code of the error data is null.
     */
    public static int DEFAULT_RESULT_CODE = -1;

    /**
     * Create {@link GamebaseException} object to notify caller of failure reason which contains the nested error of the response
     *
     * @param className the class name of the throw point
     * @param methodName the method name of the throw point
     * @param response the failed response
     * @return {@link GamebaseException} class for API request failure
     */
    public static GamebaseException createException(final String className, final String methodName, final NetworkResponse response){
        return response.toException(className, methodName, parseException(response.getErrorData()));
    }

    /**
     * Parse error data to {@link GamebaseException}
     * @param data the error data
     * @return {@link GamebaseException} is parsed
     */
    private static GamebaseException parseException(Map<String, Object> data) {
        // Missing error data ends the recursion, so the innermost level of a traceError chain
        // yields no nested cause.
        if (data == null) {
            return null;
        }

        String throwPoint = (String)data.get("throwPoint");
        Integer resultCode = (Integer)data.get("resultCode");
        String resultMessage = (String)data.get("resultMessage");
        // These casts are unchecked; a value of another type under these keys throws
        // ClassCastException.
        Map<String, Object> traceError = (Map<String, Object>)data.get("traceError");

        // A throwPoint alone is not enough to build an exception; at least a code, message or
        // trace must be present.
        if (resultCode == null && resultMessage == null && traceError == null) {
            return null;
        }

        // A missing resultCode becomes DEFAULT_RESULT_CODE (-1), so an entry with only a message
        // or trace still produces an exception.
        resultCode = resultCode == null ? DEFAULT_RESULT_CODE : resultCode;

        /**
         * Nested Exception
         */
        GamebaseException e = parseException(traceError);
        // Each traceError level becomes the cause of the level above it, e.g. two nested maps give
        // a chain of three exceptions.
        if (e != null) {
            return new GamebaseException(throwPoint, resultCode, resultMessage, e);
        }

        return new GamebaseException(throwPoint, resultCode, resultMessage);
    }
}
