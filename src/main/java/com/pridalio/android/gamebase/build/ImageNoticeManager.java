/*
 * Shows image notices fetched from the game server. showImageNotices sends getImageNotices with
 * the display language and a timeout taken from the configuration. The reply is handled on the
 * main thread. A failure, or an empty or missing notice list, goes straight to the close callback.
 * Otherwise each notice's click scheme is collected and the web view opens on the server's
 * imagenotice page. closeImageNotices finishes the page by the web view's request code.
 */
package com.pridalio.android.gamebase.build;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.NetworkManager;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.network.NetworkResponse;
import com.pridalio.android.gamebase.request.BaseRequest;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's image notices, from the game server, in the web view: the notices page of the game
 * server, whose notices link to their click schemes. A click's scheme goes to the event callback,
 * then the close to the close callback; with no notices the close callback is told at once.
 */
public class ImageNoticeManager {
    private static final String DOMAIN = "com.pridalio.android.gamebase.build.ImageNoticeManager";
    /** WebViewManager's request code, under which the opened page is closed. */
    private static final int WEB_VIEW_REQUEST_CODE = 38292;
    private final NetworkManager networkManager;

    public ImageNoticeManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    public void showImageNotices(Activity activity, ImageNoticeConfiguration configuration,
                                 GamebaseCallback closeCallback, GamebaseDataCallback<String> eventCallback) {
        // A null configuration uses the builder defaults: a 0x80000000 background and a 5000 ms
        // timeout.
        ImageNoticeConfiguration settings = configuration != null ? configuration : ImageNoticeConfiguration.newBuilder().build();
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        // Rounds milliseconds up to whole seconds, with a minimum of 1. For example, 5000 gives 5,
        // 1500 gives 2, and 0 or a negative value gives 1, so the request never waits without
        // limit.
        BaseRequest request = new BaseRequest("gateway", "getImageNotices", info.getServerApiVersion(), info.getAppId(),
                Gamebase.getAccessToken(), (int) Math.max(1, (settings.getTimeoutMillis() + 999) / 1000));
        request.addParameter("lang", info.getDisplayLanguageCode());
        networkManager.sendRequest(request, (task, response, error) -> {
            GamebaseException failure = error;
            if (failure == null && (response == null || !response.isSuccessful())) {
                failure = response != null ? response.toException(DOMAIN, "getImageNotices failed")
                        : new GamebaseException(DOMAIN, NetworkResponse.UNKNOWN_SERVER_ERROR, "getImageNotices: no response");
            }
            // The reply is read only on success, where it is non-null. A reply without an
            // "imageNotices" array gives null and is treated as no notices.
            JSONArray notices = failure == null ? response.getJsonObject().optJSONArray("imageNotices") : null;
            // Copied into a variable that is never reassigned, because the posted lambda can only
            // capture effectively final values.
            GamebaseException result = failure;
            new Handler(Looper.getMainLooper()).post(() -> {
                // After a successful but empty reply, result is null, so the close callback is
                // told with no error.
                if (result != null || notices == null || notices.length() == 0) {
                    Logger.d("ImageNoticeManager", "No image notices to show : " + result);
                    if (closeCallback != null) {
                        closeCallback.onCallback(result);
                    }
                    return;
                }
                List<String> schemes = new ArrayList<>();
                for (int i = 0; i < notices.length(); i++) {
                    // optString returns an empty string when a notice has no clickScheme, so the
                    // schemes list keeps the same length and order as the notices.
                    schemes.add(notices.optJSONObject(i).optString("clickScheme"));
                }
                String url = networkManager.getServerUrl().replaceFirst("^ws", "http").replaceFirst("/?$", "/imagenotice")
                        + "?appId=" + Uri.encode(info.getAppId())
                        + "&backgroundColor=" + String.format("%06X%02X", settings.getBackgroundColor() & 0xFFFFFF,
                        settings.getBackgroundColor() >>> 24);
                Gamebase.openWebViewWithOptions(activity, url, null, closeCallback, schemes, eventCallback);
            });
        });
    }

    public void closeImageNotices(Activity activity) {
        // Finishes an activity started for a result under this code. If none is open, nothing
        // happens.
        activity.finishActivity(WEB_VIEW_REQUEST_CODE);
    }
}
