/*
 * Builds and shows a two-button alert with the given title, message, button texts and listeners.
 * show may be called from any thread, because building and showing both run inside the activity's
 * runOnUiThread. The cancelable flag decides whether the back key can dismiss the alert without
 * pressing a button.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * An alert with a title, a message and two buttons, shown on the activity's UI thread.
 */
public final class SimpleAlertDialog {
    private SimpleAlertDialog() {
    }

    public static void show(Activity activity, String title, String message,
                            String positiveText, DialogInterface.OnClickListener positiveListener,
                            String negativeText, DialogInterface.OnClickListener negativeListener,
                            boolean cancelable) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(cancelable)
                .show());
    }
}
