package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.webprotocol.CustomSchemeHandler;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The protocols a page calls through custom-scheme URLs ("scheme://host?..."), each registered
 * under its scheme and host. A URL whose scheme and host (in any letter case) match a registered
 * protocol goes to that protocol; others are not handled here. Carried to WebViewActivity as
 * WebPageIntent's web protocols, so each protocol is Parcelable too (a CustomSchemeHandler).
 */
public class WebProtocolHandler implements CustomSchemeHandler {
    private static final String TAG = "WebProtocolHandler";

    private final Map<String, CustomSchemeHandler> protocols = new LinkedHashMap<>();

    public WebProtocolHandler() {
    }

    public void setProtocol(String scheme, String host, CustomSchemeHandler protocol) {
        protocols.put(key(scheme, host), protocol);
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        CustomSchemeHandler protocol = protocols.get(key(uri.getScheme(), uri.getHost()));
        if (protocol == null) {
            return false;
        }
        Logger.d(TAG, "shouldHandleCustomScheme(" + url + ")");
        return protocol.shouldHandleCustomScheme(activity, webView, url);
    }

    private static String key(String scheme, String host) {
        return (scheme + "://" + host).toLowerCase(Locale.US);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(protocols.size());
        for (Map.Entry<String, CustomSchemeHandler> entry : protocols.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public static final Parcelable.Creator<WebProtocolHandler> CREATOR = new Parcelable.Creator<WebProtocolHandler>() {
        @Override
        public WebProtocolHandler createFromParcel(Parcel source) {
            WebProtocolHandler handler = new WebProtocolHandler();
            for (int i = source.readInt(); i > 0; i--) {
                String key = source.readString();
                handler.protocols.put(key, source.readParcelable(WebProtocolHandler.class.getClassLoader()));
            }
            return handler;
        }

        @Override
        public WebProtocolHandler[] newArray(int size) {
            return new WebProtocolHandler[size];
        }
    };
}
