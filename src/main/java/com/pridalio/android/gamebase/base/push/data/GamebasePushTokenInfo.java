package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The device's push token as the push server keeps it, with the user's agreements.
 */
public class GamebasePushTokenInfo extends ValueObject {
    public String pushType;
    public String token;
    public String userId;
    public String deviceCountryCode;
    public String timezone;
    public String registeredDateTime;
    public String languageCode;
    public Agreement agreement;

    public static class Agreement extends ValueObject {
        public boolean pushEnabled;
        public boolean adAgreement;
        public boolean adAgreementNight;
    }
}
