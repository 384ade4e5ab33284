/*
 * Gives games one static entry point to the SDK and passes every call on without adding any logic
 * of its own. Lifecycle calls (initialize, activeApp, onActivityResult, isInitialized) go to the
 * GamebaseCore singleton returned by getInstance. Feature calls go to GamebaseCore's per-area
 * groups: AuthApi, UserDataApi, IapApi, TermsApi, LanguageApi, FlagApi, PushApi, LoggerApi,
 * ContactApi, WebViewApi and ImageNoticeApi. A few go elsewhere: the SDK version to
 * GamebaseSystemInfo, the debug flag to CynoVioSdk, the success check to GamebaseExceptionKt and
 * event handlers to GamebaseEventHandlerManager. The class holds no state, so any shared state or
 * required call order belongs to those targets. Getters return their value at once, while the
 * other calls report back through a callback.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.LogLevel;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.common.GamebaseExceptionKt;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.List;
import java.util.Map;

/**
 * What a game calls: each member hands its call on to GamebaseCore's API of the same name.
 */
public final class Gamebase {
    /**
     * Private and empty, so the class is never instantiated and every member is reached
     * statically.
     */
    private Gamebase() {
    }

    /**
     * Arguments reach the core instance unchanged, and the launch result comes back through
     * callback as a LaunchingInfo instead of as a return value.
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration, GamebaseDataCallback<LaunchingInfo> callback) {
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    /**
     * GamebaseInitProvider calls this at app start; a game without the provider calls it itself.
     */
    public static void activeApp(Context context) {
        GamebaseCore.getInstance().activeApp(context);
    }

    /**
     * Takes the same three values as Activity.onActivityResult, so an activity can pass its own
     * result straight through to the core instance.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static boolean isInitialized() {
        // Answers from the core instance, because this class keeps no initialization flag of its
        // own.
        return GamebaseCore.getInstance().isInitialized();
    }

    public static String getSDKVersion() {
        // Read from GamebaseSystemInfo's singleton rather than from GamebaseCore.
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    public static boolean isSuccess(GamebaseException exception) {
        // The test is done by GamebaseExceptionKt, and a callback's exception argument can be
        // passed in unchanged.
        return GamebaseExceptionKt.isSuccess(exception);
    }

    public static void setDebugMode(boolean debugMode) {
        // The debug flag is held by the CynoVioSdk library rather than by GamebaseCore, and
        // isDebugMode below reads it from that same library.
        CynoVioSdk.setDebugMode(debugMode);
    }

    public static boolean isDebugMode() {
        return CynoVioSdk.isDebugMode();
    }

    public static String getUserID() {
        // Gives the same result as getUserId further down, because both call
        // GamebaseCore.AuthApi.getUserId.
        return GamebaseCore.AuthApi.getUserId();
    }

    public static void traceLevelUp(LevelUpData levelUpData) {
        // Level-up and game-user data go through GamebaseCore.UserDataApi and take no callback, so
        // the caller gets no result back.
        GamebaseCore.UserDataApi.traceLevelUp(levelUpData);
    }

    public static void setGameUserData(GameUserData gameUserData) {
        GamebaseCore.UserDataApi.setGameUserData(gameUserData);
    }

    public static void addMappingForcibly(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        // This is one of three forced-mapping calls. This one takes a ForcingMappingTicket, and
        // the two further down take provider names and a credential map instead.
        GamebaseCore.AuthApi.addMappingForcibly(activity, ticket, callback);
    }

    public static void removeMapping(Activity activity, String providerName, GamebaseCallback callback) {
        // Removing a mapping yields no data, so only a GamebaseCallback reports the outcome.
        GamebaseCore.AuthApi.removeMapping(activity, providerName, callback);
    }

    public static BanInfo getBanInfo() {
        // Returned at once rather than through a callback, like the other getters in this class.
        return GamebaseCore.AuthApi.getBanInfo();
    }

    public static void transferAccountWithIdPLogin(String srcProviderName, String dstProviderName, GamebaseDataCallback<AuthToken> callback) {
        // Unlike login, this takes no Activity; only the source and destination provider names and
        // the callback are passed on.
        GamebaseCore.AuthApi.transferAccountWithIdPLogin(srcProviderName, dstProviderName, callback);
    }

    public static void logout(Activity activity, GamebaseCallback callback) {
        GamebaseCore.AuthApi.logout(activity, callback);
    }

    public static void addMappingForciblyByProvider(Activity activity, String srcProviderName, String dstProviderName, Map<String, Object> credentialMap, GamebaseDataCallback<AuthToken> callback) {
        // Arguments go in the order source name, destination name, then credential map.
        // addMappingForciblyWithProvider takes the map first and has no destination name, so the
        // two are easy to mix up at call sites.
        GamebaseCore.AuthApi.addMappingForciblyByProvider(activity, srcProviderName, dstProviderName, credentialMap, callback);
    }

    public static void addMapping(Activity activity, String providerName, Map<String, Object> credentialMap, GamebaseDataCallback<AuthToken> callback) {
        // Names the provider explicitly, whereas addMappingByMap below passes only the credential
        // map.
        GamebaseCore.AuthApi.addMapping(activity, providerName, credentialMap, callback);
    }

    public static void cancelTemporaryWithdrawal(GamebaseCallback callback) {
        // Cancelling yields no data, while requestTemporaryWithdrawal returns a
        // TemporaryWithdrawalInfo.
        GamebaseCore.AuthApi.cancelTemporaryWithdrawal(callback);
    }

    public static void logoutWithMap(Activity activity, Map<String, Object> credentialMap, GamebaseCallback callback) {
        // Same as logout but also carries a credential map through to AuthApi.
        GamebaseCore.AuthApi.logoutWithMap(activity, credentialMap, callback);
    }

    public static void addMappingByMap(Activity activity, Map<String, Object> credentialMap, GamebaseDataCallback<AuthToken> callback) {
        // No provider name is passed here, so anything AuthApi needs must come from the credential
        // map.
        GamebaseCore.AuthApi.addMappingByMap(activity, credentialMap, callback);
    }

    public static void addMappingForciblyWithProvider(Activity activity, Map<String, Object> credentialMap, String srcProviderName, GamebaseDataCallback<AuthToken> callback) {
        // Passes credentialMap before srcProviderName, the reverse of
        // addMappingForciblyByProvider's order.
        GamebaseCore.AuthApi.addMappingForciblyWithProvider(activity, credentialMap, srcProviderName, callback);
    }

    public static void withdraw(Activity activity, GamebaseCallback callback) {
        GamebaseCore.AuthApi.withdraw(activity, callback);
    }

    public static void requestTemporaryWithdrawal(GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        GamebaseCore.AuthApi.requestTemporaryWithdrawal(callback);
    }

    public static void loginWithMappingTicket(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        // Takes the same ForcingMappingTicket type as addMappingForcibly, so one ticket object can
        // feed either call.
        GamebaseCore.AuthApi.loginWithMappingTicket(activity, ticket, callback);
    }

    public static void login(Activity activity, String providerName, Map<String, Object> configuration, GamebaseDataCallback<AuthToken> callback) {
        // Provider name plus an optional settings map, whereas loginWithMap takes the map alone.
        GamebaseCore.AuthApi.login(activity, providerName, configuration, callback);
    }

    public static void loginWithMap(Activity activity, Map<String, Object> configuration, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.loginWithMap(activity, configuration, callback);
    }

    public static String getLastLoggedInProvider() {
        // Returns synchronously, while loginForLastLoggedInProvider below logs in without being
        // given a provider name.
        return GamebaseCore.AuthApi.getLastLoggedInProvider();
    }

    public static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        // Issue, query and renew of a transfer account all deliver a TransferAccountInfo, and only
        // renew takes a configuration.
        GamebaseCore.AuthApi.issueTransferAccount(callback);
    }

    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.queryTransferAccount(callback);
    }

    public static void renewTransferAccount(TransferAccountRenewConfiguration configuration, GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.renewTransferAccount(configuration, callback);
    }

    public static AuthProviderProfile getAuthProviderProfile(String providerName) {
        return GamebaseCore.AuthApi.getAuthProviderProfile(providerName);
    }

    public static List<String> getAuthMappingList() {
        return GamebaseCore.AuthApi.getAuthMappingList();
    }

    public static String getAccessToken() {
        // Gamebase's own token, as opposed to getAuthProviderAccessToken, which asks for one
        // provider's token by name.
        return GamebaseCore.AuthApi.getAccessToken();
    }

    public static String getUserId() {
        return GamebaseCore.AuthApi.getUserId();
    }

    public static String getAuthProviderAccessToken(String providerName) {
        return GamebaseCore.AuthApi.getAuthProviderAccessToken(providerName);
    }

    public static String getAuthProviderUserId(String providerName) {
        return GamebaseCore.AuthApi.getAuthProviderUserId(providerName);
    }

    public static void loginForLastLoggedInProvider(Activity activity, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.loginForLastLoggedInProvider(activity, callback);
    }

    public static void requestReceipt(Activity activity, long receiptId, GamebaseDataCallback<PurchasableReceipt> callback) {
        // There are three single-receipt requests: by numeric receipt id, by product id, and by
        // product id plus payload.
        GamebaseCore.IapApi.requestReceipt(activity, receiptId, callback);
    }

    public static void requestReceiptByProductId(Activity activity, String productId, GamebaseDataCallback<PurchasableReceipt> callback) {
        GamebaseCore.IapApi.requestReceiptByProductId(activity, productId, callback);
    }

    public static void requestReceiptByProductIdAndPayload(Activity activity, String productId, String payload, GamebaseDataCallback<PurchasableReceipt> callback) {
        GamebaseCore.IapApi.requestReceiptByProductIdAndPayload(activity, productId, payload, callback);
    }

    public static void requestAllReceipts(Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        // The list requests deliver whole lists through one callback rather than one item at a
        // time.
        GamebaseCore.IapApi.requestAllReceipts(activity, callback);
    }

    public static void requestPurchasableItems(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
        GamebaseCore.IapApi.requestPurchasableItems(activity, callback);
    }

    public static void requestUnconsumedReceipts(Activity activity, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        GamebaseCore.IapApi.requestUnconsumedReceipts(activity, callback);
    }

    public static void requestSubscribableItems(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
        GamebaseCore.IapApi.requestSubscribableItems(activity, callback);
    }

    public static void retryTransaction(Activity activity, GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        // Reports its outcome as a PurchasableRetryTransactionResult.
        GamebaseCore.IapApi.retryTransaction(activity, callback);
    }

    public static void queryTerms(Activity activity, GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        // queryTerms reads the terms state, updateTerms writes it, showTerms displays it, and
        // isAgreedToTerms answers synchronously.
        GamebaseCore.TermsApi.queryTerms(activity, callback);
    }

    public static void updateTerms(Activity activity, GamebaseUpdateTermsConfiguration configuration, GamebaseCallback callback) {
        GamebaseCore.TermsApi.updateTerms(activity, configuration, callback);
    }

    public static void showTerms(Activity activity, GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
        GamebaseCore.TermsApi.showTerms(activity, configuration, callback);
    }

    public static boolean isAgreedToTerms() {
        return GamebaseCore.TermsApi.isAgreedToTerms();
    }

    /**
     * getDisplayLanguageCode and setDisplayLanguageCode form a read/write pair through
     * GamebaseCore.LanguageApi.
     */
    public static String getDisplayLanguageCode() {
        return GamebaseCore.LanguageApi.getDisplayLanguageCode();
    }

    public static void setDisplayLanguageCode(String languageCode) {
        GamebaseCore.LanguageApi.setDisplayLanguageCode(languageCode);
    }

    /**
     * getFlag and setFlag form a read/write pair through GamebaseCore.FlagApi.
     */
    public static boolean getFlag() {
        return GamebaseCore.FlagApi.getFlag();
    }

    public static void setFlag(boolean flag) {
        GamebaseCore.FlagApi.setFlag(flag);
    }

    public static void getPushToken(Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
        GamebaseCore.PushApi.getPushToken(activity, callback);
    }

    public static void getPushConfiguration(Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
        GamebaseCore.PushApi.getPushConfiguration(activity, callback);
    }

    /**
     * Like registerPush below, but it also passes GamebaseNotificationOptions.
     */
    public static void registerPushWithOptions(Activity activity, PushConfiguration pushConfiguration, GamebaseNotificationOptions options, GamebaseCallback callback) {
        GamebaseCore.PushApi.registerPushWithOptions(activity, pushConfiguration, options, callback);
    }

    public static void registerPush(Activity activity, PushConfiguration config, GamebaseCallback callback) {
        GamebaseCore.PushApi.registerPush(activity, config, callback);
    }

    /**
     * Needs only a Context, not an Activity, as does getNotificationOptions below.
     */
    public static void queryPushEnabled(Context context, GamebaseDataCallback<Boolean> callback) {
        GamebaseCore.PushApi.queryPushEnabled(context, callback);
    }

    public static GamebaseNotificationOptions getNotificationOptions(Context context) {
        return GamebaseCore.PushApi.getNotificationOptions(context);
    }

    public static void addEventHandler(GamebaseEventHandler handler) {
        // Handlers are kept by GamebaseEventHandlerManager rather than GamebaseCore. To stop
        // receiving events, removeEventHandler must be given the same handler object.
        GamebaseEventHandlerManager.addEventHandler(handler);
    }

    public static void removeEventHandler(GamebaseEventHandler handler) {
        GamebaseEventHandlerManager.removeEventHandler(handler);
    }

    /**
     * Logger setup takes a Context and a LoggerConfiguration, and the logging calls below do not
     * repeat them.
     */
    public static void initializeLogger(Context context, LoggerConfiguration loggerConfiguration) {
        GamebaseCore.LoggerApi.initializeLogger(context, loggerConfiguration);
    }

    public static void setLoggerProperty(String key, Object value) {
        GamebaseCore.LoggerApi.setLoggerProperty(key, value);
    }

    public static void log(LogLevel logLevel, String message) {
        GamebaseCore.LoggerApi.log(logLevel, message);
    }

    /**
     * args arrives as an Object array and is passed on as that array. Called with no trailing
     * arguments, it is an empty array.
     */
    public static void logWithArgs(LogLevel logLevel, String message, Object ... args) {
        GamebaseCore.LoggerApi.logWithArgs(logLevel, message, args);
    }

    /**
     * Takes string key/value parameters instead of format arguments.
     */
    public static void logWithParams(LogLevel logLevel, String message, Map<String, String> params) {
        GamebaseCore.LoggerApi.logWithParams(logLevel, message, params);
    }

    public static void setLoggerListener(LoggerListener listener) {
        GamebaseCore.LoggerApi.setLoggerListener(listener);
    }

    /**
     * closeCallback reports the outcome of the contact screen as a GamebaseCallback.
     */
    public static void openContact(Activity activity, ContactConfiguration configuration, GamebaseCallback closeCallback) {
        GamebaseCore.ContactApi.openContact(activity, configuration, closeCallback);
    }

    /**
     * Needs no Activity and delivers the contact URL as a String through callback.
     */
    public static void requestContactUrl(ContactConfiguration configuration, GamebaseDataCallback<String> callback) {
        GamebaseCore.ContactApi.requestContactUrl(configuration, callback);
    }

    public static void openWebView(Activity activity) {
        GamebaseCore.WebViewApi.openWebView(activity);
    }

    public static void openWebViewWithUrl(Activity activity, String url) {
        GamebaseCore.WebViewApi.openWebViewWithUrl(activity, url);
    }

    /**
     * Six arguments pass through in the same order. callback and dataCallback are separate
     * callbacks, and allowedSchemes travels alongside them.
     */
    public static void openWebViewWithOptions(Activity activity, String url, GamebaseWebViewConfiguration configuration, GamebaseCallback callback, List<String> allowedSchemes, GamebaseDataCallback<String> dataCallback) {
        GamebaseCore.WebViewApi.openWebViewWithOptions(activity, url, configuration, callback, allowedSchemes, dataCallback);
    }

    /**
     * Works on a WebView the caller already has rather than on an Activity.
     */
    public static void loadWebViewUrl(WebView webView, String url) {
        GamebaseCore.WebViewApi.loadWebViewUrl(webView, url);
    }

    public static void showImageNotice(Activity activity, ImageNoticeConfiguration configuration, GamebaseCallback closeCallback, GamebaseDataCallback<String> callback) {
        // Takes a closeCallback plus a String data callback, and closeImageNotice below takes only
        // the activity.
        GamebaseCore.ImageNoticeApi.showImageNotice(activity, configuration, closeCallback, callback);
    }

    public static void closeImageNotice(Activity activity) {
        GamebaseCore.ImageNoticeApi.closeImageNotice(activity);
    }
}
