/*
 * Maps a Play Billing response code and debug message to an IapResult through ResultCodes, taking
 * either a BillingResult or the two raw values.
 */
package com.cynovio.android.iap.google;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.iap.IapResult;

import welmerix.ResultCodes;

/**
 * Play Billing's result as an {@link IapResult}: known codes kept, others 9999.
 */
final class BillingResultConverter {
    private BillingResultConverter() {
    }

    static IapResult convert(BillingResult result) {
        return convert(result.getResponseCode(), result.getDebugMessage());
    }

    static IapResult convert(int responseCode, String debugMessage) {
        // Both ResultCodes calls receive the raw response code, but only the code stored in the
        // result is normalized.
        return new IapResult(ResultCodes.normalizeCode(responseCode), ResultCodes.getErrorMessage(responseCode, debugMessage));
    }
}
