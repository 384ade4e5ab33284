/*
 * Turns a BillingException into an IapException whose result has the code and message from
 * BillingResultConverter.
 */
package com.cynovio.android.iap.google;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.billing.BillingException;

final class BillingExceptionConverter {
    private BillingExceptionConverter() {
    }

    static IapException convert(BillingException e) {
        return new IapException(BillingResultConverter.convert(e.getResponseCode(), e.getMessage()));
    }
}
