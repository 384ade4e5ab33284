package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.build.AnalyticsManager;
import com.pridalio.android.gamebase.terms.GamebaseTerms;

import java.util.List;
import java.util.Map;

/**
 * Login, logout, withdrawal, mapping and transfer accounts for GamebaseCore.AuthApi.
 * Interim: the auth part is not yet joined, so each call ends in NotJoined's error.
 */
public final class AuthManager {
    private static final String PART = "auth";
    private static final AuthManager instance = new AuthManager();

    public interface OnLoginListener {
        void onLogin(AuthToken authToken, String adId, String idfa);
    }

    public static AuthManager getInstance() {
        return instance;
    }

    GamebaseException initialize(Context context, Map<String, Object> initSettings, boolean enableBanPopup) {
        return null;
    }

    void release() {
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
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
    }

    void login(Activity activity, String providerName, Map<String, Object> credentialMap, GamebaseDataCallback<AuthToken> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    void login(Activity activity, AuthProviderCredential credential, GamebaseDataCallback<AuthToken> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    void loginForLastLoggedInProvider(Activity activity, GamebaseDataCallback<AuthToken> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    void logout(Activity activity, Map<String, Object> credentialMap, GamebaseCallback callback) {
        callback.onCallback(NotJoined.error(PART));
    }

    void withdraw(Activity activity, GamebaseCallback callback) {
        callback.onCallback(NotJoined.error(PART));
    }

    void requestTemporaryWithdrawal(GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    void cancelTemporaryWithdrawal(GamebaseCallback callback) {
        callback.onCallback(NotJoined.error(PART));
    }

    void addMapping(Activity activity, String providerName, Map<String, Object> credentialMap, GamebaseDataCallback<AuthToken> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    void addMapping(Activity activity, AuthProviderCredential credential, GamebaseDataCallback<AuthToken> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    void addMappingForcibly(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    void addMappingForcibly(Activity activity, String srcProviderName, String dstProviderName, Map<String, Object> credentialMap, GamebaseDataCallback<AuthToken> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    void addMappingForcibly(Activity activity, AuthProviderCredential credential, String srcProviderName, GamebaseDataCallback<AuthToken> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    void removeMapping(Activity activity, String providerName, GamebaseCallback callback) {
        if (callback != null) {
            callback.onCallback(NotJoined.error(PART));
        }
    }

    void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    void renewTransferAccount(TransferAccountRenewConfiguration configuration, GamebaseDataCallback<TransferAccountInfo> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    void transferAccountWithIdPLogin(String accountId, String accountPassword, GamebaseDataCallback<AuthToken> callback) {
        callback.onCallback(null, NotJoined.error(PART));
    }

    List<String> getAuthMappingList() {
        return null;
    }

    String getAccessToken() {
        return null;
    }

    String getUserId() {
        return null;
    }

    String getLastLoggedInProvider() {
        return null;
    }

    Map<String, Object> getLastLoginInfo() {
        return null;
    }

    BanInfo getBanInfo() {
        return null;
    }

    AuthProviderProfile getAuthProviderProfile(String providerName) {
        return null;
    }

    String getAuthProviderAccessToken(String providerName) {
        return null;
    }

    String getAuthProviderUserId(String providerName) {
        return null;
    }
}
