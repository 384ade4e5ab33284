package com.pridalio.android.gamebase.base.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * This class includes methods to return common device information.
 */
public class DeviceInfo {
    /**
     * Get the Gamebase platform ID.
     *
     * @return Platform ID
     */
    public static String getPlatformId() {
        return Platform.getId();
    }

    /**
     * <p>Get the valid Android ID.</p>
     *
     * <p>It returns null if the Android ID is invalid.</p>
     *
     * @return Android ID
     */
    public static String getValidAndroidId(Context context) {
        String androidId = getAndroidId(context);
        // Returns null below API 9, for a null ID, and for the two fixed values listed. Any other
        // ID is returned unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && androidId != null && !"0000000000000000".equals(androidId) && !"9774d56d682e549c".equals(androidId)) {
            return androidId;
        }
        return null;
    }

    /**
     * Get the OS version used by the device.
     *
     * @return OS version
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get the Android ID of the device.
     *
     * @return Android ID
     */
    public static String getAndroidId(Context context) {
        // Can return null. PreferencesUtil replaces null with the text "null" before using it as a
        // prefix.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Get the device model.
     *
     * @return device model
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Get the ISO 3166-1 two letter country code for the registered network operator.
     *
     * @return The ISO 3166-1 two letter country code for the registered network operator.
     */
    public static String getNetworkCountryIso(Context context) {
        // Reflects the current network registration, so the result can change over time or be
        // empty when the device is not registered.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkCountryIso();
    }

    /**
     * Get the MCC (mobile country code) and MNC (mobile network code) of the registered network operator.
     *
     * @return The MCC+MNC (mobile country code + mobile network code) as a String of the operator of the current registered, or null if unknown.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperator();
    }

    /**
     * Get the name of the registered network operator.
     *
     * @return service provider name if its known
     */
    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Get the ISO 3166-1 two letter country code for the SIM provider.
     *
     * @return The ISO 3166-1 two letter country code for the SIM provider.
     */
    public static String getSimCountryIso(Context context) {
        // Depends on the inserted SIM, so the result can be empty when no SIM is present.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimCountryIso();
    }

    /**
     * Get the MCC (mobile country code) and MNC (mobile network code) of the SIM operator.
     *
     * @return MCC+MNC (mobile country code) as a String
     */
    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperator();
    }

    /**
     * Gets the name of the SIM operator.
     *
     * @return service provider name if its known
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }
}
