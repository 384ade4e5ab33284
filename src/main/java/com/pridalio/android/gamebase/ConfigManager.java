package com.pridalio.android.gamebase;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's settings of the current run and the internal report that goes with them; a new
 * initialize clears both.
 */
public final class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    private final Map<String, Object> config = new HashMap<>();
    private GamebaseInternalReport internalReport;

    public static ConfigManager getInstance() {
        return instance;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public GamebaseInternalReport getInternalReport() {
        return internalReport;
    }

    public void setInternalReport(GamebaseInternalReport internalReport) {
        this.internalReport = internalReport;
    }

    public void clear() {
        config.clear();
        internalReport = null;
    }
}
