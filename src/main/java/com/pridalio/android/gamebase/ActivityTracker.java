package com.pridalio.android.gamebase;

import android.app.Application;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;

import java.util.Map;

/**
 * Tracks the game's activities, so that the SDK knows whether the game is in the foreground.
 */
public final class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();

    private Map<String, Object> config;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void registerApplication(Application application) {
        ActivityLifecycleTracker.startTracking(application);
    }

    /**
     * The settings of the current run (ConfigManager's).
     */
    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }

    public boolean isForeground() {
        return ActivityLifecycleTracker.isInForeground();
    }
}
