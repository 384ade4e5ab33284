package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.terms.GamebaseTerms;

import java.util.Map;

/**
 * Asks the game server for the app's launching data and its launching status, and keeps the last
 * of each.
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

    public static LaunchingController getInstance() {
        return instance;
    }

    void requestLaunchingInfo(Activity activity, GamebaseDataCallback<LaunchingInfo> callback) {
        // TODO network
    }

    void requestLaunchingStatus(GamebaseDataCallback<LaunchingStatus> callback) {
        // TODO network
    }

    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    public LaunchingStatus getLaunchingStatus() {
        return launchingStatus;
    }

    /**
     * The launching data's init settings (the IAP app key and sandbox switch, ...).
     */
    public Map<String, Object> getInitSetting() {
        return launchingInfo != null ? launchingInfo.getInitSettings() : null;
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
