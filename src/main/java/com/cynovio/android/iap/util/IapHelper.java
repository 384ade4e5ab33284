/*
 * Static helpers for IAP code: converting micros to a float price, giving a country code that is
 * never empty, and matching product types. The type checks compare the whole string without regard
 * to case.
 */
package com.cynovio.android.iap.util;

import android.content.Context;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;

public final class IapHelper {
    private IapHelper() {
    }

    /**
     * Micros are millionths of the currency unit: 1990000 gives 1.99.
     */
    public static float priceFloatValueOfMicros(long micros) {
        // Float division, so amounts past about seven significant digits are rounded, e.g.
        // 123456789 micros gives about 123.45679.
        return micros / 1000000f;
    }

    /**
     * The SIM's country, else the locale's, else "ZZ".
     */
    public static String getCountryCode(Context context) {
        String countryCode = TelephonyInfo.getSimCountryIso(context);
        // TextUtil.isEmpty covers a null or empty SIM country, so a device without a SIM falls
        // through to the locale.
        if (TextUtil.isEmpty(countryCode)) countryCode = LocaleUtil.getCountry();
        if (TextUtil.isEmpty(countryCode)) countryCode = "ZZ";
        return countryCode;
    }

    public static boolean isConsumable(IapProduct product) {
        // The match is on the whole string, so CONSUMABLE_AUTO_RENEWABLE is not counted as
        // consumable. A null product type gives false.
        return "CONSUMABLE".equalsIgnoreCase(product.getProductType());
    }

    public static boolean isAutoRenewable(IapProduct product) {
        return "AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    public static boolean isConsumableAutoRenewable(IapProduct product) {
        return "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }
}
