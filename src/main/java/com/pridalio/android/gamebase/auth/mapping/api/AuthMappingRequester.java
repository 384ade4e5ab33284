/*
 * Implements the four mapping calls of AuthMappingApi. Each public method checks its arguments
 * with Validate, builds a request object, hands it to the network client, and passes a lambda that
 * forwards the reply to one private static handler. Each handler first tries to read an AuthToken
 * from the response body, then calls onError if the client reported an exception or the response
 * is not a success, and calls onSuccess otherwise. The parsed token is also passed to onError, so
 * an error callback can receive a token or null. Instances hold no mutable state.
 */
package com.pridalio.android.gamebase.auth.mapping.api;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.request.AddMappingForciblyRequest;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.task.Task;
import com.pridalio.android.gamebase.NetworkManager;
import com.pridalio.android.gamebase.error.ExceptionFactory;
import com.pridalio.android.gamebase.network.NetworkResponse;

/**
 * Sends account-mapping requests through NetworkManager and turns each response into exactly one
 * callback. The server API version and app id it is built with go into every request it sends.
 */
public final class AuthMappingRequester implements AuthMappingApi {

    /**
     * Log tag for every message written here, from the debug lines at the start of each call to
     * the verbose failure dumps.
     */
    private static final String TAG = "AuthMapping";
    /**
     * Domain name given to ExceptionFactory when the server answers with a non-success response;
     * an exception that the client passes into a handler is forwarded unchanged and does not use
     * this name.
     */
    private static final String CLASS_NAME = "com.pridalio.android.gamebase.auth.mapping.AuthMapping";

    /**
     * Every request goes out through this client's sendRequest, and each reply comes back through
     * the lambda sent with it.
     */
    private final NetworkManager client;
    /**
     * Set once at construction and passed into every request object, so one requester always sends
     * the same API version and app id.
     */
    private final String serverApiVersion;
    private final String appId;

    public AuthMappingRequester(final NetworkManager client,
            final String serverApiVersion,
            final String appId) {
        this.client = client;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    /**
     * Turns an addMapping reply into one callback. The body is parsed before anything else, so an
     * error callback still gets any token the server returned. If parsing throws, or response is
     * null and the getJsonString call throws inside the try, the message is logged and the token
     * stays null.
     */
    private static void handleAddMappingResponse(AddMappingCallback callback,
            Task task,
            NetworkResponse response,
            GamebaseException exception) {
        AuthToken authToken = null;
        try {
            authToken = ValueObject.fromJson(response.getJsonString(), AuthToken.class);
        } catch (Exception e) {
            Logger.v(TAG, e.getMessage());
        }
        // A transport exception takes priority over the response contents and is passed on
        // unchanged.
        if (exception != null) {
            callback.onError(authToken, exception);
            return;
        }

        // Reached only when no exception was given, so a null response here means the client
        // reported neither a result nor an error.
        Validate.checkNotNull(response, "response");

        // A response that arrived but is not a success becomes an exception built from that
        // response, tagged with the addMapping method name.
        if (!response.isSuccess()) {
            Logger.v(TAG, "Request addMapping failed (" + response.getJsonString() + ")");
            callback.onError(authToken,
                    ExceptionFactory.createException(CLASS_NAME, "addMapping", response));
            return;
        }

        Logger.d(TAG, "Request addMapping successful");
        callback.onSuccess(authToken);
    }

    /**
     * Follows the same steps as handleAddMappingResponse, with removeMapping in the log text and
     * the exception method name; onSuccess gets the token parsed from the body, which is null if
     * parsing failed.
     */
    private static void handleRemoveMappingResponse(
            RemoveMappingCallback callback,
            Task task,
            NetworkResponse response,
            GamebaseException exception) {

        AuthToken authToken = null;
        try {
            authToken = ValueObject.fromJson(response.getJsonString(),
                    AuthToken.class);
        } catch (Exception e) {
            Logger.v(TAG, e.getMessage());
        }

        if (exception != null) {
            callback.onError(authToken, exception);
            return;
        }

        Validate.checkNotNull(response, "response");

        if (!response.isSuccess()) {
            Logger.v(TAG, "Request removeMapping failed (" + response.getJsonString() + ")");
            callback.onError(authToken,
                    ExceptionFactory.createException(CLASS_NAME, "removeMapping", response));
            return;
        }

        Logger.d(TAG, "Request removeMapping successful");
        callback.onSuccess(authToken);
    }

    /**
     * Handles replies to addMappingForcedWithProvider in the same order and with the same
     * addMapping log and exception text as handleAddMappingResponse, so the logs do not tell the
     * two requests apart.
     */
    private static void handleForcedAddMappingProviderResponse(
            AddMappingCallback callback,
            Task task,
            NetworkResponse response,
            GamebaseException exception) {
        AuthToken authToken = null;
        try {
            authToken = ValueObject.fromJson(response.getJsonString(), AuthToken.class);
        } catch (Exception e) {
            Logger.v(TAG, e.getMessage());
        }
        if (exception != null) {
            callback.onError(authToken, exception);
            return;
        }

        Validate.checkNotNull(response, "response");

        if (!response.isSuccess()) {
            Logger.v(TAG, "Request addMapping failed (" + response.getJsonString() + ")");
            callback.onError(authToken,
                    ExceptionFactory.createException(CLASS_NAME, "addMapping", response));
            return;
        }

        Logger.d(TAG, "Request addMapping successful");
        callback.onSuccess(authToken);
    }

    /**
     * Handles replies to addMappingForcibly; its log lines name addMappingForcibly, but the
     * exception built for a non-success response uses the addMapping method name, like the other
     * add handlers.
     */
    private static void handleForcedAddMappingTicketResponse(
            AddMappingCallback callback,
            Task task,
            NetworkResponse response,
            GamebaseException exception) {
        AuthToken authToken = null;
        try {
            authToken = ValueObject.fromJson(response.getJsonString(), AuthToken.class);
        } catch (Exception e) {
            Logger.v(TAG, e.getMessage());
        }
        if (exception != null) {
            callback.onError(authToken, exception);
            return;
        }

        Validate.checkNotNull(response, "response");

        if (!response.isSuccess()) {
            Logger.v(TAG, "Request addMappingForcibly failed (" + response.getJsonString() + ")");
            callback.onError(authToken,
                    ExceptionFactory.createException(CLASS_NAME, "addMapping", response));
            return;
        }

        Logger.d(TAG, "Request addMappingForcibly successful");
        callback.onSuccess(authToken);
    }

    /**
     * Maps through a ticket instead of provider credentials: the ticket supplies the key, the
     * provider code and an access token, and the request carries these together with the current
     * user's id and token.
     */
    @Override
    public void addMappingForcibly(String userId,
            String currentUserAccessToken,
            ForcingMappingTicket forcingMappingTicket,
            AddMappingCallback callback) {

        Logger.d(TAG, "requestAddMapping forcibly()");
        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(currentUserAccessToken, "currentUserAccessToken");
        Validate.checkNotEmpty(forcingMappingTicket.forcingMappingKey, "forcingMappingKey");
        Validate.checkNotEmpty(forcingMappingTicket.idPCode, "idPCode");
        // The ticket's accessToken is reported under the name mappedUserAccessToken, which keeps
        // it apart from the current user's token checked above.
        Validate.checkNotEmpty(forcingMappingTicket.accessToken, "mappedUserAccessToken");

        AddMappingForciblyRequest request = new AddMappingForciblyRequest(userId,
                currentUserAccessToken, forcingMappingTicket, serverApiVersion, appId);

        client.sendRequest(request,
                (task, response, exception) -> handleForcedAddMappingTicketResponse(callback,
                        task,
                        response,
                        exception));
    }

    /**
     * Normal mapping with provider credentials: userId must be non-empty and both provider objects
     * non-null, while currentUserAccessToken goes into the request as given.
     */
    @Override
    public void addMapping(String userId,
            String currentUserAccessToken,
            AuthProviderConfiguration authProviderConfiguration,
            AuthProviderCredential authProviderCredential,
            AddMappingCallback callback) {

        Logger.d(TAG, "requestAddMapping()");
        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotNull(authProviderConfiguration, "providerConfiguration");
        Validate.checkNotNull(authProviderCredential, "providerCredential");

        // This request and the forced one built in addMappingForcedWithProvider use the same
        // request class; here the boolean is false and no key is passed, while the forced call
        // passes true and a key.
        AddMappingRequest request = new AddMappingRequest(userId, currentUserAccessToken,
                false,
                authProviderConfiguration, authProviderCredential, serverApiVersion, appId);

        client.sendRequest(request,
                (task, response, exception) -> handleAddMappingResponse(callback, task, response,
                        exception));
    }

    /**
     * Forced mapping with provider credentials, where the caller gives the forced mapping key
     * directly instead of a ticket; the key is checked under the name forcingMappingKey, the same
     * label the ticket path uses.
     */
    @Override
    public void addMappingForcedWithProvider(String userId,
            String currentUserAccessToken,
            String forcedMappingKey,
            AuthProviderConfiguration providerConfiguration,
            AuthProviderCredential providerCredential,
            AddMappingCallback callback) {

        Logger.d(TAG, "requestAddMapping forcibly()");
        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(forcedMappingKey, "forcingMappingKey");

        AddMappingRequest request = new AddMappingRequest(userId, currentUserAccessToken, true,
                forcedMappingKey, providerConfiguration, providerCredential, serverApiVersion, appId);

        client.sendRequest(request,
                (task, response, exception) -> handleForcedAddMappingProviderResponse(callback,
                        task,
                        response,
                        exception));
    }

    /**
     * Unmapping needs the provider name, user id and token to be non-empty; the reply goes through
     * handleRemoveMappingResponse.
     */
    @Override
    public void removeMapping(String providerName,
            String userId,
            String accessToken,
            RemoveMappingCallback callback) {

        Logger.d(TAG, "requestRemoveMapping()");
        Validate.checkNotEmpty(providerName, "providerName");
        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        RemoveMappingRequest request = new RemoveMappingRequest(providerName, userId, accessToken,
                serverApiVersion,
                appId);

        client.sendRequest(request,
                (task, response, exception) -> handleRemoveMappingResponse(callback, task, response,
                        exception));
    }

}
