package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game server's launching answer for this app: the launching part (the app's type and IdPs,
 * the launching status, maintenance, the SDK's own settings), the values of each cloud service
 * (iap, push, logCollector: url and appKey), the store id of each store code, the terms and the customer centre's page.
 */
public class LaunchingInfo extends ValueObject {
    public Launching launching;
    public Map<String, Map<String, Object>> tcProduct;
    public Map<String, String> tcIap;
    public Map<String, Object> terms;

    public static class Launching {
        public App app;
        public LaunchingStatus status;
        public Map<String, Object> maintenance;
        public LaunchingTcgbClient tcgbClient;
    }

    public static class App {
        public String appId;
        public String typeCode;
        public Map<String, Map<String, Object>> idP;
        public Map<String, Object> customerService;
    }

    public LaunchingStatus getStatus() {
        return launching != null ? launching.status : null;
    }

    public String getAppTypeCode() {
        return launching != null && launching.app != null ? launching.app.typeCode : null;
    }

    public Map<String, String> getIapIdMap() {
        return tcIap != null ? tcIap : new HashMap<>();
    }

    public LaunchingTcgbClient getTcgbClient() {
        return launching != null ? launching.tcgbClient : null;
    }

    /**
     * The IdPs of the app and their settings ("clientId", ...), by IdP code.
     */
    public Map<String, Map<String, Object>> getIdPs() {
        return launching != null && launching.app != null && launching.app.idP != null ? launching.app.idP : new HashMap<>();
    }

    /**
     * The customer centre's page ("customerService" "url"), null when the app has none.
     */
    public String getCsUrl() {
        Object url = launching != null && launching.app != null && launching.app.customerService != null
                ? launching.app.customerService.get("url") : null;
        return url != null ? url.toString() : null;
    }

    /**
     * One value of one cloud service (for example "url" of "iap"), null when absent.
     */
    public Object getServiceValue(String service, String key) {
        Map<String, Object> values = tcProduct != null ? tcProduct.get(service) : null;
        return values != null ? values.get(key) : null;
    }
}
