package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.util.StringUtils;
import com.pridalio.android.gamebase.base.webpage.WebPageIntent;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.contact.ContactTicketKt;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.json.JSONObject;

import java.util.Map;

/**
 * The customer centre: its URL for the user, and its page in the web view. The URL is the
 * launching data's customer centre page (with the configuration's additional path) for the app,
 * the display language and the user with a short-term ticket, plus the configuration's user name
 * and extra data.
 */
public final class GamebaseContact {
    private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseContact";
    /** The app's launching data has no customer centre page. */
    static final int CONTACT_URL_MISSING = 6911;
    static final String PURPOSE_OPEN_CONTACT = "openContact";
    /** The request code of the customer centre's page in WebViewActivity. */
    static final int REQUEST_CODE = 38294;
    private final NetworkManager networkManager;
    private GamebaseCallback closeCallback;

    GamebaseContact(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    /**
     * The callback is told when the page closes, or with the error that kept it from opening.
     */
    void openContact(Activity activity, ContactConfiguration configuration, GamebaseCallback callback) {
        requestContactURL(configuration, (url, error) -> new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                callback.onCallback(error);
                return;
            }
            closeCallback = callback;
            WebPageIntent intent = new WebPageIntent(activity, WebViewActivity.class);
            intent.setUrl(url);
            intent.setGamebaseDebugMode(Gamebase.isDebugMode());
            activity.startActivityForResult(intent, REQUEST_CODE);
        }));
    }

    /**
     * The page's close: the callback is cleared on the first result, so it is told once.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        GamebaseCallback callback = closeCallback;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        closeCallback = null;
        callback.onCallback(null);
    }

    void requestContactURL(ContactConfiguration configuration, GamebaseDataCallback<String> callback) {
        requestContactURL(configuration, AuthManager.getInstance().getUserId(), PURPOSE_OPEN_CONTACT, callback);
    }

    /**
     * The URL for the given user and ticket purpose (ContactTicketKt.PURPOSE_BANNED_USER for a
     * user who can't log in); with no user, the page without one.
     */
    public void requestContactURL(ContactConfiguration configuration, String userId, String purpose,
                                  GamebaseDataCallback<String> callback) {
        LaunchingInfo info = LaunchingController.getInstance().getLaunchingInfo();
        String csUrl = info != null ? info.getCsUrl() : null;
        if (StringUtils.isNullOrEmpty(csUrl)) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, CONTACT_URL_MISSING,
                    "The app has no customer centre page."));
            return;
        }
        if (userId == null) {
            callback.onCallback(buildUrl(csUrl, configuration, null, null), null);
            return;
        }
        ContactTicketKt.issueContactTicket(networkManager, userId, purpose, (ticket, error) ->
                callback.onCallback(error == null ? buildUrl(csUrl, configuration, userId, ticket) : null, error));
    }

    private static String buildUrl(String csUrl, ContactConfiguration configuration, String userId, String ticket) {
        String additional = configuration != null ? configuration.getAdditionalURL() : null;
        Uri.Builder url = Uri.parse(csUrl + (additional != null ? additional : "")).buildUpon()
                .appendQueryParameter("appId", GamebaseSystemInfo.getInstance().getAppId())
                .appendQueryParameter("lang", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        if (userId != null) {
            url.appendQueryParameter("userId", userId).appendQueryParameter("ticket", ticket);
        }
        if (configuration != null && configuration.getUserName() != null) {
            url.appendQueryParameter("userName", configuration.getUserName());
        }
        Map<String, String> extraData = configuration != null ? configuration.getExtraData() : null;
        if (extraData != null) {
            url.appendQueryParameter("extraData", new JSONObject(extraData).toString());
        }
        return url.build().toString();
    }
}
