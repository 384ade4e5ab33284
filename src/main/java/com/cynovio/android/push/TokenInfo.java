package com.cynovio.android.push;

import org.json.JSONObject;

/**
 * A device token as the push server keeps it: the token and its push type, the user, the
 * device's country and time zone, the language, the agreement and when it was last registered.
 */
public final class TokenInfo {
    private final String pushType;
    private final String token;
    private final String userId;
    private final String country;
    private final String timezone;
    private final String language;
    private final String updateDateTime;
    private final CynoVioPushAgreement agreement;

    private TokenInfo(JSONObject json) {
        pushType = json.optString("pushType", null);
        token = json.optString("token", null);
        userId = json.optString("uid", null);
        country = json.optString("country", null);
        timezone = json.optString("timezone", null);
        language = json.optString("language", null);
        updateDateTime = json.optString("updateDateTime", null);
        agreement = CynoVioPushAgreement.newBuilder(json.optBoolean("isNotificationAgreement"))
                .setAllowAdvertisements(json.optBoolean("isAdAgreement"))
                .setAllowNightAdvertisements(json.optBoolean("isNightAdAgreement"))
                .build();
    }

    /**
     * null when the server has no token (a JSON null or no object).
     */
    static TokenInfo from(JSONObject json) {
        return json != null ? new TokenInfo(json) : null;
    }

    public String getPushType() {
        return pushType;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getCountry() {
        return country;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLanguage() {
        return language;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public CynoVioPushAgreement getAgreement() {
        return agreement;
    }

    @Override
    public String toString() {
        return "TokenInfo{pushType='" + pushType + "', token='" + token + "', userId='" + userId + "', language='"
                + language + "', agreement=" + agreement + ", updateDateTime='" + updateDateTime + "'}";
    }
}
