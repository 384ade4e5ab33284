package com.pridalio.android.gamebase.authcallback;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * Listener interface for Authentication API
 */

public interface AuthTokenCallback extends AuthCallback {

    /**
     * Callback for the auth token.
     *
     * @param authToken       the read-only data object which contains AuthToken information.
     * @param providerName      the string that represents the login type of the user.
     * @param providerUserId the string that represents the userId which is unique for the IdP.
     */
    void onAuthToken(AuthToken authToken, String providerName, String providerUserId);
}
