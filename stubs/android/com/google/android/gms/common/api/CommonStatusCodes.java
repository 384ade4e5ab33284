/*
 * Stand-in for Google Play services' CommonStatusCodes (com.google.android.gms.common.api, not
 * served here): the codes the sign-in stand-in answers with, and their names.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int INTERNAL_ERROR = 8;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS: return "SUCCESS";
            case SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
            case INTERNAL_ERROR: return "INTERNAL_ERROR";
            default: return "unknown status code: " + statusCode;
        }
    }
}
