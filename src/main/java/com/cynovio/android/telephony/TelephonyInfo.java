package com.cynovio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyInfo {
    private TelephonyInfo() {
    }

    /**
     * The SIM's country code in upper case, or null when the device has no telephony or SIM.
     */
    public static String getSimCountryIso(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = manager != null ? manager.getSimCountryIso() : null;
        return iso == null || iso.isEmpty() ? null : iso.toUpperCase(java.util.Locale.US);
    }
}
