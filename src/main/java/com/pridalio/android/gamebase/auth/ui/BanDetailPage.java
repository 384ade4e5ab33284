/*
 * Shows a banned user's details in a web view activity and reports back when that activity closes.
 * show stores the close listener and takes the page URL from the app's manifest metadata, or falls
 * back to a bundled asset page. It then builds a GetBanInfoProtocol from localized labels and the
 * ban fields and starts WebViewActivity for a result. The host must forward onActivityResult here;
 * a matching request code fires the listener once and clears it.
 */
package com.pridalio.android.gamebase.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webpage.WebPageIntent;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.protocol.GetBanInfoProtocol;
import com.pridalio.android.gamebase.protocol.OpenContactProtocol;
import com.pridalio.android.gamebase.protocol.OpenContactSchemeType;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Locale;

final class BanDetailPage {
    /**
     * Set by show and cleared once it fires. Only one is kept, so calling show again before the
     * page closes replaces the earlier listener.
     */
    private OnClosedListener closeListener;

    public interface OnClosedListener {
        void onClosed();
    }

    BanDetailPage() {
    }

    private void notifyClosed() {
        Logger.d("BanDetailPage", "onClosed");
        OnClosedListener onClosedListener = this.closeListener;
        if (onClosedListener != null) {
            onClosedListener.onClosed();
            // Cleared after the call, so a later result with the same code does not fire it again.
            this.closeListener = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored. This must stay equal to the code passed
        // in showDetailWebView.
        if (requestCode == 38293) {
            Logger.d("BanDetailPage", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            notifyClosed();
        }
    }

    public void show(Activity activity, BanInfo banInfo, OnClosedListener listener) {
        Logger.d("BanDetailPage", "show()");
        this.closeListener = listener;
        BanDetailUrlReader banDetailUrlReader = new BanDetailUrlReader(activity);
        // A missing or empty metadata value counts as no URL, so the bundled default ban page is
        // used.
        String url = banDetailUrlReader.hasUrl() ? banDetailUrlReader.getUrl() : "file:///android_asset/Gamebase/html/ban/default-gamebase-banInfo.html";
        showDetailWebView(activity, url, banInfo);
    }

    private void showDetailWebView(Activity activity, String url, BanInfo banInfo) {
        Logger.d("BanDetailPage", "showDetailWebView(" + url + ")");
        GamebaseLanguage gamebaseLanguage = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String banDate = "";
        // banType is compared without regard to case. Any type other than the two handled here
        // leaves the date text empty.
        if (banInfo.banType.equalsIgnoreCase("TEMPORARY")) {
            // The medium date style in the device locale. beginDate and endDate are
            // formatted as epoch milliseconds, so 0 is the epoch start in the local time zone.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            banDate = dateFormat.format(Long.valueOf(banInfo.beginDate)) + " ~ " + dateFormat.format(Long.valueOf(banInfo.endDate));
        } else if (banInfo.banType.equalsIgnoreCase("PERMANENT")) {
            banDate = gamebaseLanguage.getLocalizedStringValue("ban_permanent_label");
        }
        String encodeCsUrl = "";
        // If encoding throws, the exception is swallowed and fallbackUrl is sent as an empty
        // string.
        try {
            encodeCsUrl = URLEncoder.encode(banInfo.csUrl, "utf-8");
        } catch (Exception e) {
        }
        // The support URL is percent-encoded so its own ? and & characters do not split this
        // link's query string. userId is appended without encoding.
        String openContactUrl = "gamebase://opencontact?type=" + OpenContactSchemeType.loadurl.toString() + "&purpose=openContactForBannedUser&userId=" + banInfo.userId + "&fallbackUrl=" + encodeCsUrl;
        GetBanInfoProtocol getBanInfoProtocol = new GetBanInfoProtocol(gamebaseLanguage.getLocalizedStringValue("ban_detailpage_title"),
                gamebaseLanguage.getLocalizedStringValue("ban_description_label"),
                gamebaseLanguage.getLocalizedStringValue("ban_user_id_label"), banInfo.userId,
                gamebaseLanguage.getLocalizedStringValue("ban_reason_label"), banInfo.message,
                gamebaseLanguage.getLocalizedStringValue("ban_date_label"), banDate,
                gamebaseLanguage.getLocalizedStringValue("ban_detailpage_cs_guide_message"),
                gamebaseLanguage.getLocalizedStringValue("ban_cs_label"), openContactUrl, banInfo.csInfo);
        // Binds the gateway scheme's getBanInfo and opencontact names to handlers, so calls from
        // the page reach the ban-data protocol and the contact protocol.
        WebProtocolHandler handler = new WebProtocolHandler();
        handler.setProtocol("gamebase", "getBanInfo", getBanInfoProtocol);
        handler.setProtocol("gamebase", "opencontact", new OpenContactProtocol(false));
        WebPageIntent intent = new WebPageIntent(activity, WebViewActivity.class);
        intent.setWebProtocols(handler);
        intent.setUrl(url);
        intent.setTitleText(gamebaseLanguage.getLocalizedStringValue("ban_title"));
        intent.setGamebaseDebugMode(Gamebase.isDebugMode());
        // The result comes back through onActivityResult with the same request code.
        safeStartActivityForResult(activity, intent, 38293);
    }

    /**
     * Returns without doing anything when intent is null; otherwise starts the intent for a result
     * on the given activity. The first call only writes a log entry.
     */
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the optional ban page URL from the app's manifest metadata, once, when it is
     * constructed.
     */
    private static class BanDetailUrlReader {
        private String url = null;

        public BanDetailUrlReader(Context ctx) {
            try {
                PackageManager manager = ctx.getPackageManager();
                if (manager != null) {
                    // Without the GET_META_DATA flag metaData would be null.
                    Bundle metaData = manager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
                    if (metaData != null) {
                        this.url = metaData.getString("com.gamebase.ban.detail.url");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * True only when url is neither null nor empty.
         */
        public boolean hasUrl() {
            return !TextUtils.isEmpty(this.url);
        }
    }
}
