package com.pridalio.android.gamebase.protocol;

import android.app.Activity;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.webprotocol.CustomSchemeHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * gamebase://getBanInfo?callback=NAME: the ban page asks for its texts; the page's function NAME
 * is called with them as one JSON object.
 */
public class GetBanInfoProtocol implements CustomSchemeHandler {
    /**
     * Key names in the order of the values array: values[i] is sent under KEYS[i], so the
     * constructor's argument order must match this list.
     */
    private static final String[] KEYS = {"title", "description", "userIdLabel", "userId", "reasonLabel", "reason",
            "dateLabel", "date", "csGuide", "csLabel", "openContactUrl", "csInfo"};
    private final String[] values;

    public GetBanInfoProtocol(String title, String description, String userIdLabel, String userId,
                              String reasonLabel, String reason, String dateLabel, String date,
                              String csGuide, String csLabel, String openContactUrl, String csInfo) {
        this(new String[]{title, description, userIdLabel, userId, reasonLabel, reason, dateLabel, date,
                csGuide, csLabel, openContactUrl, csInfo});
    }

    private GetBanInfoProtocol(String[] values) {
        this.values = values;
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView webView, String url) {
        String callback = Uri.parse(url).getQueryParameter("callback");
        // Without a callback name, the URL is left to other handlers.
        if (callback == null) {
            return false;
        }
        JSONObject info = new JSONObject();
        try {
            for (int i = 0; i < KEYS.length; i++) {
                // With org.json, putting a null text removes its key, so the page sees no entry
                // for it rather than a null.
                info.put(KEYS[i], values[i]);
            }
        } catch (JSONException e) {
            Logger.e("GetBanInfoProtocol", "The ban info can't be written.", e);
            return false;
        }
        // For a callback named show, the page runs show({...}); the script's return value is not
        // read.
        webView.evaluateJavascript(callback + "(" + info + ")", null);
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads this array back in the same order, which keeps it aligned with
        // KEYS.
        dest.writeStringArray(values);
    }

    public static final Parcelable.Creator<GetBanInfoProtocol> CREATOR = new Parcelable.Creator<GetBanInfoProtocol>() {
        @Override
        public GetBanInfoProtocol createFromParcel(Parcel source) {
            return new GetBanInfoProtocol(source.createStringArray());
        }

        @Override
        public GetBanInfoProtocol[] newArray(int size) {
            return new GetBanInfoProtocol[size];
        }
    };
}
