package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.webprotocol.CustomSchemeHandler;

/**
 * gamebase://opencontact?type=loadurl&fallbackUrl=...: opens the customer center page at
 * fallbackUrl, in the same web view, or in the device's browser when openInBrowser is set.
 */
public class OpenContactProtocol implements CustomSchemeHandler {
    private final boolean openInBrowser;

    public OpenContactProtocol(boolean openInBrowser) {
        this.openInBrowser = openInBrowser;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String fallbackUrl = uri.getQueryParameter("fallbackUrl");
        if (!OpenContactSchemeType.loadurl.toString().equals(uri.getQueryParameter("type")) || fallbackUrl == null) {
            return false;
        }
        Logger.d("OpenContactProtocol", "load " + fallbackUrl);
        if (openInBrowser) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
        } else {
            webView.loadUrl(fallbackUrl);
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(openInBrowser ? 1 : 0);
    }

    public static final Parcelable.Creator<OpenContactProtocol> CREATOR = new Parcelable.Creator<OpenContactProtocol>() {
        @Override
        public OpenContactProtocol createFromParcel(Parcel source) {
            return new OpenContactProtocol(source.readInt() != 0);
        }

        @Override
        public OpenContactProtocol[] newArray(int size) {
            return new OpenContactProtocol[size];
        }
    };
}
