package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game server's launching answer holds for this app: the launching status, the app's
 * type, its IdPs and their login URLs, the store id of each store code, the SDK's own settings,
 * the values of each service (iap, push, ...) and the init settings.
 */
public class LaunchingInfo extends ValueObject {
    public LaunchingStatus status;
    public App app;
    public LaunchingTcgbClient tcgbClient;
    public Map<String, Map<String, Object>> services;
    public Map<String, Object> initSettings;

    public static class App {
        public String typeCode;
        public Map<String, Map<String, Object>> idP;
        public Map<String, String> loginUrls;
        public Map<String, String> storeIds;
    }

    public LaunchingStatus getStatus() {
        return status;
    }

    public String getAppTypeCode() {
        return app != null ? app.typeCode : null;
    }

    public Map<String, String> getIapIdMap() {
        return app != null && app.storeIds != null ? app.storeIds : new HashMap<>();
    }

    public LaunchingTcgbClient getTcgbClient() {
        return tcgbClient;
    }

    /**
     * The settings of one IdP ("clientId", ...), null when the app does not have it.
     */
    public Map<String, Object> getIdPInfo(String providerName) {
        return app != null && app.idP != null ? app.idP.get(providerName) : null;
    }

    public String getLoginUrl(String providerName) {
        return app != null && app.loginUrls != null ? app.loginUrls.get(providerName) : null;
    }

    /**
     * One value of one service (for example "url" of "iap"), null when absent.
     */
    public Object getServiceValue(String service, String key) {
        Map<String, Object> values = services != null ? services.get(service) : null;
        return values != null ? values.get(key) : null;
    }

    public Map<String, Object> getInitSettings() {
        return initSettings != null ? initSettings : new HashMap<>();
    }
}
