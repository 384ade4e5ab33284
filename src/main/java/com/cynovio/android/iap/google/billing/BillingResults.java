/*
 * Tests a Play Billing result for the OK response code; any other code counts as failure.
 */
package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public final class BillingResults {
    private BillingResults() {
    }

    public static boolean isSuccess(BillingResult result) {
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
}
