/*
 * Holds the credential that a login or mapping sends for an IdP as a map, and reads its values by
 * fixed keys. The map constructor copies its argument, or starts empty on null, so later changes
 * to the caller's map don't show here. The string constructors go through it, then put the
 * provider name, access token and authorization code. Each getter gives null for an absent key.
 */
package com.pridalio.android.gamebase.base.auth;

import java.util.HashMap;
import java.util.Map;

/**
 * What a login or mapping hands the server for an IdP: read from the game's credential map
 * ("provider_name", "access_token", "gamebase_access_token", ...).
 */
public class AuthProviderCredential {
    private final Map<String, Object> credentialMap;

    public AuthProviderCredential(Map<String, Object> credentialMap) {
        this.credentialMap = credentialMap != null ? new HashMap<>(credentialMap) : new HashMap<>();
    }

    /** An IdP's authorization code (Google's server auth code). */
    public AuthProviderCredential(String providerName, String authorizationCode) {
        this(providerName, null, authorizationCode);
    }

    public AuthProviderCredential(String providerName, String accessToken, String authorizationCode) {
        // Null arguments are stored as null values, and the getters give them back as null.
        this(null);
        credentialMap.put("provider_name", providerName);
        credentialMap.put("access_token", accessToken);
        credentialMap.put("authorization_code", authorizationCode);
    }

    private String getString(String key) {
        Object value = credentialMap.get(key);
        // A value that is not a String comes back as its text, so a Long 42 gives "42".
        return value != null ? value.toString() : null;
    }

    public String getProviderName() {
        return getString("provider_name");
    }

    public String getAccessToken() {
        return getString("access_token");
    }

    public String getAccessTokenSecret() {
        return getString("access_token_secret");
    }

    public String getAuthorizationCode() {
        return getString("authorization_code");
    }

    public String getSubCode() {
        return getString("sub_code");
    }

    /** The member web login's one-time session. */
    public String getSession() {
        return getString("member_one_time_session");
    }

    public String getGamebaseAccessToken() {
        return getString("gamebase_access_token");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getExtraParams() {
        Object value = credentialMap.get("extra_params");
        // Anything but a Map under this key, or no value at all, gives null instead of a cast
        // failure.
        return value instanceof Map ? (Map<String, Object>) value : null;
    }
}
