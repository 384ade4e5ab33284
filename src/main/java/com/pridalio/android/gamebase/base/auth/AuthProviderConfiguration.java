/*
 * Holds one IdP's name, its settings map and an optional access token. The settings are rebuilt
 * once into new maps and lists, and each getter reads a key from that rebuilt map, returning null
 * when the key is missing.
 */
package com.pridalio.android.gamebase.base.auth;

import com.pridalio.android.gamebase.base.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One IdP's settings from the launching data ("clientId", "clientSecret", "appId",
 * "additionalInfo", "loginUrls": {"gamebaseUrl"}, ...), under its IdP code.
 */
public class AuthProviderConfiguration {
    private final String providerName;
    private final Map<String, Object> settings;
    private final String accessToken;

    public AuthProviderConfiguration(String providerName, Map<String, Object> settings) {
        this(providerName, settings, null);
    }

    /**
     * accessToken is the IdP token that the device holds itself (the guest's id).
     */
    public AuthProviderConfiguration(String providerName, Map<String, Object> settings, String accessToken) {
        this.providerName = providerName;
        // Going through JSONObject and JsonUtil rebuilds the values as plain maps and lists; a
        // null map gives an empty one, so the getters never meet a null map.
        this.settings = settings != null ? toMap(new JSONObject(settings)) : new HashMap<>();
        this.accessToken = accessToken;
    }

    /** Nested JSON objects and arrays of the launching data as maps and lists. */
    private static Map<String, Object> toMap(JSONObject json) {
        try {
            return JsonUtil.jsonObjectToMap(json);
        } catch (JSONException e) {
            // On a conversion failure all settings are dropped and every getter returns null.
            return new HashMap<>();
        }
    }

    private String getString(String key) {
        Object value = settings.get(key);
        // Values that are not strings come back as their toString text, so the number 123 gives
        // "123".
        return value != null ? value.toString() : null;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getClientId() {
        return getString("clientId");
    }

    public String getClientSecret() {
        return getString("clientSecret");
    }

    public String getAppId() {
        return getString("appId");
    }

    public String getTokenKind() {
        return getString("tokenKind");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getTitleBgColor() {
        return getString("titleBgColor");
    }

    public String getTitleTextColor() {
        return getString("titleTextColor");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getConsoleAdditionalInfo() {
        Object value = settings.get("additionalInfo");
        // Anything other than a map under "additionalInfo" gives null.
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    public String getGamebaseUrl() {
        Object loginUrls = settings.get("loginUrls");
        // Gives null when "loginUrls" is missing or not a map, or has no "gamebaseUrl".
        Object url = loginUrls instanceof Map ? ((Map<?, ?>) loginUrls).get("gamebaseUrl") : null;
        return url != null ? url.toString() : null;
    }
}
