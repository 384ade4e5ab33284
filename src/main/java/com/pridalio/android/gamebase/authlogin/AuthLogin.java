package com.pridalio.android.gamebase.authlogin;

import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.NetworkManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.authsupport.AuthErrorManager;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

/**
 * Requests Gamebase authentication API request for game client.
 */
public final class AuthLogin implements AuthLoginListener {
    public static final String TAG = "AuthLogin";
    public static final String CLASS_NAME = "com.pridalio.android.gamebase.auth.login.AuthLogin";

    /**
     * Named values for the retry and update flags passed to TokenLoginCallback.onFailure.
     */
    public static final boolean RETRY_ENABLED = true;
    public static final boolean UPDATE_DISABLED = false;

    private final NetworkManager apiClient;
    private final String serverApiVersion;
    private final String appId;

    public AuthLogin(NetworkManager apiClient, String serverApiVersion, String appId) {
        this.apiClient = apiClient;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    /**
     * Request tokenLogin to GamebaseServer.
     * <br/><br/>
     *
     * {@link TokenLoginCallback#onSuccess(AuthToken)}<br/>
     * {@link TokenLoginCallback#onFailure(AuthToken, GamebaseException, boolean, boolean)} <br/>
     * <br/><br/>
     *
     * @param providerName the login type of the user.
     * @param accessToken the access token the request is sent with, or null.
     * @param idPAccessToken the user's access token issued by IdP.
     * @param subCode the IdP's sub code, or null.
     * @param additionalParams the list for additional parameters defined according to the providerName.
     * @param callback {@link TokenLoginCallback} object to notify the result of the request.
     */
    @Override
    public void requestTokenLogin(String providerName, String accessToken, String idPAccessToken, String subCode, Map<String, Object> additionalParams, final TokenLoginCallback callback) {
        Logger.d(TAG, "requestTokenLogin()");
        // Both values are checked before the request is built, so they are validated before
        // anything is sent.
        Validate.checkNotEmpty(providerName, "providerName");
        Validate.checkNotEmpty(idPAccessToken, "accessToken");

        final TokenLoginRequest request = new TokenLoginRequest(providerName, accessToken, idPAccessToken, subCode, additionalParams, serverApiVersion, appId);

        // The callback is called without a null check, so a null callback throws
        // NullPointerException when the response arrives.
        apiClient.sendRequest(request, (task, response, error) -> {
            AuthToken authToken = null;
            try {
                // The body is parsed before the error checks so failure callbacks can still carry
                // any token it holds. A null response or unparsable body leaves authToken null and
                // only logs the exception; a success without a token is then reported as 3999.
                authToken = ValueObject.fromJson(response.getBody(), AuthToken.class);
            } catch (Exception e) {
                Logger.v(TAG, e.getMessage());
            }
            if (error != null) {
                // A transport error allows a retry but never an update.
                callback.onFailure(authToken, error, RETRY_ENABLED, UPDATE_DISABLED);
                return;
            }

            // Neither an error nor a response was delivered.
            if (response == null) {
                Logger.w(TAG, "GamebaseException is null but response is null, too!");

                // Code 3999 marks this case. It is also sent to the internal error report before
                // the caller is told.
                final GamebaseException exception = GamebaseError.newErrorWithAppendMessage(CLASS_NAME, 3999,
                        "GamebaseException is null but response is null, too!");

                GamebaseInternalReportKt.reportInternalError("AuthLogin.loginWithGamebaseAccessToken", "GamebaseException is null but response is null, too!", exception, null);

                callback.onFailure(null, exception, RETRY_ENABLED, UPDATE_DISABLED);
                return;
            }

            if (response.isSuccess() == false) {
                Logger.v(TAG, "Request tokenLogin failed (" + response.getBody() + ")");
                // For a server rejection, the retry and update flags come from the response. The
                // error wraps any nested traceError chain.
                callback.onFailure(authToken, AuthErrorManager.createException(CLASS_NAME, "tokenLogin", response), response.isRetryEnabled(), response.isUpdateEnabled());
                return;
            }

            if (authToken == null) {
                callback.onFailure(null, GamebaseError.newErrorWithAppendMessage(CLASS_NAME, 3999,
                        "The authToken could not be read from the response."), RETRY_ENABLED, UPDATE_DISABLED);
                return;
            }

            Logger.d(TAG, "Request tokenLogin successful");
            Logger.i(TAG, "authToken received");

            callback.onSuccess(authToken);
        });
    }

    /**
     * Request loginForProvider to GamebaseServer.
     * <br/><br/>
     *
     * {@link IdpLoginCallback#onSuccess(AuthToken)}<br/>
     * {@link IdpLoginCallback#onFailure(AuthToken, GamebaseException)}
     *
     * @param config the GamebaseServer authentication configuration for the login type to be used.
     * @param providerCredential the login credentials.
     * @param callback {@link IdpLoginCallback} object to notify the result of the request.
     */
    @Override
    public void requestIdpLogin(AuthProviderConfiguration config, AuthProviderCredential providerCredential, final IdpLoginCallback callback) {
        Logger.d(TAG, "requestLoginWithIdPCredential()");
        // Both arguments are checked before the request is built.
        Validate.checkNotNull(config, "authProviderConfiguration");
        Validate.checkNotNull(providerCredential, "authProviderCredential");

        IdPLoginRequest request = new IdPLoginRequest(config, providerCredential,
                serverApiVersion, appId);

        apiClient.sendRequest(request, (task, response, error) -> {
            AuthToken authToken = null;
            try {
                authToken = ValueObject.fromJson(response.getBody(), AuthToken.class);
            } catch (Exception e) {
                Logger.v(TAG, e.getMessage());
            }

            if (null != error) {
                callback.onFailure(authToken, error);
                return;
            }

            // As in token login, a null response without an error is reported as 3999.
            if (response == null) {
                callback.onFailure(null, GamebaseError.newErrorWithAppendMessage(CLASS_NAME, 3999,
                        "GamebaseException is null but response is null, too!"));
                return;
            }
            if (response.isSuccess() == false) {
                Logger.v(TAG, "Request idpLogin failed (" + response.getBody() + ")");
                // This failure path carries no retry or update flags.
                callback.onFailure(authToken, AuthErrorManager.createException(CLASS_NAME, "idPLogin", response));
                return;
            }

            if (authToken == null) {
                callback.onFailure(null, GamebaseError.newErrorWithAppendMessage(CLASS_NAME, 3999,
                        "The authToken could not be read from the response."));
                return;
            }

            Logger.d(TAG, "Request idpLogin successful");
            Logger.i(TAG, "authToken received");

            callback.onSuccess(authToken);
        });
    }
}
