package com.pridalio.android.gamebase.base.push;

/**
 * What the push side is started with: the push server's URL from the launching data, the push
 * type and the zone.
 */
public class GamebaseToastPushInitSettings {
    private final String pushUrl;
    private final String pushType;
    private final String zoneType;

    public GamebaseToastPushInitSettings(String pushUrl, String pushType, String zoneType) {
        this.pushUrl = pushUrl;
        this.pushType = pushType;
        this.zoneType = zoneType;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getPushType() {
        return pushType;
    }

    public String getZoneType() {
        return zoneType;
    }
}
