/*
 * Sends a heartbeat request to the game server at a fixed delay, with the interval taken from
 * PreferenceStore. It skips any tick when no network manager or user ID is present. initialize
 * cancels an earlier schedule before starting a new one, and release stops it. A transport error
 * or an unsuccessful reply is logged and, if an internal report was set, sent to it.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.request.BaseRequest;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the logged-in user's session alive at the game server: a heartbeat on the shared executor
 * every interval that the preferences give, sent while a user is logged in, until release.
 */
public final class SessionManager {
    private static final String DOMAIN = "com.pridalio.android.gamebase.SessionManager";
    private static final SessionManager instance = new SessionManager();

    private NetworkManager networkManager;
    private ScheduledFuture<?> heartbeat;
    private GamebaseInternalReport report;

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Before initialize hands in the network manager no heartbeat is sent.
     */
    void prepare() {
        // The schedule keeps running after this; its ticks simply return at the null check in
        // sendHeartbeat.
        networkManager = null;
    }

    synchronized void initialize(NetworkManager networkManager, ScheduledExecutorService executor, PreferenceStore preferences) {
        this.networkManager = networkManager;
        if (heartbeat != null) {
            heartbeat.cancel(false);
        }
        // With the default of 120, the first heartbeat comes 120 s after this call, and each later
        // one comes 120 s after the previous one ends. An interval of zero or less makes
        // scheduleWithFixedDelay throw IllegalArgumentException.
        long interval = preferences.getHeartbeatIntervalSeconds();
        Logger.d("SessionManager", "initialize(heartbeat every " + interval + "s)");
        heartbeat = executor.scheduleWithFixedDelay(this::sendHeartbeat, interval, interval, TimeUnit.SECONDS);
    }

    synchronized void release() {
        if (heartbeat != null) {
            heartbeat.cancel(false);
            heartbeat = null;
        }
    }

    void setInternalReport(GamebaseInternalReport report) {
        this.report = report;
    }

    private void sendHeartbeat() {
        // The field is read once into a local, so a concurrent prepare cannot null it between the
        // check and the send.
        NetworkManager network = networkManager;
        String userId = Gamebase.getUserID();
        if (network == null || userId == null) {
            return;
        }
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        BaseRequest request = new BaseRequest("gateway", "heartbeat", info.getServerApiVersion(), info.getAppId(),
                Gamebase.getAccessToken(), BaseRequest.DEFAULT_TIMEOUT_SECONDS);
        request.addParameter("userId", userId);
        network.sendRequest(request, (task, response, error) -> {
            GamebaseException failure = error;
            // A null response with no error counts as success.
            if (failure == null && response != null && !response.isSuccessful()) {
                failure = response.toException(DOMAIN, "heartbeat failed");
            }
            if (failure != null) {
                Logger.w("SessionManager", "heartbeat failed : " + failure);
                if (report != null) {
                    report.send("heartbeat", failure.getMessage(), failure, null);
                }
            }
        });
    }
}
