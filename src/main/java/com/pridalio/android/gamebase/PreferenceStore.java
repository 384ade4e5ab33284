package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.PreferencesUtil;

/**
 * The SDK's stored values, for the modules that are handed it (the session manager).
 */
public final class PreferenceStore {
    /** Seconds between two heartbeats of the logged-in user's session. */
    static final String KEY_HEARTBEAT_INTERVAL_SECONDS = "gamebase.session.heartbeat_interval_seconds";
    static final int DEFAULT_HEARTBEAT_INTERVAL_SECONDS = 120;

    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    int getHeartbeatIntervalSeconds() {
        return PreferencesUtil.getInt(KEY_HEARTBEAT_INTERVAL_SECONDS, DEFAULT_HEARTBEAT_INTERVAL_SECONDS);
    }
}
