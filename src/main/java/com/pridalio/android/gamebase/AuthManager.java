/*
 * Holds the SDK's single login session and runs every auth call against it. A login either gets a
 * credential from an IdP provider on the device, through withProviderCredential with providers
 * made lazily by getProvider, or takes a given credential or token, and then asks the server
 * through AuthLogin. A success puts the token in authToken and saves the provider name and access
 * token for loginForLastLoggedInProvider. Mapping, withdrawal, logout and the transfer account
 * calls other than transferAccountWithIdPLogin need that token and fail with code 2 without it.
 * initialize must run first, since it builds the server clients.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.appleid.AuthProviderFactory;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.google.AuthGoogle;
import com.pridalio.android.gamebase.auth.logout.LogoutClient;
import com.pridalio.android.gamebase.auth.mapping.api.AuthMappingApi;
import com.pridalio.android.gamebase.auth.mapping.api.AuthMappingRequester;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.request.GetTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.IssueTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.RenewTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.ui.BanPopup;
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdrawal;
import com.pridalio.android.gamebase.authlogin.AuthLogin;
import com.pridalio.android.gamebase.authlogin.AuthLoginListener;
import com.pridalio.android.gamebase.authsupport.AuthErrorManager;
import com.pridalio.android.gamebase.authsupport.GuestAuthProvider;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.StringUtils;
import com.pridalio.android.gamebase.build.AnalyticsManager;
import com.pridalio.android.gamebase.network.NetworkRequest;
import com.pridalio.android.gamebase.terms.GamebaseTerms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login, logout, withdrawal, mapping and transfer accounts for GamebaseCore.AuthApi: the IdPs'
 * device logins (guest, google, appleid) and the game server's auth APIs, with the logged-in
 * user's token. The last logged-in IdP and its token are kept in the preferences for
 * loginForLastLoggedInProvider. Results reach the callbacks on the main thread.
 */
public final class AuthManager {
    private static final String TAG = "AuthManager";
    /**
     * Error domain of every GamebaseError made here; the codes used are 2 (not logged in), 3 (bad
     * or missing input), 3001 (IdP login cancelled), 3009 (IdP provider failed to start) and 3999
     * (failed transfer account request).
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.AuthManager";
    /**
     * Last successful login: written by onLoggedIn, set to null by a successful withdraw and left
     * alone by logout, so the last login can be resumed after a logout or restart.
     */
    private static final String KEY_LAST_PROVIDER = "auth_last_logged_in_provider";
    private static final String KEY_LAST_TOKEN = "auth_last_access_token";
    private static final AuthManager instance = new AuthManager();

    private Context context;
    /**
     * Maps an IdP code to its launching settings; replaced on each initialize and read by
     * configurationOf.
     */
    private Map<String, Object> idPSettings = new HashMap<>();
    /**
     * Filled by getProvider, one provider per IdP name, and reused until release clears it.
     */
    private final Map<String, AuthProvider> providers = new HashMap<>();
    private AuthLogin authLogin;
    private AuthMappingRequester mapping;
    private AuthWithdrawal withdrawal;
    private LogoutClient logoutClient;
    private OnLoginListener onLoginListener;
    private boolean enableBanPopup;
    private final BanPopup banPopup = new BanPopup();
    /**
     * Null means logged out, and every call that acts for a user checks it first.
     */
    private AuthToken authToken;
    /**
     * The IdP behind the current session, used to find its provider for logout and withdraw.
     */
    private String providerName;
    /**
     * Ban from the last refused login; cleared only by a successful login, not by clearSession.
     */
    private BanInfo banInfo;

    public interface OnLoginListener {
        void onLogin(AuthToken authToken, String adId, String idfa);
    }

    public static AuthManager getInstance() {
        return instance;
    }

    /**
     * initSettings is the launching data's {"idP": {code: settings}}; the server requests go with
     * the configuration's server API version and app id.
     */
    @SuppressWarnings("unchecked")
    GamebaseException initialize(Context context, Map<String, Object> initSettings, boolean enableBanPopup) {
        // Without an idP map in the launching data the settings become empty, so every provider
        // gets null settings. The four server clients take the version and app id as they are now,
        // while send reads them again on each call.
        this.context = context;
        this.enableBanPopup = enableBanPopup;
        Object idP = initSettings != null ? initSettings.get("idP") : null;
        idPSettings = idP instanceof Map ? (Map<String, Object>) idP : new HashMap<>();
        NetworkManager network = NetworkManager.getInstance();
        String version = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String appId = GamebaseSystemInfo.getInstance().getAppId();
        authLogin = new AuthLogin(network, version, appId);
        mapping = new AuthMappingRequester(network, version, appId);
        withdrawal = new AuthWithdrawal(network, version, appId);
        logoutClient = new LogoutClient(network, version, appId);
        return null;
    }

    /**
     * A new initialize starts logged out, with new IdP providers.
     */
    void release() {
        // Cleared providers are made and initialized again with the new settings on their next
        // use; banInfo and the saved last login stay.
        providers.clear();
        clearSession();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        banPopup.onActivityResult(requestCode, resultCode, data);
        // Iterates over a copy, so a provider that changes the map during its callback causes no
        // ConcurrentModificationException; the ban popup sees each result first, then every
        // provider, whatever the request code.
        for (AuthProvider provider : new ArrayList<>(providers.values())) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    void setLaunchingController(LaunchingController launchingController) {
    }

    void setAnalyticsManager(AnalyticsManager analyticsManager) {
    }

    void setSessionManager(SessionManager sessionManager) {
    }

    void setTerms(GamebaseTerms terms) {
    }

    void setInternalReport(GamebaseInternalReport report) {
    }

    void setOnLoginListener(OnLoginListener listener) {
        onLoginListener = listener;
    }

    // region login

    void login(Activity activity, String providerName, Map<String, Object> credentialMap, GamebaseDataCallback<AuthToken> callback) {
        // Device login with the named IdP, then the server login with its credential and the same
        // configuration object the device login used.
        withProviderCredential(activity, providerName, callback,
                (configuration, credential) -> idPLogin(activity, providerName, configuration, credential, callback));
    }

    /**
     * A credential with "gamebase_access_token" logs in with that token (a mapping ticket's user);
     * any other goes to the server as the IdP's credential.
     */
    void login(Activity activity, AuthProviderCredential credential, GamebaseDataCallback<AuthToken> callback) {
        String name = credential.getProviderName();
        // Without a provider name nothing is sent, and the callback gets error 3.
        if (StringUtils.isNullOrEmpty(name)) {
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "'provider_name' is missing."));
            return;
        }
        if (!StringUtils.isNullOrEmpty(credential.getGamebaseAccessToken())) {
            // No device login happens on this path; the name is only passed to the server and
            // saved on success.
            tokenLogin(activity, name, credential.getGamebaseAccessToken(), credential.getSubCode(), credential.getExtraParams(), callback);
            return;
        }
        idPLogin(activity, name, configurationOf(name), credential, callback);
    }

    void loginForLastLoggedInProvider(Activity activity, GamebaseDataCallback<AuthToken> callback) {
        // Both saved values must be non-empty; the saved access token then goes to the server as a
        // gamebase token, with no sub code or extra params.
        String name = getLastLoggedInProvider();
        String token = PreferencesUtil.getEncryptedString(KEY_LAST_TOKEN, null);
        if (StringUtils.isNullOrEmpty(name) || StringUtils.isNullOrEmpty(token)) {
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "No IdP has logged in before."));
            return;
        }
        tokenLogin(activity, name, token, null, null, callback);
    }

    private void idPLogin(Activity activity, String name, AuthProviderConfiguration configuration,
                          AuthProviderCredential credential, GamebaseDataCallback<AuthToken> callback) {
        // Both outcomes go through onLoggedIn and onLoginRefused, which tokenLogin shares, so IdP
        // logins and token logins end the same way.
        authLogin.requestIdpLogin(configuration, credential, new AuthLoginListener.IdpLoginCallback() {
            @Override
            public void onSuccess(AuthToken token) {
                onLoggedIn(name, token, callback);
            }

            @Override
            public void onFailure(AuthToken token, GamebaseException error) {
                onLoginRefused(activity, token, error, callback);
            }
        });
    }

    private void tokenLogin(Activity activity, String name, String gamebaseAccessToken, String subCode,
                            Map<String, Object> extraParams, GamebaseDataCallback<AuthToken> callback) {
        authLogin.requestTokenLogin(name, null, gamebaseAccessToken, subCode, extraParams, new AuthLoginListener.TokenLoginCallback() {
            @Override
            public void onSuccess(AuthToken token) {
                onLoggedIn(name, token, callback);
            }

            @Override
            public void onFailure(AuthToken token, GamebaseException error, boolean isRetryEnable, boolean isUpdateEnabled) {
                onLoginRefused(activity, token, error, callback);
            }
        });
    }

    private void onLoggedIn(String name, AuthToken token, GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "Logged in with " + name);
        // The session is set before the listener and the callback run, so both already see the new
        // user through getUserId and getAccessToken; the listener is called at once on the current
        // thread, while the callback is posted to the main thread.
        authToken = token;
        providerName = name;
        banInfo = null;
        // Kept for loginForLastLoggedInProvider; the next successful login overwrites both values.
        PreferencesUtil.putEncryptedString(KEY_LAST_PROVIDER, name);
        PreferencesUtil.putEncryptedString(KEY_LAST_TOKEN, token.getAccessToken());
        if (onLoginListener != null) {
            onLoginListener.onLogin(token, null, null);
        }
        deliver(callback, token, null);
    }

    /**
     * A refused login keeps no token. A banned user's ban is kept for getBanInfo and, with the
     * ban popup on, shown first: the callback comes when the popup is closed.
     */
    private void onLoginRefused(Activity activity, AuthToken token, GamebaseException error, GamebaseDataCallback<AuthToken> callback) {
        Logger.w(TAG, "Login refused: " + error);
        // Without a ban in the refusal token, the error goes straight back and banInfo keeps its
        // old value.
        if (token != null && token.ban != null) {
            banInfo = token.ban;
            // With no activity, as in transferAccountWithIdPLogin's guest login, no popup is shown
            // even when enabled, and the error is delivered at once.
            if (enableBanPopup && activity != null) {
                banPopup.showBanPopup(activity, banInfo, () -> deliver(callback, null, error));
                return;
            }
        }
        deliver(callback, null, error);
    }

    // endregion

    // region logout and withdrawal

    /**
     * The session ends at once, whatever the server answers.
     */
    void logout(Activity activity, Map<String, Object> credentialMap, GamebaseCallback callback) {
        if (authToken == null) {
            deliver(callback, notLoggedIn());
            return;
        }
        // Read before clearSession, which nulls authToken.
        String userId = authToken.getUserId();
        String accessToken = authToken.getAccessToken();
        AuthProvider provider = providers.get(providerName);
        // The device IdP is logged out with no callback, so its result is not awaited.
        if (provider != null) {
            provider.logout(activity, null);
        }
        // Local state is cleared before the server call, so the user is logged out here even if
        // the server logout fails; the saved last login stays.
        clearSession();
        logoutClient.logout(userId, accessToken, error -> deliver(callback, error));
    }

    void withdraw(Activity activity, GamebaseCallback callback) {
        if (authToken == null) {
            deliver(callback, notLoggedIn());
            return;
        }
        // Looked up before the request, so the provider of this session is the one withdrawn,
        // whatever the session holds when the answer comes.
        AuthProvider provider = providers.get(providerName);
        withdrawal.withdraw(authToken.getUserId(), authToken.getAccessToken(), error -> {
            // Only a successful withdrawal touches local state: the device IdP withdraws, the
            // session ends and the saved last login is overwritten with null. On failure the user
            // stays logged in and only the error is delivered.
            if (error == null) {
                if (provider != null) {
                    provider.withdraw(activity, null);
                }
                clearSession();
                PreferencesUtil.putEncryptedString(KEY_LAST_PROVIDER, null);
                PreferencesUtil.putEncryptedString(KEY_LAST_TOKEN, null);
            }
            deliver(callback, error);
        });
    }

    void requestTemporaryWithdrawal(GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        if (authToken == null) {
            deliver(callback, null, notLoggedIn());
            return;
        }
        // Only the server is asked; the local session stays as it is on both outcomes.
        withdrawal.requestTemporaryWithdrawal(authToken.getUserId(), authToken.getAccessToken(),
                (info, error) -> deliver(callback, info, error));
    }

    void cancelTemporaryWithdrawal(GamebaseCallback callback) {
        if (authToken == null) {
            deliver(callback, notLoggedIn());
            return;
        }
        withdrawal.cancelTemporaryWithdrawal(authToken.getUserId(), authToken.getAccessToken(),
                error -> deliver(callback, error));
    }

    // endregion

    // region mapping

    /**
     * Logs in to the IdP on the device, then maps it to the logged-in user.
     */
    void addMapping(Activity activity, String providerName, Map<String, Object> credentialMap, GamebaseDataCallback<AuthToken> callback) {
        // Checked before the device login, so a logged-out caller never reaches an IdP login
        // screen.
        if (authToken == null) {
            deliver(callback, null, notLoggedIn());
            return;
        }
        withProviderCredential(activity, providerName, callback, (configuration, credential) ->
                mapping.addMapping(authToken.getUserId(), authToken.getAccessToken(), configuration, credential, mappingCallback(callback)));
    }

    void addMapping(Activity activity, AuthProviderCredential credential, GamebaseDataCallback<AuthToken> callback) {
        if (authToken == null) {
            deliver(callback, null, notLoggedIn());
            return;
        }
        // No device login: the given credential goes to the server as it is, with the launching
        // settings of its provider name.
        mapping.addMapping(authToken.getUserId(), authToken.getAccessToken(),
                configurationOf(credential.getProviderName()), credential, mappingCallback(callback));
    }

    void addMappingForcibly(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        if (authToken == null) {
            deliver(callback, null, notLoggedIn());
            return;
        }
        // The ticket alone tells the server which account to take over, so no device login
        // happens.
        mapping.addMappingForcibly(authToken.getUserId(), authToken.getAccessToken(), ticket, mappingCallback(callback));
    }

    /**
     * Logs in to the IdP on the device, then takes its account over from the user it is mapped to
     * with the forcing mapping key.
     */
    void addMappingForcibly(Activity activity, String providerName, String forcingMappingKey, Map<String, Object> credentialMap, GamebaseDataCallback<AuthToken> callback) {
        if (authToken == null) {
            deliver(callback, null, notLoggedIn());
            return;
        }
        withProviderCredential(activity, providerName, callback, (configuration, credential) ->
                mapping.addMappingForcedWithProvider(authToken.getUserId(), authToken.getAccessToken(),
                        forcingMappingKey, configuration, credential, mappingCallback(callback)));
    }

    void addMappingForcibly(Activity activity, AuthProviderCredential credential, String forcingMappingKey, GamebaseDataCallback<AuthToken> callback) {
        if (authToken == null) {
            deliver(callback, null, notLoggedIn());
            return;
        }
        mapping.addMappingForcedWithProvider(authToken.getUserId(), authToken.getAccessToken(), forcingMappingKey,
                configurationOf(credential.getProviderName()), credential, mappingCallback(callback));
    }

    void removeMapping(Activity activity, String providerName, GamebaseCallback callback) {
        if (authToken == null) {
            deliver(callback, notLoggedIn());
            return;
        }
        mapping.removeMapping(providerName, authToken.getUserId(), authToken.getAccessToken(), new AuthMappingApi.RemoveMappingCallback() {
            @Override
            public void onSuccess(AuthToken token) {
                // The device IdP is logged out only after the server has removed the mapping.
                AuthProvider provider = providers.get(providerName);
                if (provider != null) {
                    provider.logout(activity, null);
                }
                // Takes the member data the server returned, so getAuthMappingList follows it.
                updateMember(token);
                deliver(callback, null);
            }

            @Override
            public void onError(AuthToken token, GamebaseException exception) {
                deliver(callback, exception);
            }
        });
    }

    /**
     * The mapped IdPs of the logged-in user, from the member data of the last login or mapping.
     */
    List<String> getAuthMappingList() {
        List<String> list = new ArrayList<>();
        if (authToken != null && authToken.member != null && authToken.member.authList != null) {
            for (Map<String, Object> auth : authToken.member.authList) {
                // String.valueOf turns a missing idPCode into the text "null". Example: authList
                // [{idPCode: guest}, {idPCode: google}] gives [guest, google].
                list.add(String.valueOf(auth.get("idPCode")));
            }
        }
        return list;
    }

    /**
     * Shared by every addMapping form: a success merges the returned member into the session and
     * hands the server's token to the caller, while a failure leaves the session alone.
     */
    private AuthMappingApi.AddMappingCallback mappingCallback(GamebaseDataCallback<AuthToken> callback) {
        return new AuthMappingApi.AddMappingCallback() {
            @Override
            public void onSuccess(AuthToken token) {
                updateMember(token);
                deliver(callback, token, null);
            }

            @Override
            public void onError(AuthToken token, GamebaseException exception) {
                deliver(callback, null, exception);
            }
        };
    }

    private void updateMember(AuthToken token) {
        // Only the member data changes, and the session's user id and access token stay; nothing
        // happens when logged out or when the token carries no member.
        if (authToken != null && token != null && token.member != null) {
            authToken.member = token.member;
        }
    }

    // endregion

    // region transfer account

    void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        if (authToken == null) {
            deliver(callback, null, notLoggedIn());
            return;
        }
        // The request is built with the version and app id read now, not the ones the clients got
        // at initialize.
        send(new IssueTransferAccountRequest(authToken.getUserId(), authToken.getAccessToken(), version(), appId()),
                "issueTransferAccount", TransferAccountInfo.class, callback);
    }

    void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        if (authToken == null) {
            deliver(callback, null, notLoggedIn());
            return;
        }
        send(new GetTransferAccountRequest(authToken.getUserId(), authToken.getAccessToken(), version(), appId()),
                "getTransferAccount", TransferAccountInfo.class, callback);
    }

    /**
     * An automatic renewal gets a new password from the server; a manual one sets the password,
     * and the id too when one is given.
     */
    void renewTransferAccount(TransferAccountRenewConfiguration configuration, GamebaseDataCallback<TransferAccountInfo> callback) {
        if (authToken == null) {
            deliver(callback, null, notLoggedIn());
            return;
        }
        String id = configuration.getAccountId();
        String password = configuration.getAccountPassword();
        // Both values null gives AUTO and PASSWORD; id null with password "p" gives MANUAL and
        // PASSWORD; id "" with password null gives MANUAL (id is not null) and PASSWORD (id is
        // empty); id "u1" with password "p" gives MANUAL and ID_PASSWORD.
        RenewalModeType mode = id == null && password == null ? RenewalModeType.AUTO : RenewalModeType.MANUAL;
        RenewalTargetType target = StringUtils.isNullOrEmpty(id) ? RenewalTargetType.PASSWORD : RenewalTargetType.ID_PASSWORD;
        send(new RenewTransferAccountRequest(authToken.getUserId(), authToken.getAccessToken(), mode, target, id, password, version(), appId()),
                "renewTransferAccount", TransferAccountInfo.class, callback);
    }

    /**
     * Moves the account of the transfer id and password to this device: this device's guest is
     * mapped to it and logs in.
     */
    void transferAccountWithIdPLogin(String accountId, String accountPassword, GamebaseDataCallback<AuthToken> callback) {
        // Needs no logged-in user: the guest IdP logs in on the device with no activity, and its
        // configuration and credential go to the server with the transfer id and password.
        withProviderCredential(null, "guest", callback, (configuration, credential) ->
                send(new TransferAccountWithIdPLoginRequest(accountId, accountPassword, configuration, credential, version(), appId()),
                        "transferAccountWithIdPLogin", AuthToken.class, (token, error) -> {
                            if (error != null) {
                                deliver(callback, null, error);
                            } else {
                                // A success becomes a guest session, saved as the last login like
                                // any other.
                                onLoggedIn("guest", token, callback);
                            }
                        }));
    }

    private <T> void send(NetworkRequest request, String apiName, Class<T> type, GamebaseDataCallback<T> callback) {
        // There are three failure paths: a transport error is passed on as it is; a missing or
        // unsuccessful response becomes 3999 or AuthErrorManager's error for the API name; a body
        // that does not parse into the type becomes 3999. Example: apiName "getTransferAccount"
        // with no response gives 3999 carrying "getTransferAccount: no response".
        NetworkManager.getInstance().sendRequest(request, (task, response, error) -> {
            if (error != null) {
                deliver(callback, null, error);
                return;
            }
            if (response == null || !response.isSuccess()) {
                deliver(callback, null, response == null
                        ? GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, apiName + ": no response")
                        : AuthErrorManager.createException(DOMAIN, apiName, response));
                return;
            }
            try {
                deliver(callback, ValueObject.fromJson(response.getJsonString(), type), null);
            } catch (Exception e) {
                deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, apiName, e));
            }
        });
    }

    // endregion

    // region the logged-in user

    String getAccessToken() {
        return authToken != null ? authToken.getAccessToken() : null;
    }

    String getUserId() {
        return authToken != null ? authToken.getUserId() : null;
    }

    String getLastLoggedInProvider() {
        // Read from the preferences, so it outlives logout and restarts and is null before any
        // saved login.
        return PreferencesUtil.getEncryptedString(KEY_LAST_PROVIDER, null);
    }

    Map<String, Object> getLastLoginInfo() {
        // Reports only the provider name, and null when no login was saved.
        String name = getLastLoggedInProvider();
        if (name == null) {
            return null;
        }
        Map<String, Object> info = new HashMap<>();
        info.put("provider_name", name);
        return info;
    }

    BanInfo getBanInfo() {
        // Survives logout and release; replaced by the next banned refusal and cleared by the next
        // successful login.
        return banInfo;
    }

    /**
     * This and the next two getters give null for an IdP not used since the last release, since
     * providers are made only on use.
     */
    AuthProviderProfile getAuthProviderProfile(String providerName) {
        AuthProvider provider = providers.get(providerName);
        return provider != null ? provider.getProfile() : null;
    }

    String getAuthProviderAccessToken(String providerName) {
        AuthProvider provider = providers.get(providerName);
        return provider != null ? provider.getAuthCode() : null;
    }

    String getAuthProviderUserId(String providerName) {
        AuthProvider provider = providers.get(providerName);
        return provider != null ? provider.getUserId() : null;
    }

    // endregion

    private interface CredentialAction {
        /**
         * Continues an operation with the configuration and credential of a successful device
         * login.
         */
        void run(AuthProviderConfiguration configuration, AuthProviderCredential credential);
    }

    /**
     * Logs in to the IdP on the device and hands its credential on; a provider that could not
     * start fails with 3009, a cancelled login with 3001.
     */
    private <T> void withProviderCredential(Activity activity, String name, GamebaseDataCallback<T> callback, CredentialAction action) {
        AuthProvider provider = getProvider(name);
        // Names other than guest, google and appleid get error 3 before any login starts.
        if (provider == null) {
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "Unknown IdP '" + name + "'."));
            return;
        }
        // While the provider reports an error, every use fails with 3009 without a login attempt;
        // release drops the provider so a new one is made.
        if (provider.getError() != null) {
            deliver(callback, null, GamebaseError.newError(DOMAIN, 3009, provider.getError()));
            return;
        }
        // Made once and used both for the device login and by the action, so both see the same
        // settings.
        AuthProviderConfiguration configuration = configurationOf(name);
        provider.login(activity, configuration, new AuthProvider.LoginCallback() {
            @Override
            public void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
                action.run(configuration, credential);
            }

            @Override
            public void onFailure(GamebaseException error) {
                deliver(callback, null, error);
            }

            @Override
            public void onCancel(Intent data) {
                deliver(callback, null, GamebaseError.newError(DOMAIN, 3001));
            }
        });
    }

    private AuthProvider getProvider(String name) {
        AuthProvider provider = providers.get(name);
        if (provider != null) {
            return provider;
        }
        // Exactly three IdPs are known here, and the appleid provider comes from
        // AuthProviderFactory.
        if ("guest".equals(name)) {
            provider = new GuestAuthProvider();
        } else if ("google".equals(name)) {
            provider = new AuthGoogle();
        } else if ("appleid".equals(name)) {
            provider = AuthProviderFactory.create();
        } else {
            return null;
        }
        // Initialized once, with the settings of the current initialize; later settings reach a
        // provider only after release drops it.
        provider.initialize(context, configurationOf(name));
        providers.put(name, provider);
        return provider;
    }

    /**
     * The IdP's launching settings; the guest's token is this device's guest id.
     */
    @SuppressWarnings("unchecked")
    private AuthProviderConfiguration configurationOf(String name) {
        Object settings = idPSettings.get(name);
        // Only the guest gets an id, this device's guest UUID; settings that are not a Map become
        // null.
        String guestId = "guest".equals(name) ? GamebaseSystemInfo.getInstance().getGuestUUID() : null;
        return new AuthProviderConfiguration(name, settings instanceof Map ? (Map<String, Object>) settings : null, guestId);
    }

    private void clearSession() {
        // banInfo, the providers and the saved last login are left as they are.
        authToken = null;
        providerName = null;
    }

    private static String version() {
        // Read on each call, unlike the values the server clients got at initialize.
        return GamebaseSystemInfo.getInstance().getServerApiVersion();
    }

    private static String appId() {
        return GamebaseSystemInfo.getInstance().getAppId();
    }

    private static GamebaseException notLoggedIn() {
        // Code 2 is this domain's not-logged-in error.
        return GamebaseError.newError(DOMAIN, 2);
    }

    private static <T> void deliver(GamebaseDataCallback<T> callback, T data, GamebaseException error) {
        if (callback != null) {
            // Posted even when called on the main thread, so a result known at once still reaches
            // the callback in a later main-thread turn, not inside the call; a null callback drops
            // the result.
            new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(data, error));
        }
    }

    private static void deliver(GamebaseCallback callback, GamebaseException error) {
        if (callback != null) {
            // Same rule for callbacks that take only an error.
            new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(error));
        }
    }
}
