/*
 * Shows the ban alert and links it to the detail page. Choosing the detail button opens
 * BanDetailPage, and when that page closes the alert is shown again. The user therefore keeps
 * coming back to the alert until they press close, which calls dismissCallback. The host activity
 * must forward onActivityResult here so the detail page can detect that it closed.
 */
package com.pridalio.android.gamebase.auth.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;

public class BanPopup {
    /**
     * A single page object is reused across openings and holds the pending close listener.
     */
    private final BanDetailPage detailPage = new BanDetailPage();

    private void onDetailPageClosed(Activity activity, BanInfo banInfo, DismissCallback dismissCallback) {
        Logger.v("AuthSystemPopup", "Ban detail page closed.");
        showBanPopup(activity, banInfo, dismissCallback);
    }

    private void onShowDetailClicked(Activity activity, BanInfo banInfo, DismissCallback dismissCallback, DialogInterface dialog, int which) {
        // The close listener reopens this popup with the same activity, ban info and callback,
        // rather than dismissing it.
        this.detailPage.show(activity, banInfo, () -> onDetailPageClosed(activity, banInfo, dismissCallback));
    }

    private static void onCloseClicked(DismissCallback dismissCallback, DialogInterface dialog, int which) {
        Logger.v("AuthSystemPopup", "Ban popup closed.");
        dismissCallback.onDismiss();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.detailPage.onActivityResult(requestCode, resultCode, data);
    }

    public void showBanPopup(Activity activity, BanInfo banInfo, DismissCallback dismissCallback) {
        Logger.d("AuthSystemPopup", "showBanPopup()");
        // Both button handlers capture the same activity, banInfo and dismissCallback, so every
        // time the alert is shown again it still ends with the original callback.
        SimpleAlertDialog.show(activity, GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_title"), GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_user_message"), GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_show_detail_button"), (dialog, which) -> onShowDetailClicked(activity, banInfo, dismissCallback, dialog, which), GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button"), (dialog, which) -> onCloseClicked(dismissCallback, dialog, which), false);
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
