/*
 * Sends analytics for the logged-in user. traceLevelUp and setGameUserData each build a gateway
 * request through newRequest, add their fields and pass it to send. Nothing reaches the caller: a
 * missing user or missing data only logs a warning. A failed send is logged and, when an internal
 * report has been set, also reported. initialize and release do nothing, so sends work right after
 * construction.
 */
package com.pridalio.android.gamebase.build;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseInternalReport;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.NetworkManager;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.network.NetworkResponse;
import com.pridalio.android.gamebase.request.BaseRequest;

/**
 * Sends the game's level-ups and user data to the game server for the logged-in user.
 */
public class AnalyticsManager {
    private static final String DOMAIN = "com.pridalio.android.gamebase.build.AnalyticsManager";
    private final NetworkManager networkManager;
    /**
     * Read inside the reply callback, not when the request is sent, so a report set after a send
     * still gets that send's failure. While it is null, failures are only logged.
     */
    private GamebaseInternalReport report;

    public AnalyticsManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    public void initialize(GamebaseConfiguration configuration) {
    }

    public void release() {
    }

    public void setInternalReport(GamebaseInternalReport report) {
        this.report = report;
    }

    public void traceLevelUp(LevelUpData levelUpData) {
        BaseRequest request = newRequest("traceLevelUp");
        // A null request means nobody is logged in. Both cases end here with the same warning and
        // nothing is sent.
        if (request == null || levelUpData == null) {
            Logger.w("AnalyticsManager", "traceLevelUp() : no logged-in user or no data.");
            return;
        }
        request.addParameter("userLevel", levelUpData.userLevel);
        request.addParameter("levelUpTime", levelUpData.levelUpTime);
        send(request);
    }

    public void setGameUserData(GameUserData gameUserData) {
        BaseRequest request = newRequest("setGameUserData");
        if (request == null || gameUserData == null) {
            Logger.w("AnalyticsManager", "setGameUserData() : no logged-in user or no data.");
            return;
        }
        request.addParameter("userLevel", gameUserData.userLevel);
        request.addParameter("channelId", gameUserData.channelId);
        request.addParameter("characterId", gameUserData.characterId);
        request.addParameter("characterClassId", gameUserData.characterClassId);
        send(request);
    }

    /**
     * A request of the logged-in user, or null when nobody is logged in.
     */
    private static BaseRequest newRequest(String apiId) {
        // The user id is the login check: without it no request is built and no token is read.
        String userId = Gamebase.getUserID();
        if (userId == null) {
            return null;
        }
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        // Every analytics request uses the default timeout. Only the apiId differs between the two
        // senders.
        BaseRequest request = new BaseRequest("gateway", apiId, info.getServerApiVersion(), info.getAppId(),
                Gamebase.getAccessToken(), BaseRequest.DEFAULT_TIMEOUT_SECONDS);
        // Each request carries userId before the caller adds its own fields, so a caller parameter
        // named userId would overwrite it.
        request.addParameter("userId", userId);
        return request;
    }

    private void send(BaseRequest request) {
        networkManager.sendRequest(request, (task, response, error) -> {
            GamebaseException failure = error;
            // A reply with no transport error can still be a server-side failure, so an
            // unsuccessful reply also counts. A null reply with a null error is turned into an
            // 8999 failure.
            if (failure == null && (response == null || !response.isSuccessful())) {
                // toException takes the reply's resultCode as the code and turns 0 into 8999. For
                // example, code 0 with server message "DENIED" gives code 8999 and text
                // "traceLevelUp failed (server: DENIED)".
                failure = response != null ? response.toException(DOMAIN, request.getApiId() + " failed")
                        : new GamebaseException(DOMAIN, NetworkResponse.UNKNOWN_SERVER_ERROR, request.getApiId() + ": no response");
            }
            if (failure != null) {
                Logger.w("AnalyticsManager", request.getApiId() + " failed : " + failure);
                if (report != null) {
                    report.send(request.getApiId(), failure.getMessage(), failure, null);
                }
            }
        });
    }
}
