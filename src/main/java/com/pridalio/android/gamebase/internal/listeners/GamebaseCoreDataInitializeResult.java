/*
 * Carries one initialize's outcome in three final fields set by the constructor. Nothing checks
 * them, so any field may be null.
 */
package com.pridalio.android.gamebase.internal.listeners;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * What one initialize ended with: its configuration, the launching info and the error.
 */
public class GamebaseCoreDataInitializeResult {
    private final GamebaseConfiguration configuration;
    private final LaunchingInfo launchingInfo;
    private final GamebaseException exception;

    public GamebaseCoreDataInitializeResult(GamebaseConfiguration configuration, LaunchingInfo launchingInfo, GamebaseException exception) {
        this.configuration = configuration;
        this.launchingInfo = launchingInfo;
        this.exception = exception;
    }

    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    /**
     * Returned as given to the constructor. Nothing here ties its presence to whether
     * launchingInfo is set.
     */
    public GamebaseException getException() {
        return exception;
    }
}
