package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.webpage.WebPageIntent;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens pages in Gamebase's web view (WebViewActivity). The page's close comes back through
 * onActivityResult under REQUEST_CODE: an allowed custom-scheme URL the page moved to goes to the
 * data callback, then the close to the callback, once per opened page.
 */
public final class WebViewManager {
    private static final String TAG = "WebViewManager";
    static final int REQUEST_CODE = 38292;
    /** What openWebView shows when given no URL. */
    static final String BLANK_URL = "about:blank";

    private GamebaseCallback closeCallback;
    private GamebaseDataCallback<String> schemeCallback;

    void openWebView(Activity activity) {
        openWebView(activity, BLANK_URL);
    }

    void openWebView(Activity activity, String url) {
        openWebView(activity, url, null, null, null, null);
    }

    void openWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration, GamebaseCallback callback,
                     List<String> allowedSchemes, GamebaseDataCallback<String> dataCallback) {
        Logger.d(TAG, "openWebView(" + url + ")");
        closeCallback = callback;
        schemeCallback = dataCallback;
        WebPageIntent intent = new WebPageIntent(activity, WebViewActivity.class);
        intent.setUrl(url);
        if (configuration != null) {
            intent.setTitleText(configuration.getTitle());
            intent.setNavigationBarVisible(configuration.isNavigationBarVisible());
        }
        if (allowedSchemes != null) {
            intent.putStringArrayListExtra(WebViewActivity.EXTRA_ALLOWED_SCHEMES, new ArrayList<>(allowedSchemes));
        }
        intent.setGamebaseDebugMode(Gamebase.isDebugMode());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    void loadUrl(WebView webView, String url) {
        Logger.d(TAG, "loadUrl(" + url + ")");
        webView.loadUrl(url);
    }

    /**
     * The callbacks are cleared on the first result, so a repeated result cannot notify twice.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        GamebaseCallback callback = closeCallback;
        GamebaseDataCallback<String> dataCallback = schemeCallback;
        closeCallback = null;
        schemeCallback = null;
        String schemeUrl = data == null ? null : data.getStringExtra(WebViewActivity.EXTRA_SCHEME_URL);
        if (schemeUrl != null && dataCallback != null) {
            dataCallback.onCallback(schemeUrl, null);
        }
        if (callback != null) {
            callback.onCallback(null);
        }
    }
}
