package com.pridalio.android.gamebase.base.common;

/**
 * The configuration's zone type ("alpha", "beta", "real"), case ignored.
 */
public final class ZoneTypes {
    private ZoneTypes() {
    }

    public static boolean isAlpha(String zoneType) {
        return "alpha".equalsIgnoreCase(zoneType);
    }

    public static boolean isBeta(String zoneType) {
        return "beta".equalsIgnoreCase(zoneType);
    }
}
