package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.network.NetworkRequest;
import com.pridalio.android.gamebase.network.NetworkResponse;
import com.pridalio.android.gamebase.terms.GamebaseTerms;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the game server for the app's launching data and its launching status, and keeps the last
 * of each; with its popup on, shows the player a launching status that stops play.
 */
public final class LaunchingController {
    private static final LaunchingController instance = new LaunchingController();

    private LaunchingInfo launchingInfo;
    private LaunchingStatus launchingStatus;
    private boolean enableLaunchingStatusPopup;
    private StateHolder stateHolder;
    private ObserverSet observer;
    private GamebaseLanguage language;
    private AuthManager authManager;
    private GamebaseContact contact;
    private GamebaseTerms terms;
    private GamebaseInternalReport report;

    private static final String DOMAIN = "com.pridalio.android.gamebase.LaunchingController";

    public static LaunchingController getInstance() {
        return instance;
    }

    /**
     * A launching request ("getLaunching" or "getLaunchingStatus") for this app and device.
     */
    private static NetworkRequest newLaunchingRequest(String apiId) {
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        NetworkRequest request = new NetworkRequest("launching", apiId, info.getServerApiVersion(), info.getAppId());
        request.addParameter("appId", info.getAppId());
        request.addParameter("appVersion", info.getAppVersion());
        request.addParameter("zoneType", info.getZoneType());
        request.addParameter("storeCode", info.getStoreCode());
        request.addParameter("deviceKey", info.getDeviceKey());
        request.addParameter("osCode", info.getOsCodeForGamebaseServer());
        request.addParameter("lang", info.getDisplayLanguageCode());
        return request;
    }

    /**
     * The transport's error, else the server's refusal as an exception, else null.
     */
    private static GamebaseException errorOf(NetworkResponse response, GamebaseException error, String apiId) {
        if (error != null) {
            return error;
        }
        if (response == null || !response.isSuccessful()) {
            return response != null ? response.toException(DOMAIN, apiId + " failed")
                    : new GamebaseException(DOMAIN, NetworkResponse.UNKNOWN_SERVER_ERROR, apiId + ": no response");
        }
        return null;
    }

    /**
     * Results reach the callers on the main thread.
     */
    private static <T> void deliver(GamebaseDataCallback<T> callback, T data, GamebaseException error) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(data, error));
    }

    /**
     * Asks for the launching data; on success it is kept, with its status, and handed on.
     */
    void requestLaunchingInfo(Activity activity, GamebaseDataCallback<LaunchingInfo> callback) {
        NetworkManager.getInstance().sendRequest(newLaunchingRequest("getLaunching"), (task, response, error) -> {
            GamebaseException failure = errorOf(response, error, "getLaunching");
            LaunchingInfo info = null;
            if (failure == null) {
                try {
                    info = ValueObject.fromJson(response.getJsonString(), LaunchingInfo.class);
                    launchingInfo = info;
                    launchingStatus = info.getStatus();
                    if (terms != null) {
                        terms.onLaunchingTerms(info.terms);
                    }
                } catch (Exception e) {
                    Logger.e("LaunchingController", "The launching data can't be read.", e);
                    failure = new GamebaseException(DOMAIN, NetworkResponse.UNKNOWN_SERVER_ERROR, e.getMessage(), e);
                }
            }
            if (failure == null) {
                deliverAfterStatusPopup(activity, info, callback);
                return;
            }
            deliver(callback, info, failure);
        });
    }

    /**
     * With the launching status popup on, a status that stops play (not 2xx) is shown on the
     * activity first, with the maintenance message when there is one; the launching data is handed
     * on when the player closes it.
     */
    private void deliverAfterStatusPopup(Activity activity, LaunchingInfo info, GamebaseDataCallback<LaunchingInfo> callback) {
        LaunchingStatus status = info.getStatus();
        if (!enableLaunchingStatusPopup || activity == null || status == null || GamebaseCore.isSuccessCode(status.getCode())) {
            deliver(callback, info, null);
            return;
        }
        Object maintenance = info.launching.maintenance != null ? info.launching.maintenance.get("message") : null;
        SimpleAlertDialog.show(activity, language.getLocalizedStringValue("launching_status_title"),
                maintenance != null ? maintenance.toString() : status.getMessage(),
                language.getLocalizedStringValue("common_close_button"), (dialog, which) -> callback.onCallback(info, null),
                null, null, false);
    }

    /**
     * Asks for the launching status again; on success it is kept and handed on.
     */
    void requestLaunchingStatus(GamebaseDataCallback<LaunchingStatus> callback) {
        NetworkManager.getInstance().sendRequest(newLaunchingRequest("getLaunchingStatus"), (task, response, error) -> {
            GamebaseException failure = errorOf(response, error, "getLaunchingStatus");
            LaunchingStatus status = null;
            if (failure == null) {
                try {
                    JSONObject launching = response.getJsonObject().getJSONObject("launching");
                    status = ValueObject.fromJsonObject(launching.getJSONObject("status"), LaunchingStatus.class);
                    launchingStatus = status;
                } catch (Exception e) {
                    Logger.e("LaunchingController", "The launching status can't be read.", e);
                    failure = new GamebaseException(DOMAIN, NetworkResponse.UNKNOWN_SERVER_ERROR, e.getMessage(), e);
                }
            }
            deliver(callback, status, failure);
        });
    }

    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    public LaunchingStatus getLaunchingStatus() {
        return launchingStatus;
    }

    /**
     * What the modules start with from the launching data: the app's IdPs ("idP") and the IAP app
     * key ("iapAppKey").
     */
    public Map<String, Object> getInitSetting() {
        if (launchingInfo == null) {
            return null;
        }
        Map<String, Object> settings = new HashMap<>();
        settings.put("idP", launchingInfo.getIdPs());
        settings.put("iapAppKey", launchingInfo.getServiceValue("iap", "appKey"));
        return settings;
    }

    /**
     * The URL of one of the app's services ("iap", "push", ...), null when the launching data has
     * none.
     */
    public String getServiceUrl(String service) {
        Object url = launchingInfo != null ? launchingInfo.getServiceValue(service, "url") : null;
        return url != null ? url.toString() : null;
    }

    void setEnableLaunchingStatusPopup(boolean enable) {
        enableLaunchingStatusPopup = enable;
    }

    void setStateHolder(StateHolder stateHolder) {
        this.stateHolder = stateHolder;
    }

    void setObserver(ObserverSet observer) {
        this.observer = observer;
    }

    void setLanguage(GamebaseLanguage language) {
        this.language = language;
    }

    void setAuthManager(AuthManager authManager) {
        this.authManager = authManager;
    }

    void setContact(GamebaseContact contact) {
        this.contact = contact;
    }

    void setTerms(GamebaseTerms terms) {
        this.terms = terms;
    }

    void setInternalReport(GamebaseInternalReport report) {
        this.report = report;
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Forgets the last launching data and status, for a new initialize.
     */
    void release() {
        launchingInfo = null;
        launchingStatus = null;
    }
}
