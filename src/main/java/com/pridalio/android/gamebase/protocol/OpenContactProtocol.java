package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.GamebaseContact;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.webprotocol.CustomSchemeHandler;
import com.pridalio.android.gamebase.contact.ContactConfiguration;

/**
 * gamebase://opencontact?type=loadurl&fallbackUrl=...: opens the customer center page at
 * fallbackUrl, in the same web view, or in the device's browser when openInBrowser is set. With
 * purpose and userId (the ban page's link), the page is GamebaseContact's URL for that user and
 * ticket purpose, and fallbackUrl only when that URL can't be had.
 */
public class OpenContactProtocol implements CustomSchemeHandler {
    /**
     * Chosen at construction: when true, open() sends the page to an ACTION_VIEW intent; otherwise
     * it loads the page in the web view.
     */
    private final boolean openInBrowser;

    public OpenContactProtocol(boolean openInBrowser) {
        this.openInBrowser = openInBrowser;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String fallbackUrl = uri.getQueryParameter("fallbackUrl");
        // Both a type of loadurl and a fallbackUrl are required, since fallbackUrl is the last
        // resort on every path below; otherwise false leaves the URL unhandled.
        if (!OpenContactSchemeType.loadurl.toString().equals(uri.getQueryParameter("type")) || fallbackUrl == null) {
            return false;
        }
        String userId = uri.getQueryParameter("userId");
        String purpose = uri.getQueryParameter("purpose");
        GamebaseContact contact = GamebaseCore.getInstance().getContact();
        // A missing user id, purpose or contact module makes the lookup impossible, so the
        // fallback opens at once.
        if (userId == null || purpose == null || contact == null) {
            open(activity, webView, fallbackUrl);
            return true;
        }
        // The lookup answers later, so true is returned before the page opens. post runs open on
        // the web view's thread, and any error switches to fallbackUrl.
        contact.requestContactURL(ContactConfiguration.newBuilder().build(), userId, purpose, (contactUrl, error) ->
                webView.post(() -> open(activity, webView, error == null ? contactUrl : fallbackUrl)));
        return true;
    }

    private void open(Activity activity, WebView webView, String url) {
        Logger.d("OpenContactProtocol", "load " + url);
        if (openInBrowser) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Creator reads this int back and treats any nonzero value as true.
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
