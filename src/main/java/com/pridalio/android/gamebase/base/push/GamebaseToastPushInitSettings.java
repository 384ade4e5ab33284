package com.pridalio.android.gamebase.base.push;

/**
 * What the push side is started with: the push server's URL and the push app key from the
 * launching data, the push type and the zone.
 */
public class GamebaseToastPushInitSettings {
    private final String pushUrl;
    private final String appKey;
    private final String pushType;
    private final String zoneType;

    public GamebaseToastPushInitSettings(String pushUrl, String appKey, String pushType, String zoneType) {
        this.pushUrl = pushUrl;
        this.appKey = appKey;
        this.pushType = pushType;
        this.zoneType = zoneType;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPushType() {
        return pushType;
    }

    public String getZoneType() {
        return zoneType;
    }
}
