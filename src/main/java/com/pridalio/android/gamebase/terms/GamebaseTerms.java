/*
 * Queries, updates and shows the game's terms through the gateway server, and keeps track of
 * whether the current user or device has agreed. The agreed sequence, version and JSON contents
 * live in three fields that store() writes together, in memory and in preferences. isAgreed()
 * reads them, and showTerms and onLaunchingTerms act on the result. Network replies pass through
 * errorOf, which also sends failures to the internal report once one is set, and results reach
 * callers on the main thread.
 */
package com.pridalio.android.gamebase.terms;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseInternalReport;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.NetworkManager;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.network.NetworkResponse;
import com.pridalio.android.gamebase.request.BaseRequest;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The game's terms at the game server and the user's agreement to them. The user (or, before
 * login, the device) agreed when the server last said so; the agreed terms' sequence, version and
 * contents are kept in the preferences (terms_sequence, terms_version, terms_update_payload).
 */
public class GamebaseTerms {
    private static final String DOMAIN = "com.pridalio.android.gamebase.terms.GamebaseTerms";
    private static final String TERMS_SCHEME = "gamebase://terms";
    private final NetworkManager networkManager;
    /**
     * A negative value, as written by store(-1, null, null), marks no agreement together with the
     * two null fields below.
     */
    private int termsSequence;
    private String termsVersion;
    private String termsUpdatePayload;
    /**
     * Set later through setInternalReport; until then, failures are only logged.
     */
    private GamebaseInternalReport report;

    public GamebaseTerms(NetworkManager networkManager, int termsSequence, String termsVersion, String termsUpdatePayload) {
        this.networkManager = networkManager;
        this.termsSequence = termsSequence;
        this.termsVersion = termsVersion;
        this.termsUpdatePayload = termsUpdatePayload;
    }

    /**
     * The terms and the user's answers; the stored agreement follows the server's "agreed".
     */
    public void queryTerms(GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        networkManager.sendRequest(newRequest("queryTerms"), (task, response, error) -> {
            GamebaseException failure = errorOf(response, error, "queryTerms");
            GamebaseQueryTermsResult result = null;
            if (failure == null) {
                try {
                    result = ValueObject.fromJson(response.getJsonString(), GamebaseQueryTermsResult.class);
                    JSONObject body = response.getJsonObject();
                    // Only a true agreed stores the answer; any other reply clears the stored
                    // agreement.
                    if (body.optBoolean("agreed", false)) {
                        // The stored payload is the contents array as text. A reply that says
                        // agreed but has no contents array throws here and is reported as
                        // UNKNOWN_SERVER_ERROR.
                        store(result.termsSeq, result.termsVersion, body.optJSONArray("contents").toString());
                    } else {
                        store(-1, null, null);
                    }
                } catch (Exception e) {
                    failure = new GamebaseException(DOMAIN, NetworkResponse.UNKNOWN_SERVER_ERROR, e.getMessage(), e);
                }
            }
            // Final copies for the posted lambda, which can only capture effectively final locals.
            GamebaseQueryTermsResult data = result;
            GamebaseException exception = failure;
            new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(data, exception));
        });
    }

    /**
     * Sends the user's answers to the given terms; once the server takes them they are stored.
     */
    public void updateTerms(int termsSeq, String termsVersion, List<GamebaseUpdateTermsContent> contents, GamebaseCallback callback) {
        BaseRequest request = newRequest("updateTerms");
        request.addParameter("termsSeq", termsSeq);
        request.addParameter("termsVersion", termsVersion);
        request.addPayload("contents", contents);
        networkManager.sendRequest(request, (task, response, error) -> {
            GamebaseException failure = errorOf(response, error, "updateTerms");
            if (failure == null) {
                JSONArray payload = new JSONArray();
                // The stored payload is rebuilt from what was sent. A content whose JSON can't be
                // parsed is logged and left out, and the rest are still stored.
                for (GamebaseUpdateTermsContent content : contents) {
                    try {
                        payload.put(new JSONObject(content.toJsonString()));
                    } catch (Exception e) {
                        Logger.w("GamebaseTerms", "A content can't be stored : " + e.getMessage());
                    }
                }
                store(termsSeq, termsVersion, payload.toString());
            }
            // The callback runs on the main thread whether or not the update succeeded.
            new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(failure));
        });
    }

    /**
     * Opens the game server's terms page in the web view, unless the terms are agreed and the
     * configuration does not force it. The page's answer (gamebase://terms?data={termsSeq,
     * termsVersion, contents}) is sent as updateTerms and given back as the container's data; a
     * page closed without an answer gives back null data and no error.
     */
    public void showTerms(Activity activity, GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
        // Agreed terms skip the page and give null data with no error, unless forceShow is set.
        if (isAgreed() && (configuration == null || !configuration.isForceShow())) {
            callback.onCallback(null, null);
            return;
        }
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        // The server URL becomes the page URL: a leading ws turns into http (wss into https), and
        // an optional trailing slash is replaced by /terms. So paths ending in gw or gw/ both
        // become gw/terms.
        String url = networkManager.getServerUrl().replaceFirst("^ws", "http").replaceFirst("/?$", "/terms")
                + "?appId=" + Uri.encode(info.getAppId()) + "&lang=" + Uri.encode(info.getDisplayLanguageCode());
        String[] answer = new String[1];
        Gamebase.openWebViewWithOptions(activity, url, null, closed -> onTermsPageClosed(answer[0], callback),
                Collections.singletonList(TERMS_SCHEME), (schemeUrl, error) -> answer[0] = schemeUrl);
    }

    private void onTermsPageClosed(String schemeUrl, GamebaseDataCallback<GamebaseDataContainer> callback) {
        String data = schemeUrl != null ? Uri.parse(schemeUrl).getQueryParameter("data") : null;
        // No recorded answer, or one without data, means the user closed the page without
        // answering.
        if (data == null) {
            callback.onCallback(null, null);
            return;
        }
        try {
            JSONObject answer = new JSONObject(data);
            JSONArray contents = answer.getJSONArray("contents");
            List<GamebaseUpdateTermsContent> answers = new ArrayList<>();
            for (int i = 0; i < contents.length(); i++) {
                // Each entry must have termsContentSeq and agreed; a missing key or a wrong type
                // throws and ends in error 3 below.
                answers.add(new GamebaseUpdateTermsContent(contents.getJSONObject(i).getInt("termsContentSeq"),
                        contents.getJSONObject(i).getBoolean("agreed")));
            }
            // On success, the container holds the page's raw data string, not the parsed answers.
            updateTerms(answer.getInt("termsSeq"), answer.getString("termsVersion"), answers,
                    error -> callback.onCallback(error == null ? new GamebaseDataContainer(data) : null, error));
        } catch (Exception e) {
            callback.onCallback(null, new GamebaseException(DOMAIN, 3, "The terms page's answer can't be read: " + data, e));
        }
    }

    public boolean isAgreed() {
        // All three must be set; store(-1, null, null) fails the first test, so it always reads as
        // not agreed.
        return termsSequence >= 0 && termsVersion != null && termsUpdatePayload != null;
    }

    /**
     * The launching data's terms section: an agreement to other terms than these no longer holds.
     */
    public void onLaunchingTerms(Map<String, Object> launchingTerms) {
        if (launchingTerms == null || !isAgreed()) {
            return;
        }
        Object seq = launchingTerms.get("termsSeq");
        Object version = launchingTerms.get("termsVersion");
        // A sequence that is not a number, or any change of sequence or version, clears the
        // agreement. For stored 3 and 1.0, launching data of 3 and 1.1 clears it, while 3 and 1.0
        // keep it.
        if (!(seq instanceof Number) || ((Number) seq).intValue() != termsSequence || !termsVersion.equals(version)) {
            Logger.d("GamebaseTerms", "The terms changed to " + seq + "/" + version + ".");
            store(-1, null, null);
        }
    }

    public void setInternalReport(GamebaseInternalReport report) {
        this.report = report;
    }

    public void release() {
    }

    /**
     * A terms request for the logged-in user, or for the device before login.
     */
    private static BaseRequest newRequest(String apiId) {
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        // Per BaseRequest, the access token is added as a header only when Gamebase has one.
        BaseRequest request = new BaseRequest("gateway", apiId, info.getServerApiVersion(), info.getAppId(),
                Gamebase.getAccessToken(), BaseRequest.DEFAULT_TIMEOUT_SECONDS);
        request.addParameter("userId", Gamebase.getUserID());
        // deviceKey is sent with every request, so requests made before login still name the
        // device.
        request.addParameter("deviceKey", info.getDeviceKey());
        return request;
    }

    private GamebaseException errorOf(NetworkResponse response, GamebaseException error, String apiId) {
        GamebaseException failure = error;
        // A transport error takes precedence; otherwise a missing or unsuccessful response becomes
        // the failure.
        if (failure == null && (response == null || !response.isSuccessful())) {
            failure = response != null ? response.toException(DOMAIN, apiId + " failed")
                    : new GamebaseException(DOMAIN, NetworkResponse.UNKNOWN_SERVER_ERROR, apiId + ": no response");
        }
        if (failure != null) {
            Logger.w("GamebaseTerms", apiId + " failed : " + failure);
            if (report != null) {
                // The API id names the report, so queryTerms and updateTerms failures can be told
                // apart.
                report.send(apiId, failure.getMessage(), failure, null);
            }
        }
        return failure;
    }

    /**
     * Synchronized so the three fields and their preference keys change together for any caller;
     * the fields are set before preferences are touched.
     */
    private synchronized void store(int termsSeq, String termsVersion, String payload) {
        this.termsSequence = termsSeq;
        this.termsVersion = termsVersion;
        this.termsUpdatePayload = payload;
        // A null payload means no agreement, so all three keys are removed rather than written,
        // and isAgreed then returns false.
        if (payload == null) {
            PreferencesUtil.remove("terms_sequence");
            PreferencesUtil.remove("terms_version");
            PreferencesUtil.remove("terms_update_payload");
            return;
        }
        PreferencesUtil.putEncryptedInt("terms_sequence", termsSeq);
        PreferencesUtil.putEncryptedString("terms_version", termsVersion);
        PreferencesUtil.putEncryptedString("terms_update_payload", payload);
    }
}
