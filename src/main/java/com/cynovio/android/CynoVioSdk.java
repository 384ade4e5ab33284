package com.cynovio.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cloud SDK's shared settings: its version, the user that its modules act for, the optional
 * policies that the user agreed to, and the debug switch.
 */
public final class CynoVioSdk {
    private static final String SDK_VERSION = "1.9.0";

    private static volatile String userId;
    private static volatile boolean debugMode = false;
    private static volatile List<String> optionalPolicies = Collections.emptyList();

    private CynoVioSdk() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static void setUserId(String userId) {
        CynoVioSdk.userId = userId;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setOptionalPolicies(List<String> policies) {
        optionalPolicies = Collections.unmodifiableList(new ArrayList<>(policies));
    }

    public static List<String> getOptionalPolicies() {
        return optionalPolicies;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
