package com.pridalio.android.gamebase;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Keeps the logged-in user's session alive at the game server.
 * Interim: the session part is not yet joined; it keeps no session.
 */
public final class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    void prepare() {
    }

    void initialize(NetworkManager networkManager, ScheduledExecutorService executor, PreferenceStore preferences) {
    }

    void release() {
    }

    void setInternalReport(GamebaseInternalReport report) {
    }
}
