package com.pridalio.android.gamebase;

/**
 * The SDK's stored values, for the modules that are handed it (the session manager).
 */
public final class PreferenceStore {
    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }
}
