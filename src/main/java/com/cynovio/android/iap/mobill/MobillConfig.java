package com.cynovio.android.iap.mobill;

import com.cynovio.android.ServiceZone;

import java.net.URL;

/**
 * Where the IAP server is. A forced URL wins; else the system property {@value #URL_PROPERTY};
 * else the zone's own address.
 */
public final class MobillConfig {
    public static final String URL_PROPERTY = "cynovio.iap.url";

    private static volatile URL forcedUrl;

    private MobillConfig() {
    }

    /**
     * A null URL clears the forced one.
     */
    public static void setForcedUrl(URL url) {
        forcedUrl = url;
    }

    public static URL getForcedUrl() {
        return forcedUrl;
    }

    static String getServerUrl(ServiceZone zone, boolean accelerationDomain) {
        URL forced = forcedUrl;
        if (forced != null) return forced.toString();
        String property = System.getProperty(URL_PROPERTY);
        if (property != null && !property.isEmpty()) return property;
        switch (zone) {
            case ALPHA:
                return "https://alpha-api-iap.cloud.pridalio.com";
            case BETA:
                return "https://beta-api-iap.cloud.pridalio.com";
            default:
                return accelerationDomain ? "https://global-api-iap.cloud.pridalio.com" : "https://api-iap.cloud.pridalio.com";
        }
    }
}
