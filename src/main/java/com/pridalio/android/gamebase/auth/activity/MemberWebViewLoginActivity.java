/*
 * Runs the login in a WebView with JavaScript on, whose LoginClient passes every navigation to
 * handleUrl and main-frame load errors to an error result. Each path that sets a result also
 * finishes the activity.
 */
package com.pridalio.android.gamebase.auth.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * The member web login: loads the login page ("url") and, when the page sends the browser to
 * "serviceCallbackUrl", ends with RESULT_OK and that address's authSession, accessToken and
 * authCode query values as extras. Back ends with RESULT_CANCELED; a page that fails to load ends
 * with RESULT_FIRST_USER and the extras errorJsonString and loginUrl.
 */
public class MemberWebViewLoginActivity extends Activity {
    private static final String TAG = "MemberWebViewLogin";
    private String serviceCallbackUrl;
    private String loginUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Kept in a field because the error result hands the login URL back.
        loginUrl = intent.getStringExtra("url");
        serviceCallbackUrl = intent.getStringExtra("serviceCallbackUrl");
        setTitle(intent.getStringExtra("title"));

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoginClient());
        setContentView(webView);
        Logger.d(TAG, "load " + loginUrl);
        webView.loadUrl(loginUrl);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private boolean handleUrl(String url) {
        // Matching is by prefix, so the callback address followed by any path or query counts.
        // Returning false lets the WebView load the page itself, and every page loads normally
        // when no serviceCallbackUrl was given.
        if (serviceCallbackUrl == null || url == null || !url.startsWith(serviceCallbackUrl)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Intent data = new Intent();
        // A query parameter the address lacks becomes a null extra.
        data.putExtra("authSession", uri.getQueryParameter("authSession"));
        data.putExtra("accessToken", uri.getQueryParameter("accessToken"));
        data.putExtra("authCode", uri.getQueryParameter("authCode"));
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    private final class LoginClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer Android versions call this overload and older ones call the String overload
            // below, so both route to handleUrl for the same result.
            return handleUrl(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failed subresources such as images or scripts are ignored; only the page itself
            // failing ends the login.
            if (!request.isForMainFrame()) {
                return;
            }
            // The WebView's error code and description become the exception, which goes back as
            // JSON so the caller can rebuild it.
            GamebaseException exception = new GamebaseException(TAG, error.getErrorCode(),
                    String.valueOf(error.getDescription()));
            Intent data = new Intent();
            data.putExtra("errorJsonString", exception.toJsonString());
            data.putExtra("loginUrl", loginUrl);
            setResult(RESULT_FIRST_USER, data);
            finish();
        }
    }
}
