package com.pridalio.android.gamebase.base.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.webpage.WebPageIntent;
import com.pridalio.android.gamebase.base.webprotocol.CustomSchemeHandler;

import java.util.ArrayList;

/**
 * Shows a WebPageIntent's page: its URL in a WebView under a bar with its title and a close
 * button (the bar hides when the intent's navigation bar is not visible).
 * A URL the page moves to goes first to the intent's web protocols; then, if it starts with one
 * of the EXTRA_ALLOWED_SCHEMES, it goes back to the caller as the result's EXTRA_SCHEME_URL
 * (RESULT_OK), closing the page unless auto close by custom scheme is turned off. The close
 * button and the back key finish it with no result data (RESULT_CANCELED unless a scheme set
 * one).
 */
public class WebViewActivity extends Activity {
    private static final String TAG = "WebViewActivity";
    /** ArrayList of URL beginnings ("mygame://" or "mygame://close") handed back to the caller. */
    public static final String EXTRA_ALLOWED_SCHEMES = "allowed_schemes";
    /** Result extra: the allowed custom-scheme URL the page moved to. */
    public static final String EXTRA_SCHEME_URL = "scheme_url";

    private WebPageIntent pageIntent;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageIntent = new WebPageIntent(getIntent());
        Logger.d(TAG, "onCreate(" + pageIntent.getUrl() + ")");
        setContentView(R.layout.gamebase_webview);
        findViewById(R.id.gamebase_webview_navigation_bar).setVisibility(pageIntent.isNavigationBarVisible() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.gamebase_webview_title)).setText(pageIntent.getTitleText());
        findViewById(R.id.gamebase_webview_close).setOnClickListener(v -> finish());
        WebView.setWebContentsDebuggingEnabled(pageIntent.isGamebaseDebugMode());
        webView = findViewById(R.id.gamebase_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
        webView.loadUrl(pageIntent.getUrl());
    }

    @SuppressWarnings("deprecation")
    private boolean handleUrl(String url) {
        CustomSchemeHandler protocols = pageIntent.getWebProtocols();
        if (protocols != null && protocols.shouldHandleCustomScheme(this, webView, url)) {
            return true;
        }
        ArrayList<String> allowedSchemes = pageIntent.getStringArrayListExtra(EXTRA_ALLOWED_SCHEMES);
        if (allowedSchemes != null) {
            for (String scheme : allowedSchemes) {
                if (url.startsWith(scheme)) {
                    Logger.d(TAG, "Allowed scheme: " + url);
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_SCHEME_URL, url));
                    if (pageIntent.isAutoCloseByCustomScheme()) {
                        finish();
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
