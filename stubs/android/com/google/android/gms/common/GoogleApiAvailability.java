/*
 * Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common, not
 * served here): the error dialog is a plain alert that names the status code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.google.android.gms.common.api.CommonStatusCodes;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** Null for success, else an alert naming the code. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (errorCode == CommonStatusCodes.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(CommonStatusCodes.getStatusCodeString(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
