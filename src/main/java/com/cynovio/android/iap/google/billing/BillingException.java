package com.cynovio.android.iap.google.billing;

import com.android.billingclient.api.BillingResult;

/**
 * A Play Billing call that did not answer OK: its response code and debug message.
 */
public class BillingException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int responseCode;

    public BillingException(BillingResult result) {
        this(result.getResponseCode(), result.getDebugMessage());
    }

    public BillingException(int responseCode, String debugMessage) {
        super(debugMessage);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
