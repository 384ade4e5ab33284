package com.pridalio.android.gamebase.build;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseInternalReport;
import com.pridalio.android.gamebase.NetworkManager;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Sends the game's level-ups and user data to the game server for the logged-in user.
 * Interim: the analytics part is not yet joined, so the calls only log that.
 */
public class AnalyticsManager {
    private static final String NOT_JOINED = "The analytics part is not yet joined.";
    private final NetworkManager networkManager;

    public AnalyticsManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    public void initialize(GamebaseConfiguration configuration) {
    }

    public void release() {
    }

    public void setInternalReport(GamebaseInternalReport report) {
    }

    public void traceLevelUp(LevelUpData levelUpData) {
        Logger.w("AnalyticsManager", NOT_JOINED);
    }

    public void setGameUserData(GameUserData gameUserData) {
        Logger.w("AnalyticsManager", NOT_JOINED);
    }
}
