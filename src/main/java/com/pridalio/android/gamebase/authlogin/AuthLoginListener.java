package com.pridalio.android.gamebase.authlogin;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

import java.util.Map;

/**
 * The listener interface for the request.
 */
public interface AuthLoginListener {
    /**
     * Request tokenLogin.
     *
     * @param providerName the login type of the user.
     * @param accessToken the access token the request is sent with, or null.
     * @param idPAccessToken the user's access token issued by IdP.
     * @param subCode the IdP's sub code, or null.
     * @param additionalParams the list for additional parameters defined according to the providerName.
     * @param callback {@link TokenLoginCallback} object to notify the result of the request.
     */
    void requestTokenLogin(String providerName,
                                String accessToken,
                                String idPAccessToken,
                                String subCode,
                                Map<String, Object> additionalParams,
                                TokenLoginCallback callback);

    /**
     * Request loginForProvider.
     *
     * @param config the GamebaseServer authentication configuration for the login type to be used.
     * @param providerCredential the login credentials.
     * @param callback {@link IdpLoginCallback} object to notify the result of the request.
     */
    void requestIdpLogin(AuthProviderConfiguration config,
                         AuthProviderCredential providerCredential,
                         IdpLoginCallback callback);

    /**
     * Callback for tokenLogin.
     */
    interface TokenLoginCallback {
        /**
         * onSuccess callback for tokenLogin.
         *
         * @param authToken login success authToken
         */
        void onSuccess(AuthToken authToken);

        /**
         * onFailure callback for tokenLogin.
         *
         * @param authToken the read-only data object which contains AuthToken information.
         * @param error the {@link GamebaseException} class which contains the error information.
         * @param isRetryEnable the boolean that indicates that retry login is possible.
         * @param isUpdateEnabled the boolean that indicates whether an update is enabled.
         */
        void onFailure(AuthToken authToken, GamebaseException error, boolean isRetryEnable, boolean isUpdateEnabled);
    }

    /**
     * Callback for loginForProvider.
     */
    interface IdpLoginCallback {
        /**
         * onSuccess callback for loginForProvider.
         *
         * @param authToken login success authToken
         */
        void onSuccess(AuthToken authToken);

        /**
         * onFailure callback for loginForProvider.
         *
         * @param authToken the read-only data object which contains AuthToken information.
         * @param error the {@link GamebaseException} class which contains the error information.
         */
        void onFailure(AuthToken authToken, GamebaseException error);
    }
}
