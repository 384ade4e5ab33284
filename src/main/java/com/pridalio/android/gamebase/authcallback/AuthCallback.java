package com.pridalio.android.gamebase.authcallback;

/**
 * The common type of the auth listeners.
 */
public interface AuthCallback {
}
