/*
 * Stand-in for Google Sign-In's GoogleSignInResult (com.google.android.gms.auth.api.signin, not
 * served here): the SDK only names its class.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {
    private GoogleSignInResult() {
    }
}
