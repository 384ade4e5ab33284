/*
 * Coordinates start-up and runtime access for the game SDK through one lazily created singleton.
 * activeApp must run first: it stores the application context and prepares preferences. initialize
 * then records the configuration and starts the network layer on a shared executor. It rebuilds
 * the controllers, initializes the language, connects, fetches launching info and finally builds
 * the feature modules, setting the initialized flag only when every step succeeds. The nested
 * static API classes are facades: they cache the caller's activity and reject calls until
 * initialization has finished. Many first check that the launching status code lies in the 2xx
 * range, then forward the result to both the caller's callback and the shared internal report.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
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
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.common.GamebaseExceptionKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.task.Task;
import com.pridalio.android.gamebase.base.coroutine.GamebaseStateHelper;
import com.pridalio.android.gamebase.base.util.StringUtils;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.events.ChangeListener;
import com.pridalio.android.gamebase.build.AnalyticsManager;
import com.pridalio.android.gamebase.build.ImageNoticeManager;
import com.pridalio.android.gamebase.toastiap.validation.ToastIapRequestValidator;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInnerCommonIndicator;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.data.LaunchingTcgbClient;
import com.pridalio.android.gamebase.loggersupport.LoggerHelper;
import com.pridalio.android.gamebase.pushsupport.PushHelper;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.termscheck.TermsNullChecker;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.Unit;

/**
 * Singleton whose fields are filled in stages: the constructor sets the language, web view and
 * state wiring; activeApp sets the context; initControllers sets the controllers; and
 * initializeModules, run after launching info arrives, sets report, auth wiring, iap and push.
 */
public final class GamebaseCore {
    /**
     * Application context stored by activeApp; while it stays null, initialize stops at once with
     * error 32 instead of starting the network layer.
     */
    private Context appContext;
    private AuthManager authManager;
    private AnalyticsManager analyticsManager;
    private SessionManager sessionManager;
    private GamebaseTerms terms;
    private LaunchingController launchingController;
    private NetworkManager networkManager;
    private ImageNoticeManager imageNotice;
    private WebViewManager webViewManager;
    private GamebaseContact contact;

    /**
     * Held weakly so the SDK does not keep a finished Activity alive; getActivity returns null
     * once the Activity is collected.
     */
    private WeakReference<Activity> activityRef = null;

    private GamebaseToastPush push;
    /**
     * Becomes true only in finishInitialize after launching info and every module succeed, and is
     * cleared when initialize is called again, so the API facades reject calls during a
     * re-initialization.
     */
    private boolean initialized = false;

    /**
     * Copy-on-write, so notifyListeners can iterate while another thread adds a listener;
     * releaseModules empties it on every initialize, so only listeners added after that reset
     * receive the report and the initialize result.
     */
    private CopyOnWriteArraySet<ChangeListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Shared with the launching controller in startLaunching; FlagApi reads and writes its flag
     * directly, with no initialization check.
     */
    private final StateHolder stateHolder = new StateHolder();
    private final ObserverSet observer = new ObserverSet();
    private final PreferenceStore preferences = PreferenceStore.getInstance();
    /**
     * Created on first use by getScheduledExecutor and reused across re-initializations;
     * releaseModules does not touch it.
     */
    private ScheduledExecutorService scheduledExecutor;
    /**
     * Built in the constructor, so it exists before initialize; its initialize call is what
     * finally triggers startLaunching.
     */
    private final GamebaseLanguage language;
    /**
     * Null until initializeModules runs, which is why every reporting path checks it before use;
     * reportLaunchingResult builds a throwaway report while it is still null.
     */
    private GamebaseInternalReport report;
    private GamebaseToastIap iap;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core pool size for the shared executor: one more than the processor count, for example 9
     * threads on an 8-core device.
     */
    private static final int threadPoolSize = cpuCount + 1;

    /**
     * Initialization-on-demand holder: the JVM builds the instance once, thread-safely, the first
     * time getInstance loads this class.
     */
    private static class InstanceHolder {
        private static final GamebaseCore instance = new GamebaseCore();
    }

    public static GamebaseCore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only the language, web view manager and observer link are created here; they survive
     * releaseModules, so WebViewApi and LanguageApi have objects to call even before initialize.
     */
    private GamebaseCore() {
        stateHolder.setObserver(observer);
        language = new GamebaseLanguage();
        webViewManager = new WebViewManager();
    }

    /**
     * Fetches the controller singletons and builds analytics and contact around the network
     * manager. Terms state is restored from encrypted preferences, using -1 and null when nothing
     * has been stored yet. PreferencesUtil must already be initialized by activeApp, and the
     * network manager must already be initialized, because both are read here.
     */
    private void initControllers() {
        launchingController = LaunchingController.getInstance();
        networkManager = NetworkManager.getInstance();
        authManager = AuthManager.getInstance();
        analyticsManager = new AnalyticsManager(networkManager);
        sessionManager = SessionManager.getInstance();
        // prepare runs here, and initialize with the network manager, executor and preferences
        // runs later in initializeModules, once launching info is available.
        sessionManager.prepare();
        contact = new GamebaseContact(networkManager);
        int termsSequence = PreferencesUtil.getEncryptedInt("terms_sequence", -1);
        String termsVersion = PreferencesUtil.getEncryptedString("terms_version", null);
        String termsUpdatePayload = PreferencesUtil.getEncryptedString("terms_update_payload", null);
        terms = new GamebaseTerms(networkManager, termsSequence, termsVersion, termsUpdatePayload);
    }

    private void clearListeners() {
        listeners.clear();
    }

    /**
     * Forwards an activity result to every component that exists; the null checks matter before
     * the first initialize, when only webViewManager has been created.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authManager != null) {
            authManager.onActivityResult(requestCode, resultCode, data);
        }
        if (launchingController != null) {
            launchingController.onActivityResult(requestCode, resultCode, data);
        }
        if (webViewManager != null) {
            webViewManager.onActivityResult(requestCode, resultCode, data);
        }
        if (contact != null) {
            contact.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs the whole start-up: validate and cache the activity, check activeApp, store the
     * configuration, start networking, rebuild controllers, then after language setup connect,
     * fetch launching info and build modules. Every outcome reaches the caller once, through
     * internalCallback.
     */
    public void initialize(final Activity activity,
                           final GamebaseConfiguration configuration,
                           final GamebaseDataCallback<LaunchingInfo> callback) {
        // Validates before caching, so a null activity throws here rather than leaving the
        // previous activity cached.
        Validate.checkNotNull(activity, "activity");
        cacheActivity(activity);
        GamebaseStateHelper.reset();

        // Wraps the caller's callback so that every outcome, including the early activeApp failure
        // below, also goes through notifyCallback and gets reported.
        final GamebaseDataCallback<LaunchingInfo> internalCallback = (info, error) -> notifyCallback(callback, activity, configuration, info, error);

        // A null context means activeApp never ran. The error is sent and initialize returns
        // before the configuration is touched, so no network or module state changes.
        if (appContext == null) {
            final String message = "GamebaseInitProvider has not executed. "
                    + "You must call 'activeApp()' manually before calling initialize().";
            Logger.e("GamebaseCore", message);
            internalCallback.onCallback(null,
                GamebaseError.newErrorWithAppendMessage(
                    GamebaseCore.class.getSimpleName(),
                    32,
                    message,
                    new IllegalStateException(message)));
            return;
        }

        // This is written after the activeApp check, which sets up PreferencesUtil, and before any
        // network call, so the last requested zone type is stored even when this initialize fails.
        PreferencesUtil.putEncryptedString("init_last_user_zone_type", configuration.getZoneType());

        // On a repeated initialize the flag is dropped rather than the call refused, so the
        // facades reject calls until the new run completes in finishInitialize.
        if (isInitialized()) {
            Logger.w("GamebaseCore", "It has already been initialized.");
            initialized = false;
        }

        Logger.d("GamebaseCore", "Gamebase SDK Version: " + Gamebase.getSDKVersion());
        Logger.d("GamebaseCore", "NHN Cloud SDK Version: " + CynoVioSdk.getSdkVersion());

        // These values are written before serverUrl is chosen, since the fallback below reads the
        // server URL from the same system info object.
        GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
        GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
        GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());
        GamebaseSystemInfo.getInstance().setGameEngine(configuration.getGameEngine());
        GamebaseSystemInfo.getInstance().setServerApiVersion(configuration.getServerApiVersion());
        GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
        GamebaseSystemInfo.getInstance().setConfiguration(configuration);

        ActivityTracker.getInstance().setConfig(ConfigManager.getInstance().getConfig());

        // An explicit URL in the configuration wins; null or "" falls back to the system info URL.
        final String serverUrl = StringUtils.isNullOrEmpty(configuration.getServerUrl())
                ? GamebaseSystemInfo.getInstance().getServerUrl() : configuration.getServerUrl();
        // The network manager is initialized before releaseModules and initControllers, so the
        // instance handed to analytics, contact and terms is already configured with the URL and
        // the shared executor.
        NetworkManager.getInstance().initialize(serverUrl, getScheduledExecutor());
        // Tears down the previous run's modules before initControllers builds new ones; on the
        // first call most fields are null, and only the listener, system-info and config clearing
        // have an effect.
        releaseModules();
        initControllers();

        // Launching is deferred until the language has finished initializing; runRunnable adapts
        // the Runnable to the Kotlin callback that language.initialize expects.
        final Runnable startLaunchingRunnable = () -> startLaunching(configuration, internalCallback, activity);
        language.initialize(activity.getApplicationContext(), () -> runRunnable(startLaunchingRunnable));
    }

    /**
     * Registers the application context once. Later calls only log and return, but they still
     * validate the context first, so passing null throws even after a successful call.
     */
    void activeApp(Context context) {
        Logger.d("GamebaseCore", "Gamebase.activeApp()");
        Validate.checkNotNull(context, "newContext");
        Context applicationContext = context.getApplicationContext();
        Validate.checkNotNull(applicationContext, "applicationContext");
        if (appContext != null) {
            Logger.v("GamebaseCore", "activeApp() is already called before.");
            return;
        }
        Validate.setContext(applicationContext, false);
        GamebaseSystemInfo.getInstance().initialize(applicationContext, language);
        PreferencesUtil.initialize(applicationContext);
        // Casts the application context to Application so the tracker can register for lifecycle
        // callbacks.
        ActivityTracker.getInstance().registerApplication((Application) applicationContext);
        AppContextHolder.getInstance().initialize(applicationContext);
        // Assigned last, so if any step above throws, appContext stays null and a later call runs
        // every step again.
        appContext = applicationContext;
    }

    /**
     * Runtime-retained markers attached to API methods, each carrying a default message; the
     * checks themselves are written inline in each method.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    private @interface NeedActivityCache {
        String needActivityCacheErrorMessage() default "You need to cache activity if it is not null.";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    private @interface NotInitialized {
        String notInitializedErrorMessage() default "Gamebase is not initialized. Please initialize Gamebase first.";
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
    private @interface NotLoggedIn {
        String notLoggedInErrorMessage()
                default "You did not logged in Gamebase. Please login to Gamebase first.";
    }

    /**
     * Ignores null, so a null argument leaves the previously cached activity in place instead of
     * clearing it.
     */
    private void cacheActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Builds the feature modules after launching info succeeds, in order: report, auth, analytics,
     * session, image notice, iap, push, then cross-wiring. Returns the first failure, leaving
     * later modules unbuilt; returns null when all succeed.
     */
    private GamebaseException initializeModules(Activity activity,
                                                GamebaseConfiguration configuration) {
        Logger.d("GamebaseCore", "initializeModules()");

        // The stability lookup is null-safe, but the app type code is read straight from launching
        // info; this runs only from finishInitialize after launching returned no error.
        report = new GamebaseInternalReport(getContext(),
                getStability(launchingController),
                configuration.getZoneType(),
                launchingController.getLaunchingInfo().getAppTypeCode()
        );
        // The ban popup is shown only when both flags are true; for example, enablePopup true with
        // enableBanPopup false passes false.
        GamebaseException error = authManager.initialize(appContext,
                launchingController.getInitSetting(),
                configuration.getUIPopupConfiguration().enablePopup
                        && configuration.getUIPopupConfiguration().enableBanPopup);
        // On failure the method stops here, so iap and push are not created in this run and the
        // report is not wired into the other modules.
        if (GamebaseExceptionKt.isFailure(error)) {
            return error;
        }

        analyticsManager.initialize(configuration);

        sessionManager.initialize(networkManager, getScheduledExecutor(), preferences);

        // The image notice manager is created only on this path; ImageNoticeApi answers with a
        // "null" error until it exists.
        if (networkManager != null) {
            imageNotice = new ImageNoticeManager(networkManager);
        }

        // The IAP settings combine the launching info's id map and the "iap" service URL with the
        // store code and zone from the configuration.
        Map<String, String> idpCodeToIapId = launchingController.getLaunchingInfo().getIapIdMap();
        String iapUrl = launchingController.getServiceUrl("iap");
        GamebaseToastIapConfiguration iapConfiguration =
            new GamebaseToastIapConfiguration(activity,
                                              iapUrl,
                                              idpCodeToIapId,
                                              configuration.getStoreCode(),
                                              configuration.getZoneType(),
                                              launchingController.getInitSetting());
        iap = new GamebaseToastIap(activity, networkManager, iapConfiguration);
        error = iap.initialize();
        if (GamebaseExceptionKt.isFailure(error)) {
            return error;
        }

        // The push app key is read from the launching info's "push" service values and cast to
        // String.
        String pushUrl = launchingController.getServiceUrl("push");
        GamebaseToastPushInitSettings settings =
                new GamebaseToastPushInitSettings(pushUrl,
                                                  (String) launchingController.getLaunchingInfo().getServiceValue("push", "appKey"),
                                                  configuration.getPushType(),
                                                  configuration.getZoneType());
        // The push module gets the push type upper-cased, while the settings object above receives
        // it as configured.
        push = new GamebaseToastPush(activity,
                configuration.getPushType().toUpperCase(),
                settings);
        error = push.initialize();
        if (GamebaseExceptionKt.isFailure(error)) {
            return error;
        }

        // Auth is wired to its collaborators only after iap and push succeed; the login listener
        // then pushes the user id and policy list on each login.
        authManager.setLaunchingController(launchingController);
        authManager.setAnalyticsManager(analyticsManager);
        authManager.setSessionManager(sessionManager);
        authManager.setTerms(terms);
        authManager.setOnLoginListener((token, adId, idfa) ->
                syncCynoVioPolicies(token, adId, idfa));
        // iap is registered for system info changes together with the report below; releaseModules
        // removes all such listeners on the next initialize.
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(iap);
        iap.setAnalyticsManager(analyticsManager);


        // Listeners receive the new report before it is handed to the modules, and only listeners
        // registered since releaseModules ran are notified.
        notifyListeners(report);
        GamebaseSystemInfo.getInstance().addOnSystemInfoListener(report);
        ConfigManager.getInstance().setInternalReport(report);
        authManager.setInternalReport(report);
        sessionManager.setInternalReport(report);
        iap.setInternalReport(report);
        push.setInternalReport(report);

        analyticsManager.setInternalReport(report);
        terms.setInternalReport(report);
        launchingController.setInternalReport(report);
        return null;
    }

    /**
     * Null-safe lookup returning null when the controller, its launching info or the client
     * section is missing.
     */
    private LaunchingStability getStability(LaunchingController controller) {
        LaunchingTcgbClient tcgbClient = getTcgbClient(controller);
        if (tcgbClient == null) return null;
        return tcgbClient.getStability();
    }

    private LaunchingTcgbClient getTcgbClient(LaunchingController controller) {
        if (controller == null) return null;
        LaunchingInfo launchingInfo = controller.getLaunchingInfo();
        if (launchingInfo == null) return null;
        return launchingInfo.getTcgbClient();

    }

    /**
     * Applies the configured display language and wires the launching controller to shared state
     * and the new controllers, then opens the connection. It depends on initControllers having
     * run, since every field used here is set there.
     */
    private void startLaunching(GamebaseConfiguration configuration,
                                final GamebaseDataCallback<LaunchingInfo> callback,
                                final Activity activity) {
        language.setDisplayLanguageCode(configuration.getDisplayLanguageCode());

        // The launching status popup is enabled only when both the general popup flag and its own
        // flag are true.
        launchingController.setEnableLaunchingStatusPopup(configuration.getUIPopupConfiguration().enablePopup
                && configuration.getUIPopupConfiguration().enableLaunchingStatusPopup);
        launchingController.setStateHolder(stateHolder);
        launchingController.setObserver(observer);
        launchingController.setLanguage(language);
        launchingController.setAuthManager(authManager);
        launchingController.setContact(contact);
        launchingController.setTerms(terms);

        networkManager.connect((task, error) ->
                onConnectResult(callback, activity, configuration, task, error));
    }

    /**
     * A connection error goes straight to the callback, and launching info is never requested;
     * otherwise the launching controller's answer continues in finishInitialize.
     */
    private void onConnectResult(GamebaseDataCallback<LaunchingInfo> callback,
                                 Activity activity,
                                 GamebaseConfiguration configuration,
                                 Task task,
                                 GamebaseException error) {
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }

        launchingController.requestLaunchingInfo(activity,
                (data, launchingError) -> finishInitialize(callback, activity, configuration, data, launchingError));
    }

    /**
     * Bridges a Java Runnable to the Kotlin function type that language.initialize takes, running
     * it synchronously on the callback's thread.
     */
    private static Unit runRunnable(Runnable runnable) {
        runnable.run();
        return null;
    }

    /**
     * Releases each existing module, then clears listeners, system info listeners and config. The
     * fields keep their references until initControllers or initializeModules assigns new objects.
     */
    private void releaseModules() {
        if (launchingController != null) {
            launchingController.release();
        }

        if (authManager != null) {
            authManager.release();
        }

        if (iap != null) {
            iap.release();
        }

        clearListeners();
        GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener();

        ConfigManager.getInstance().clear();

        if (sessionManager != null) {
            sessionManager.release();
        }

        if (push != null) {
            push.release();
        }

        if (analyticsManager != null) {
            analyticsManager.release();
        }

        if (terms != null) {
            terms.release();
        }
    }

    /**
     * The caller is told first and the report sent afterwards. If activeApp never ran, the
     * activity's application context stands in for the missing stored context.
     */
    private void notifyCallback(final GamebaseDataCallback<LaunchingInfo> callback,
                                final Activity activity,
                                final GamebaseConfiguration configuration,
                                final LaunchingInfo info,
                                final GamebaseException error) {
        if (callback != null) {
            callback.onCallback(info, error);
        }

        Context context = getContext();
        if (context == null) {
            context = activity.getApplicationContext();
        }
        reportLaunchingResult(context, configuration, info, error);
    }

    /**
     * Builds one result object from configuration, info and error and publishes it to the current
     * listeners.
     */
    private void reportLaunchingResult(Context context,
                                       GamebaseConfiguration configuration,
                                       LaunchingInfo info,
                                       GamebaseException error) {
        GamebaseCoreDataInitializeResult result = new GamebaseCoreDataInitializeResult(configuration, info, error);
        notifyListeners(result);
        // Without a module report yet, a temporary one sends the initialize result.
        if (report == null) {
            new GamebaseInternalReport(context, null, configuration.getZoneType(), null)
                    .withReport(internalReport -> reportInitializeResult(result, internalReport));
        }
    }

    /**
     * Sends the initialize result through the given report and returns Unit.INSTANCE, as the
     * Kotlin lambda type requires.
     */
    private static Unit reportInitializeResult(GamebaseCoreDataInitializeResult result,
                                               GamebaseInternalReport internalReport) {
        internalReport.reportInitialize(result);
        return Unit.INSTANCE;
    }

    /**
     * Runs on each login through the auth manager's listener. It always sets the user id on the
     * external SDK, but sets the optional policies only when launching info carries a common
     * indicator whose use flag is on.
     */
    private void syncCynoVioPolicies(AuthToken authToken,
                                      String adId,
                                      String idfa) {
        CynoVioSdk.setUserId(authToken.getUserId());
        List<String> policies = new ArrayList<>();

        LaunchingInnerCommonIndicator commonIndicator = getCommonIndicator(launchingController);
        if (commonIndicator != null) {
            policies.addAll(commonIndicator.getOptionalPolicies());
            if (commonIndicator.isUseFlag()) {
                CynoVioSdk.setOptionalPolicies(policies);
            }
        }
    }

    private LaunchingInnerCommonIndicator getCommonIndicator(LaunchingController controller) {
        LaunchingTcgbClient tcgbClient = getTcgbClient(controller);
        if (tcgbClient == null) return null;
        return tcgbClient.getInnerCommonIndicator();
    }

    /**
     * A launching error is passed through with whatever info arrived, while a module failure
     * returns null info. initialized is set before the success callback so the caller can use the
     * API facades from inside it.
     */
    private void finishInitialize(GamebaseDataCallback<LaunchingInfo> callback,
                                  Activity activity,
                                  GamebaseConfiguration configuration,
                                  LaunchingInfo info,
                                  GamebaseException error) {
        if (error != null) {
            callback.onCallback(info, error);
            return;
        }

        GamebaseException initializeError = initializeModules(activity, configuration);
        if (GamebaseExceptionKt.isFailure(initializeError)) {
            callback.onCallback(null, initializeError);
            return;
        }

        initialized = true;
        callback.onCallback(info, null);
    }

    public Context getContext() {
        return this.appContext;
    }

    private void addListener(final ChangeListener listener) {
        listeners.add(listener);
    }

    private <T> void notifyListeners(final T value) {
        for (ChangeListener listener : listeners) {
            listener.onChanged(value);
        }
    }

    public AnalyticsManager getStatsManager() {
        return analyticsManager;
    }

    public GamebaseContact getContact() {
        return contact;
    }

    public GamebaseInternalReport getInternalReport() {
        return report;
    }

    /**
     * Null when no activity was ever cached or the cached one has been garbage-collected.
     */
    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Lazily creates the scheduled executor shared by the modules.
     *
     * @return {@link ScheduledExecutorService} the instance of the executor.
     */
    ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null) {
            Logger.v("GamebaseCore", "new ScheduledThreadPoolExecutor(size:" + threadPoolSize + ")");
            scheduledExecutor = new ScheduledThreadPoolExecutor(threadPoolSize);
        }
        return scheduledExecutor;
    }


    public GamebaseToastIap getToastIap() {
      return iap;
    }

    /**
     * Accepts exactly 200 to 299: 200 and 299 pass, while 199 and 300 fail.
     */
    public static boolean isSuccessCode(int code) {
        return (code >= 200 && code < 300);
    }

    boolean isInitialized() {
        return initialized;
    }

    /**
     * Calls made before initialization are logged and dropped, with no callback or report.
     */
    public static class UserDataApi {
        @NotInitialized
        static void traceLevelUp(final LevelUpData levelUpData) {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            getInstance().analyticsManager.traceLevelUp(levelUpData);
        }

        @NotInitialized
        static void setGameUserData(final GameUserData gameUserData) {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }

            getInstance().analyticsManager.setGameUserData(gameUserData);
        }
    }

    /**
     * Auth facade. Most methods cache the activity and reject calls before initialization with
     * error 1, reporting where a report exists. Mapping and login calls fetch a fresh launching
     * status and pass it to an on...Status handler, which turns a non-2xx code into error 3701
     * before calling the auth manager; notify... helpers then send the result to the callback and
     * the report.
     */
    public static final class AuthApi {
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void addMappingForcibly(final Activity activity,
                                       final ForcingMappingTicket ticket,
                                       final GamebaseDataCallback<AuthToken> callback) {

            // The activity is cached before the initialization check, so it is stored even when
            // the call is rejected.
            getInstance().cacheActivity(activity);
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMappingForcibly(ticket, error);
                }
                return;
            }

            // A fresh launching status is requested on every call rather than reusing the cached
            // one.
            getInstance().launchingController.requestLaunchingStatus((launchingStatus, error) -> onAddMappingForciblyStatus(callback, ticket, activity, launchingStatus, error));
        }

        /**
         * Unlike the other mapping calls, neither the rejection paths nor the auth manager's
         * result are sent to the internal report; the caller's callback goes to the auth manager
         * directly.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void removeMapping(
            Activity activity,
            String providerName,
            GamebaseCallback callback) {

            getInstance().cacheActivity(activity);
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(error);
                }
                return;
            }

            getInstance().launchingController.requestLaunchingStatus((launchingStatus, error) -> onRemoveMappingStatus(callback, activity, providerName, launchingStatus, error));
        }

        /**
         * Returns null before initialization, which looks the same as having no ban information.
         */
        @NotInitialized
        static BanInfo getBanInfo() {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return getInstance().authManager.getBanInfo();
        }

        /**
         * Goes to the auth manager without a launching status check; the report records the source
         * provider name only.
         */
        @NotInitialized
        static void transferAccountWithIdPLogin(final String srcProviderName,
                                                final String dstProviderName,
                                                final GamebaseDataCallback<AuthToken> callback) {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportTransferAccountWithIdPLogin(srcProviderName, null, error);
                }
                return;
            }

            getInstance().authManager.transferAccountWithIdPLogin(srcProviderName, dstProviderName, ((authToken, error) -> notifyTransferAccountWithIdPLogin(callback, srcProviderName, authToken, error)));
        }

        /**
         * The report is read once, here, and carried through logoutWithReport and logoutInternal
         * to the final notification.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        public static void logout(final Activity activity, final GamebaseCallback callback) {
            logoutWithReport(activity, null, getInstance().report, callback);
        }

        /**
         * The source and destination provider names are passed to the auth manager in the order
         * src, dst, while report calls take dst first.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void addMappingForciblyByProvider(
            Activity activity,
            String srcProviderName,
            String dstProviderName,
            Map<String, Object> credentialMap,
            GamebaseDataCallback<AuthToken> callback) {

            getInstance().cacheActivity(activity);
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMappingForcibly(dstProviderName, srcProviderName, credentialMap, error);
                }
                return;
            }

            getInstance().launchingController.requestLaunchingStatus((launchingStatus, error) -> onAddMappingForciblyByProviderStatus(callback, dstProviderName, srcProviderName, credentialMap, activity, launchingStatus, error));
        }

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void addMapping(final Activity activity,
                               final String providerName,
                               final Map<String, Object> credentialMap,
                               final GamebaseDataCallback<AuthToken> callback) {

            getInstance().cacheActivity(activity);
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMapping(providerName, credentialMap, error);
                }
                return;
            }

            getInstance().launchingController.requestLaunchingStatus((launchingStatus, error) -> onAddMappingStatus(callback, providerName, credentialMap, activity, launchingStatus, error));
        }

        /**
         * Goes to the auth manager without a launching status check, and the report receives only
         * the error.
         */
        @NotInitialized
        @NotLoggedIn
        static void cancelTemporaryWithdrawal(final GamebaseCallback callback) {
            if (getInstance().isInitialized() == false) {
                final GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                Logger.w("GamebaseCore", "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");

                if (callback != null) {
                    callback.onCallback(error);
                }

                if (getInstance().report != null) {
                    getInstance().report.reportCancelTemporaryWithdrawal(error);
                }
                return;
            }

            getInstance().authManager.cancelTemporaryWithdrawal((e -> notifyCancelResult(callback, e)));
        }

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        public static void logoutWithMap(final Activity activity,
                                         final Map<String, Object> credentialMap,
                                         final GamebaseCallback callback) {
            logoutWithReport(activity, credentialMap, getInstance().report, callback);
        }

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void addMappingByMap(final Activity activity,
                                    final Map<String, Object> credentialMap,
                                    final GamebaseDataCallback<AuthToken> callback) {

            getInstance().cacheActivity(activity);
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMapping(credentialMap, error);
                }
                return;
            }

            getInstance().launchingController.requestLaunchingStatus((launchingStatus, error) -> onAddMappingByMapStatus(callback, credentialMap, activity, launchingStatus, error));
        }

        /**
         * A null activity fails with error 3 before anything is cached, and the initialization
         * check follows in logoutInternal.
         */
        static void logoutWithReport(final Activity activity,
                                     final Map<String, Object> credentialMap,
                                     GamebaseInternalReport report,
                                     final GamebaseCallback callback) {
            if (activity == null) {
                final String errorMessage = "activity is null";
                Logger.w("GamebaseCore", errorMessage);
                GamebaseException error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", 3, errorMessage);

                if (callback != null) {
                    callback.onCallback(error);
                }

                if (report != null) {
                    report.reportLogout(error, credentialMap);
                }
                return;
            }
            getInstance().cacheActivity(activity);
            logoutInternal(activity, credentialMap, report, callback);
        }

        /**
         * Same flow as addMappingByMap, with the source provider name sent to the auth manager
         * alongside the credential built from the map.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void addMappingForciblyWithProvider(
            Activity activity,
            Map<String, Object> credentialMap,
            String srcProviderName,
            GamebaseDataCallback<AuthToken> callback) {

            getInstance().cacheActivity(activity);
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMappingForcibly(srcProviderName, credentialMap, error);
                }
                return;
            }

            getInstance().launchingController.requestLaunchingStatus((launchingStatus, error)
                    -> onAddMappingForciblyWithProviderStatus(callback, srcProviderName, credentialMap, activity, launchingStatus, error));
        }

        /**
         * Uses the report captured by the public caller, which is null when logout was called
         * before any module initialization.
         */
        static void logoutInternal(final Activity activity,
                                   final Map<String, Object> credentialMap,
                                   final GamebaseInternalReport report,
                                   final GamebaseCallback callback) {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "logout() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(error);
                }
                if (report != null) {
                    report.reportLogout(error, credentialMap);
                }
                return;
            }

            getInstance().authManager.logout(activity, credentialMap, (e -> notifyLogoutResult(callback, report, credentialMap, e)));
        }

        /**
         * The null-activity check runs before caching and before the initialization check, so a
         * null activity yields error 3 even when the SDK is not initialized.
         */
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        public static void withdraw(Activity activity, final GamebaseCallback callback) {
            if (activity == null) {
                final String errorMessage = "activity is null";
                Logger.w("GamebaseCore", errorMessage);
                GamebaseException error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", 3, errorMessage);

                if (callback != null) {
                    callback.onCallback(error);
                }

                if (getInstance().report != null) {
                    getInstance().report.reportWithdraw(error);
                }
                return;
            }

            getInstance().cacheActivity(activity);

            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "withdraw() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportWithdraw(error);
                }
                return;
            }

            // Goes to the auth manager without a launching status check.
            getInstance().authManager.withdraw(activity, (e -> notifyWithdrawResult(callback, e)));
        }

        @NotInitialized
        @NotLoggedIn
        static void requestTemporaryWithdrawal(final GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportRequestTemporaryWithdrawal(error);
                }
                return;
            }

            getInstance().authManager.requestTemporaryWithdrawal((result, error) -> notifyTemporaryWithdrawal(callback, result, error));
        }

        /**
         * Turns the ticket into a credential map with the provider name, access token and an
         * ignore_already_logged_in flag set to true, then runs the generic login. The ticket is
         * read before any check, so it must not be null.
         */
        @NeedActivityCache
        @NotInitialized
        public static void loginWithMappingTicket(
            Activity activity,
            ForcingMappingTicket ticket,
            GamebaseDataCallback<AuthToken> callback) {
            Map<String, Object> configuration = new HashMap<>();
            configuration.put("provider_name", ticket.idPCode); // Provider Name
            configuration.put("gamebase_access_token", ticket.accessToken);
            configuration.put("ignore_already_logged_in", true);
            internalLogin(activity, configuration,
                (authToken, error) -> notifyLoginWithMappingTicket(callback, configuration, ticket, authToken, error));
        }

        /**
         * The provider name is lower-cased later in onLoginStatus, so "Guest" and "guest" reach
         * the auth manager the same way.
         */
        @NeedActivityCache
        @NotInitialized
        public static void login(
            Activity activity,
            String providerName,
            Map<String, Object> configuration,
            GamebaseDataCallback<AuthToken> callback) {

            getInstance().cacheActivity(activity);
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "login() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportLogin(providerName, configuration, error);
                }
                return;
            }

            getInstance().launchingController.requestLaunchingStatus((launchingStatus, error) -> onLoginStatus(callback, providerName, configuration, activity, launchingStatus, error));
        }

        /**
         * internalLogin sends errors only to the callback it receives; passing this wrapper is
         * what gets the not-initialized and launching errors reported as well.
         */
        public static void loginWithMap(
            Activity activity,
            Map<String, Object> configuration,
            GamebaseDataCallback<AuthToken> callback) {

            internalLogin(activity, configuration, (authToken, error) -> notifyLoginWithMap(callback, configuration, authToken, error));
        }

        @NotInitialized
        static String getLastLoggedInProvider() {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return getInstance().authManager.getLastLoggedInProvider();
        }

        /**
         * Both failure and success report the transfer account info, which is null on the
         * rejection path.
         */
        @NotInitialized
        @NotLoggedIn
        static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportIssueTransferAccount(null, error);
                }
                return;
            }

            getInstance().authManager.issueTransferAccount((data, error) -> notifyTransferAccountInfo(callback, data, error));
        }

        @NotInitialized
        @NotLoggedIn
        static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportQueryTransferAccount(null, error);
                }
                return;
            }

            getInstance().authManager.queryTransferAccount((data, error) -> notifyQueryTransferAccount(callback, data, error));
        }

        @NotInitialized
        static void renewTransferAccount(final TransferAccountRenewConfiguration configuration,
                                         final GamebaseDataCallback<TransferAccountInfo> callback) {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");

                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportRenewTransferAccount(configuration, null, error);
                }
                return;
            }

            getInstance().authManager.renewTransferAccount(configuration, (resultCode, error)
                    -> notifyRenewTransferAccount(callback, configuration, resultCode, error));
        }

        /**
         * Null or "" yields null without asking the auth manager; otherwise the name is
         * lower-cased, for example "Guest" becomes "guest".
         */
        @NotInitialized
        @NotLoggedIn
        static AuthProviderProfile getAuthProviderProfile(final String providerName) {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            if (providerName == null || providerName.isEmpty()) {
                return null;
            }

            return getInstance().authManager.getAuthProviderProfile(providerName.toLowerCase());
        }

        @NotInitialized
        @NotLoggedIn
        static List<String> getAuthMappingList() {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return getInstance().authManager.getAuthMappingList();
        }

        @NotInitialized
        @NotLoggedIn
        public static String getAccessToken() {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return getInstance().authManager.getAccessToken();
        }

        @NotInitialized
        @NotLoggedIn
        static String getUserId() {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            return getInstance().authManager.getUserId();
        }

        @NotInitialized
        @NotLoggedIn
        static String getAuthProviderAccessToken(final String providerName) {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            if (providerName == null || providerName.isEmpty()) {
                return null;
            }

            return getInstance().authManager.getAuthProviderAccessToken(providerName.toLowerCase());
        }

        /**
         * Unlike getAuthProviderAccessToken, only null is rejected here; "" is lower-cased and
         * passed on to the auth manager.
         */
        @NotInitialized
        @NotLoggedIn
        static String getAuthProviderUserId(final String providerName) {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }

            if (providerName == null) {
                return null;
            }

            return getInstance().authManager.getAuthProviderUserId(providerName.toLowerCase());
        }

        /**
         * Uses the launching status cached by the controller instead of requesting a new one; a
         * null status is treated as passing and the login proceeds.
         */
        @NeedActivityCache
        @NotInitialized
        static void loginForLastLoggedInProvider(
            Activity activity,
            GamebaseDataCallback<AuthToken> callback) {
            getInstance().cacheActivity(activity);

            // Computed once before the other checks; reporting on every path below happens only
            // when a report exists and a last provider is known.
            boolean existLastLoggedInProvider = (getInstance().report != null && !StringUtils.isNullOrEmpty(Gamebase.getLastLoggedInProvider()));

            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (existLastLoggedInProvider) {
                    getInstance().report.reportLoginForLastLoggedInProvider(
                        Gamebase.getLastLoggedInProvider(),
                        getInstance().authManager.getLastLoginInfo(),
                        error
                    );
                }
                return;
            }

            final LaunchingStatus launchingStatus = getInstance().launchingController.getLaunchingStatus();
            // A non-2xx launching code becomes error 3701 wrapping the original code and message;
            // for example, a status of 503 produces 3701 with an inner 503.
            if (launchingStatus != null && !isSuccessCode(launchingStatus.getCode())) {
                GamebaseException error = GamebaseError.newError(
                        "Launching", 3701,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (existLastLoggedInProvider) {
                    getInstance().report.reportLoginForLastLoggedInProvider(
                        Gamebase.getLastLoggedInProvider(),
                        getInstance().authManager.getLastLoginInfo(),
                        error
                    );
                }
                return;
            }

            getInstance().authManager.loginForLastLoggedInProvider(activity, (result, error) -> notifyLoginForLastLoggedInProvider(callback, existLastLoggedInProvider, result, error));
        }

        private static void notifyAddMappingForciblyByProvider(
            GamebaseDataCallback<AuthToken> callback,
            String dstProviderName,
            String srcProviderName,
            Map<String, Object> credentialMap,
            AuthToken authToken,
            GamebaseException error) {
            if (callback != null) {
                callback.onCallback(authToken, error);
            }

            if (getInstance().report != null) {
                getInstance().report.reportAddMappingForcibly(dstProviderName,
                                                              srcProviderName,
                                                              credentialMap,
                                                              error);
            }
        }

        /**
         * Handles the launching status for a forced mapping by provider: a request error or a
         * non-2xx code ends the call with a callback and a report; otherwise the auth manager is
         * called with src before dst.
         */
        private static void onAddMappingForciblyByProviderStatus(
            GamebaseDataCallback<AuthToken> callback,
            String dstProviderName,
            String srcProviderName,
            Map<String, Object> credentialMap,
            Activity activity,
            LaunchingStatus launchingStatus,
            GamebaseException error) {

            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMappingForcibly(dstProviderName, srcProviderName, credentialMap, error);
                }
                return;
            }

            if (!isSuccessCode(launchingStatus.getCode())) {
                GamebaseException launchingError = GamebaseError.newError("Launching", 3701,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMappingForcibly(dstProviderName, srcProviderName, credentialMap, launchingError);
                }
                return;
            }

            getInstance().authManager.addMappingForcibly(activity, srcProviderName, dstProviderName, credentialMap, (authToken, authError) -> notifyAddMappingForciblyByProvider(callback, dstProviderName, srcProviderName, credentialMap, authToken, authError));
        }

        private static void notifyTransferAccountWithIdPLogin(GamebaseDataCallback<AuthToken> callback,
                                                              String providerName,
                                                              AuthToken authToken,
                                                              GamebaseException error) {
            if (callback != null) {
                callback.onCallback(authToken, error);
            }

            if (getInstance().report != null) {
                getInstance().report.reportTransferAccountWithIdPLogin(providerName, authToken, error);
            }
        }

        private static void notifyRenewTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback,
                                                       final TransferAccountRenewConfiguration configuration,
                                                       TransferAccountInfo transferAccountInfo,
                                                       GamebaseException error) {
            if (callback != null) {
                callback.onCallback(transferAccountInfo, error);
            }

            if (getInstance().report != null) {
                getInstance().report.reportRenewTransferAccount(configuration, transferAccountInfo, error);
            }
        }

        private static void notifyQueryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback,
                                                       final TransferAccountInfo transferAccountInfo,
                                                       final GamebaseException error) {
            if (callback != null) {
                callback.onCallback(transferAccountInfo, error);
            }

            if (getInstance().report != null) {
                getInstance().report.reportQueryTransferAccount(transferAccountInfo, error);
            }
        }

        private static void notifyTransferAccountInfo(GamebaseDataCallback<TransferAccountInfo> callback,
                                                      TransferAccountInfo transferAccountInfo,
                                                      GamebaseException error) {
            if (callback != null) {
                callback.onCallback(transferAccountInfo, error);
            }

            if (getInstance().report != null) {
                getInstance().report.reportIssueTransferAccount(transferAccountInfo, error);
            }
        }

        /**
         * Launching-status step for the ticket-based forced mapping; the same ticket is reported
         * on every outcome.
         */
        private static void onAddMappingForciblyStatus(final GamebaseDataCallback<AuthToken> callback,
                                                       final ForcingMappingTicket ticket,
                                                       final Activity activity,
                                                       final LaunchingStatus launchingStatus,
                                                       final GamebaseException error) {
            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMappingForcibly(ticket, error);
                }
                return;
            }

            if (isSuccessCode(launchingStatus.getCode()) == false) {
                GamebaseException launchingError
                        = GamebaseError.newError(
                        "Launching", 3701,
                        new GamebaseException(
                                "Launching",
                                launchingStatus.getCode(),
                                launchingStatus.getMessage()
                        )
                );
                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMappingForcibly(ticket, launchingError);
                }
                return;
            }

            getInstance().authManager.addMappingForcibly(activity, ticket, (authToken, authError)
                    -> notifyAddMappingForciblyToken(callback, ticket, authToken, authError));
        }

        private static void notifyAddMappingForciblyToken(final GamebaseDataCallback<AuthToken> callback,
                                                          final ForcingMappingTicket ticket,
                                                          final AuthToken authToken,
                                                          final GamebaseException error) {
            if (callback != null) {
                callback.onCallback(authToken, error);
            }
            if (getInstance().report != null) {
                getInstance().report.reportAddMappingForcibly(ticket, error);
            }
        }

        /**
         * Both failures go only to the callback; on success the auth manager receives the caller's
         * callback directly, so no report is sent for this operation.
         */
        private static void onRemoveMappingStatus(
            GamebaseCallback callback,
            Activity activity,
            String providerName,
            LaunchingStatus launchingStatus,
            GamebaseException error) {
            if (error != null) {
                if (callback != null) {
                    callback.onCallback(error);
                }
                return;
            }

            if (!isSuccessCode(launchingStatus.getCode())) {
                GamebaseException launchingError
                        = GamebaseError.newError("Launching", 3701,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));

                if (callback != null) {
                    callback.onCallback(launchingError);
                }
                return;
            }

            getInstance().authManager.removeMapping(activity, providerName, callback);
        }

        /**
         * Checks the launching status for a provider login. The auth manager receives the
         * lower-cased name, while the report keeps the name exactly as the caller passed it.
         */
        private static void onLoginStatus(
            GamebaseDataCallback<AuthToken> callback,
            String providerName,
            Map<String, Object> credentialMap,
            Activity activity,
            LaunchingStatus launchingStatus,
            GamebaseException error) {
            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportLogin(providerName, credentialMap, error);
                }
                return;
            }

            if (!isSuccessCode(launchingStatus.getCode())) {
                GamebaseException launchingError
                        = GamebaseError.newError("Launching", 3701,
                        new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));

                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportLogin(providerName, credentialMap, launchingError);
                }
                return;
            }

            String lowerCaseProvider = providerName.toLowerCase();

            getInstance().authManager.login(activity, lowerCaseProvider, credentialMap, (authToken, authError)
                    -> notifyLogin(callback, providerName, credentialMap, authToken, authError));
        }

        /**
         * The credential is built from the map before the initialization check, and failures here
         * reach only the given callback, which is why public callers pass a reporting wrapper.
         */
        @NeedActivityCache
        @NotInitialized
        private static void internalLogin(final Activity activity,
                                          final Map<String, Object> credentialMap,
                                          final GamebaseDataCallback<AuthToken> callback) {
            getInstance().cacheActivity(activity);
            AuthProviderCredential credential = new AuthProviderCredential(credentialMap);

            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "internalLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
                GamebaseException error = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                return;
            }

            getInstance().launchingController.requestLaunchingStatus((launchingStatus, error) -> onInternalLoginStatus(callback, activity, credential, launchingStatus, error));
        }

        /**
         * Reports only when the flag computed before the login was true; the provider and login
         * info are read again after the login completes.
         */
        private static void notifyLoginForLastLoggedInProvider(GamebaseDataCallback<AuthToken> callback, boolean isLastLoggedInProvider, AuthToken result, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(result, error);
            }
            if (isLastLoggedInProvider) {
                getInstance().report.reportLoginForLastLoggedInProvider(Gamebase.getLastLoggedInProvider(), getInstance().authManager.getLastLoginInfo(), error);
            }
        }

        private static void notifyTemporaryWithdrawal(final GamebaseDataCallback<TemporaryWithdrawalInfo> callback, TemporaryWithdrawalInfo result, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(result, error);
            }

            if (getInstance().report != null) {
                getInstance().report.reportRequestTemporaryWithdrawal(error);
            }
        }

        private static void notifyWithdrawResult(final GamebaseCallback callback, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(error);
            }

            if (getInstance().report != null) {
                getInstance().report.reportWithdraw(error);
            }
        }

        /**
         * Reports through the report captured at the start of logout rather than the current one.
         */
        private static void notifyLogoutResult(final GamebaseCallback callback, GamebaseInternalReport report, final Map<String, Object> credentialMap, GamebaseException error) {
            if (callback != null) {
                callback.onCallback(error);
            }

            if (report != null) {
                report.reportLogout(error, credentialMap);
            }
        }

        private static void notifyCancelResult(final GamebaseCallback callback, final GamebaseException error) {
            if (callback != null) {
                callback.onCallback(error);
            }

            if (getInstance().report != null) {
                getInstance().report.reportCancelTemporaryWithdrawal(error);
            }
        }

        private static void notifyLoginWithMap(final GamebaseDataCallback<AuthToken> callback,
                                               final Map<String, Object> configuration,
                                               AuthToken authToken,
                                               final GamebaseException error) {
            if (callback != null) {
                callback.onCallback(authToken, error);
            }

            if (getInstance().report != null) {
                getInstance().report.reportLogin(configuration, error);
            }
        }

        private static void notifyAddMapping(final GamebaseDataCallback<AuthToken> callback,
                                             final String providerName,
                                             final Map<String, Object> credentialMap,
                                             final AuthToken authToken,
                                             final GamebaseException error) {
            if (callback != null) {
                callback.onCallback(authToken, error);
            }

            if (getInstance().report != null) {
                getInstance().report.reportAddMapping(providerName, credentialMap, error);
            }
        }

        private static void notifyAddMappingByMap(final GamebaseDataCallback<AuthToken> callback,
                                                  final Map<String, Object> credentialMap,
                                                  final AuthToken authToken,
                                                  final GamebaseException error) {
            if (callback != null) {
                callback.onCallback(authToken, error);
            }

            if (getInstance().report != null) {
                getInstance().report.reportAddMapping(credentialMap, error);
            }
        }

        /**
         * Launching-status step for mapping by credential map; on success the map is turned into a
         * credential for the auth manager, and every outcome reports the map.
         */
        private static void onAddMappingByMapStatus(
            final GamebaseDataCallback<AuthToken> callback,
            final Map<String, Object> credentialMap,
            final Activity activity,
            final LaunchingStatus launchingStatus,
            final GamebaseException error) {
            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMapping(credentialMap, error);
                }
                return;
            }

            if (isSuccessCode(launchingStatus.getCode()) == false) {
                GamebaseException launchingError
                        = GamebaseError.newError(
                        "Launching", 3701,
                        new GamebaseException("Launching",
                                launchingStatus.getCode(), launchingStatus.getMessage()));

                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMapping(credentialMap, launchingError);
                }
                return;
            }

            AuthProviderCredential credential = new AuthProviderCredential(credentialMap);

            getInstance().authManager.addMapping(activity, credential,(authToken, authError)
                    -> notifyAddMappingByMap(callback, credentialMap, authToken, authError));
        }

        /**
         * Launching-status step for mapping by provider name, passing the provider name and map to
         * the auth manager unchanged.
         */
        private static void onAddMappingStatus(
            final GamebaseDataCallback<AuthToken> callback,
            final String providerName,
            final Map<String, Object> credentialMap,
            final Activity activity,
            final LaunchingStatus launchingStatus,
            final GamebaseException error) {
            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMapping(providerName, credentialMap, error);
                }
                return;
            }

            if (isSuccessCode(launchingStatus.getCode()) == false) {
                final GamebaseException launchingError = GamebaseError.newError(
                        "Launching", 3701,
                        new GamebaseException("Launching",
                                launchingStatus.getCode(), launchingStatus.getMessage()));

                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMapping(providerName, credentialMap, launchingError);
                }
                return;
            }

            getInstance().authManager.addMapping(activity, providerName, credentialMap,(authToken, authError)
                    -> notifyAddMapping(callback, providerName, credentialMap, authToken, authError));
        }

        /**
         * Launching-status step for the generic login. Errors reach only the callback, and
         * reporting is left to the wrapper that public callers supply.
         */
        private static void onInternalLoginStatus(
            GamebaseDataCallback<AuthToken> callback,
            Activity activity,
            AuthProviderCredential credential,
            LaunchingStatus launchingStatus,
            GamebaseException error) {
            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                return;
            }

            if (!isSuccessCode(launchingStatus.getCode())) {
                GamebaseException launchingError
                        = GamebaseError.newError(
                        "Launching", 3701,
                        new GamebaseException("Launching",
                                launchingStatus.getCode(), launchingStatus.getMessage()));

                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }
                return;
            }

            getInstance().authManager.login(activity, credential, (authToken, e) ->
                    notifyAuthToken(callback, authToken, e));

        }

        private static void notifyLogin(
            GamebaseDataCallback<AuthToken> callback,
            String providerName,
            Map<String, Object> credentialMap,
            AuthToken authToken,
            GamebaseException error) {
            if (callback != null) {
                callback.onCallback(authToken, error);
            }
            if (getInstance().report != null) {
                getInstance().report.reportLogin(providerName, credentialMap, error);
            }
        }

        private static void notifyLoginWithMappingTicket(
            final GamebaseDataCallback<AuthToken> callback,
            final Map<String, Object> configuration,
            final ForcingMappingTicket ticket,
            final AuthToken authToken,
            final GamebaseException error) {
            if (callback != null) {
                callback.onCallback(authToken, error);
            }
            if (getInstance().report != null) {
                getInstance().report.reportLoginWithForcingMappingTicket(configuration, ticket, error);
            }
        }

        /**
         * Launching-status step for forced mapping with a source provider; the auth manager
         * receives the credential built from the map plus the source name.
         */
        private static void onAddMappingForciblyWithProviderStatus(
            final GamebaseDataCallback<AuthToken> callback,
            final String srcProviderName,
            final Map<String, Object> credentialMap,
            final Activity activity,
            final LaunchingStatus launchingStatus,
            final GamebaseException error) {

            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMappingForcibly(srcProviderName, credentialMap, error);
                }
                return;
            }

            if (isSuccessCode(launchingStatus.getCode()) == false) {
                GamebaseException launchingError
                        = GamebaseError.newError(
                        "Launching", 3701,
                        new GamebaseException(
                                "Launching",
                                launchingStatus.getCode(),
                                launchingStatus.getMessage()
                        )
                );
                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }
                if (getInstance().report != null) {
                    getInstance().report.reportAddMappingForcibly(srcProviderName, credentialMap, launchingError);
                }
                return;
            }
            AuthProviderCredential credential = new AuthProviderCredential(credentialMap);
            getInstance().authManager.addMappingForcibly(
                activity, credential, srcProviderName, (authToken, authError) ->
                    notifyAddMappingForciblyWithProvider(callback, srcProviderName, credentialMap, authToken, authError));
        }

        private static void notifyAddMappingForciblyWithProvider(
            GamebaseDataCallback<AuthToken> callback,
            String srcProviderName,
            Map<String, Object> credentialMap,
            AuthToken authToken,
            GamebaseException error) {

            if (callback != null) {
                callback.onCallback(authToken, error);
            }
            if (getInstance().report != null) {
                getInstance().report.reportAddMappingForcibly(srcProviderName, credentialMap, error);
            }
        }

        /**
         * Forwards the auth result to the callback only; the caller's wrapper does any reporting.
         */
        private static void notifyAuthToken(final GamebaseDataCallback<AuthToken> callback,
                                            final AuthToken authToken,
                                            final GamebaseException error) {
            if (callback != null) {
                callback.onCallback(authToken, error);
            }
        }
    }

    /**
     * IAP facade. Each call caches the activity and hands the current iap module, which is null
     * before module initialization, to the request validator, and does not check the initialized
     * flag here.
     */
    public static final class IapApi {

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void requestReceipt(final Activity activity,
                                   final long receiptId,
                                   final GamebaseDataCallback<PurchasableReceipt> callback) {
            getInstance().cacheActivity(activity);
            ToastIapRequestValidator.requestPurchase(getInstance().iap, activity, receiptId, callback);
        }

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void requestReceiptByProductId(final Activity activity, final String productId, final GamebaseDataCallback<PurchasableReceipt> callback) {
            getInstance().cacheActivity(activity);
            ToastIapRequestValidator.requestPurchaseWithProductId(getInstance().iap, activity, productId, null, callback);
        }

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void requestReceiptByProductIdAndPayload(final Activity activity, final String productId, final String payload, final GamebaseDataCallback<PurchasableReceipt> callback) {
            getInstance().cacheActivity(activity);
            ToastIapRequestValidator.requestPurchaseWithProductId(getInstance().iap, activity, productId, payload, callback);
        }

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void requestAllReceipts(final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            getInstance().cacheActivity(activity);
            ToastIapRequestValidator.requestActivatedPurchases(getInstance().iap, activity, callback);
        }

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void requestPurchasableItems(final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
            getInstance().cacheActivity(activity);
            ToastIapRequestValidator.requestItemListAtIAPConsole(getInstance().iap, activity, callback);
        }

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void requestUnconsumedReceipts(final Activity activity, final GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            getInstance().cacheActivity(activity);
            ToastIapRequestValidator.requestItemListOfNotConsumed(getInstance().iap, activity, callback);
        }

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void requestSubscribableItems(final Activity activity, final GamebaseDataCallback<List<PurchasableItem>> callback) {
            getInstance().cacheActivity(activity);
            ToastIapRequestValidator.requestItemListPurchasable(getInstance().iap, activity, callback);
        }

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void retryTransaction(final Activity activity, final GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            getInstance().cacheActivity(activity);
            ToastIapRequestValidator.requestRetryTransaction(getInstance().iap, activity, callback);
        }
    }


    /**
     * Terms facade. The initialized flag and the terms object are passed to TermsNullChecker,
     * which decides how to answer when either is missing.
     */
    static class TermsApi {
        @NeedActivityCache
        @NotInitialized
        static void queryTerms(final Activity activity,
                               final GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
            getInstance().cacheActivity(activity);

            TermsNullChecker.queryTerms(getInstance().isInitialized(), getInstance().terms, callback);
        }

        @NeedActivityCache
        @NotInitialized
        static void updateTerms(final Activity activity,
                                final GamebaseUpdateTermsConfiguration configuration,
                                final GamebaseCallback callback) {
            getInstance().cacheActivity(activity);

            TermsNullChecker.updateTerms(getInstance().isInitialized(), getInstance().terms, configuration, callback);
        }

        @NeedActivityCache
        @NotInitialized
        static void showTerms(final Activity activity,
                              final GamebaseTermsConfiguration configuration,
                              final GamebaseDataCallback<GamebaseDataContainer> callback) {
            getInstance().cacheActivity(activity);

            TermsNullChecker.showTerms(getInstance().isInitialized(), getInstance().terms, activity, configuration, callback);
        }

        /**
         * Called without caching an activity or passing the initialized flag; only the terms
         * object is checked.
         */
        static boolean isAgreedToTerms() {
            return TermsNullChecker.isAgreed(getInstance().terms);
        }
    }

    /**
     * Language reads and writes are refused before initialization, even though the language object
     * exists from construction.
     */
    public static class LanguageApi {

        public static String getDisplayLanguageCode() {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                return null;
            }
            return getInstance().language.getDisplayLanguageCode();
        }

        public static void setDisplayLanguageCode(String languageCode) {
            if (getInstance().isInitialized() == false) {
                Logger.w("GamebaseCore", "Gamebase is not initialized. Please initialize Gamebase first.");
                return;
            }
            getInstance().language.setDisplayLanguageCode(languageCode);
        }

    }

    /**
     * No initialization check; the flag lives in the state holder created with the singleton.
     */
    public static final class FlagApi {

        public static boolean getFlag() {
            return getInstance().stateHolder.getFlag();
        }

        static void setFlag(boolean flag) {
            getInstance().stateHolder.setFlag(flag);
        }
    }

    /**
     * Push facade. The activity-based calls cache the activity and pass the current push module,
     * null before module initialization, to PushHelper.
     */
    public static final class PushApi {
        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void getPushToken(final Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
            getInstance().cacheActivity(activity);
            PushHelper.getPushToken(getInstance().push, activity, callback);
        }

      @NeedActivityCache
      @NotInitialized
      @NotLoggedIn
      static void getPushConfiguration(Activity activity, final GamebaseDataCallback<PushConfiguration> callback) {
          getInstance().cacheActivity(activity);
          PushHelper.queryPush(getInstance().push, activity, callback);
      }

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void registerPushWithOptions(Activity activity,
                                            PushConfiguration pushConfiguration,
                                            GamebaseNotificationOptions options,
                                            GamebaseCallback callback) {
            getInstance().cacheActivity(activity);
            PushHelper.registerPush(getInstance().push, activity, pushConfiguration, options, callback);
        }

        @NeedActivityCache
        @NotInitialized
        @NotLoggedIn
        static void registerPush(Activity activity,
                                 final PushConfiguration config,
                                 final GamebaseCallback callback) {
            getInstance().cacheActivity(activity);
            PushHelper.registerPush(getInstance().push, activity, config, callback);
        }

        /**
         * Context-based calls that neither cache an activity nor check the initialized flag.
         */
        static void queryPushEnabled(Context context,
                                     final GamebaseDataCallback<Boolean> callback) {

            PushHelper.queryPushEnabled(getInstance().push, context, callback);
        }

        static GamebaseNotificationOptions getNotificationOptions(Context context) {
            return PushHelper.getNotificationOptions(getInstance().push, context);
        }
    }

    /**
     * Logger calls go straight to LoggerHelper and do not depend on initialize or on this
     * singleton's state.
     */
    public static final class LoggerApi {

        public static void initializeLogger(Context context, LoggerConfiguration loggerConfiguration) {
            LoggerHelper.initialize(context, loggerConfiguration);
        }

        static void setLoggerProperty(String key, Object value) {
            LoggerHelper.setProperty(key, value);
        }

        public static void log(LogLevel logLevel, String message) {
            LoggerHelper.log(logLevel, message);
        }

        public static void logWithArgs(LogLevel logLevel, String message, Object ... args) {
            LoggerHelper.log(logLevel, message, args);
        }

        public static void logWithParams(LogLevel logLevel, String message,
                                         Map<String, String> params) {
            LoggerHelper.log(logLevel, message, params);
        }

        static void setLoggerListener(LoggerListener listener) {
            LoggerHelper.setLoggerListener(listener);
        }

    }

    /**
     * Contact facade. The initialization check runs before the contact null check, and the
     * activity is cached only after both pass; a null configuration is replaced by a default built
     * configuration.
     */
    public static class ContactApi {
        @NeedActivityCache
        @NotInitialized
        static void openContact(final Activity activity, ContactConfiguration configuration, final GamebaseCallback closeCallback) {
            if (getInstance().isInitialized() == false) {
                final String errorMessage = "Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w("GamebaseCore", errorMessage);

                if (closeCallback != null) {
                    closeCallback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", 1, errorMessage));
                }
                return;
            }

            if (getInstance().contact == null) {
                final String errorMessage = "'GamebaseCore.getInstance().contact' is null";
                Logger.w("GamebaseCore", errorMessage);

                if (closeCallback != null) {
                    closeCallback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", 1, errorMessage));
                }
                return;
            }

            getInstance().cacheActivity(activity);

            if (configuration == null) {
                configuration = ContactConfiguration.newBuilder().build();
            }

            getInstance().contact.openContact(activity, configuration, (error -> notifyContactResult(closeCallback, error)));
        }

        /**
         * Same checks as openContact, without an activity; the URL or error is passed to the
         * callback unchanged.
         */
        @NotInitialized
        static void requestContactUrl(ContactConfiguration configuration, final GamebaseDataCallback<String> callback) {
            if (getInstance().isInitialized() == false) {
                final String errorMessage = "Gamebase is not initialized. Please initialize Gamebase first.";
                Logger.w("GamebaseCore", errorMessage);

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", 1, errorMessage));
                }
                return;
            }

            if (getInstance().contact == null) {
                final String errorMessage = "'GamebaseCore.getInstance().contact' is null";
                Logger.w("GamebaseCore", errorMessage);

                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCore", 1, errorMessage));
                }
                return;
            }

            if (configuration == null) {
                configuration = ContactConfiguration.newBuilder().build();
            }

            getInstance().contact.requestContactURL(configuration, (data, error) -> notifyContactUrlResult(callback, data, error));
        }

        private static void notifyContactUrlResult(GamebaseDataCallback<String> callback, String resultCode,
                                                   GamebaseException error) {
            if (callback != null) {
                callback.onCallback(resultCode, error);
            }
        }

        private static void notifyContactResult(final GamebaseCallback closeCallback, final GamebaseException error) {
            if (closeCallback != null) {
                closeCallback.onCallback(error);
            }
        }
    }

    /**
     * Web view facade that works without initialize, because webViewManager is created in the
     * constructor.
     */
    public static class WebViewApi {
        @NeedActivityCache
        public static void openWebView(final Activity activity) {
            getInstance().cacheActivity(activity);

            if (getInstance().webViewManager == null) {
                return;
            }
            getInstance().webViewManager.openWebView(activity);
        }

        @NeedActivityCache
        public static void openWebViewWithUrl(final Activity activity, final String url) {
            getInstance().cacheActivity(activity);

            getInstance().webViewManager.openWebView(activity, url);
        }

        @NeedActivityCache
        public static void openWebViewWithOptions(final Activity activity,
                                                  final String url,
                                                  final GamebaseWebViewConfiguration configuration,
                                                  final GamebaseCallback callback,
                                                  final List<String> allowedSchemes,
                                                  final GamebaseDataCallback<String> dataCallback) {
            getInstance().cacheActivity(activity);

            getInstance().webViewManager.openWebView(activity, url, configuration, callback, allowedSchemes, dataCallback);
        }

        public static void loadWebViewUrl(WebView webView, String url) {
            if (getInstance().webViewManager == null) {
                return;
            }
            getInstance().webViewManager.loadUrl(webView, url);
        }
    }

    /**
     * Image notice facade; the manager exists only after initializeModules, so both methods check
     * it first.
     */
    public static class ImageNoticeApi {
        @NeedActivityCache
        @NotInitialized
        static void showImageNotice(final Activity activity,
                                    final ImageNoticeConfiguration configuration,
                                    final GamebaseCallback closeCallback,
                                    final GamebaseDataCallback<String> callback) {
            // Checks run in the order initialized, manager, activity, and the activity is cached
            // only after all pass. Errors reach only closeCallback; callback is handed on to the
            // image notice manager.
            if (Gamebase.isInitialized() == false) {
                if (closeCallback != null) {
                    closeCallback.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCore", 1));
                }
                return;
            }

            if (getInstance().imageNotice == null) {
                if (closeCallback != null) {
                    closeCallback.onCallback(GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseCore", 1, "'GamebaseCore.getInstance().imageNotice' is null"));
                }
                return;
            }

            if (activity == null) {
                if (closeCallback != null) {
                    closeCallback.onCallback(GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.GamebaseCore", 3, "activity is null"));
                }
                return;
            }

            getInstance().cacheActivity(activity);

            getInstance().imageNotice.showImageNotices(activity, configuration, closeCallback, callback);
        }

        /**
         * With no manager, the call is reported and logged, and the activity is not cached;
         * otherwise the activity is cached and the notices are closed.
         */
        @NeedActivityCache
        static void closeImageNotice(final Activity activity) {
            if (getInstance().imageNotice == null) {
                final String warnMessage = "'GamebaseCore.getInstance().imageNotice' is null";
                GamebaseInternalReportKt.sendReport("closeImageNotices", warnMessage, null, null);
                Logger.w("GamebaseCore", warnMessage);
                return;
            }

            getInstance().cacheActivity(activity);

            getInstance().imageNotice.closeImageNotices(activity);
        }
    }

}
