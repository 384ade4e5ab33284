package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.List;

/**
 * Opens pages in Gamebase's web view.
 * Interim: the web view part is not yet joined, so a call with a callback ends in NotJoined's
 * error.
 */
public final class WebViewManager {
    private static final String PART = "web view";

    void openWebView(Activity activity) {
        Logger.w("WebViewManager", NotJoined.error(PART).getMessage());
    }

    void openWebView(Activity activity, String url) {
        Logger.w("WebViewManager", NotJoined.error(PART).getMessage());
    }

    void openWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration, GamebaseCallback callback,
                     List<String> allowedSchemes, GamebaseDataCallback<String> dataCallback) {
        if (callback != null) {
            callback.onCallback(NotJoined.error(PART));
        }
    }

    void loadUrl(WebView webView, String url) {
        Logger.w("WebViewManager", NotJoined.error(PART).getMessage());
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
