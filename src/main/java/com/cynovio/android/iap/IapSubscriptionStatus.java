/*
 * Wraps a subscription status reply. The parent reads the common purchase fields from the JSON,
 * and this class keeps the JSON to read the status fields when asked.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A subscription's status, as the IAP server returns it.
 */
public class IapSubscriptionStatus extends IapPurchase {
    private final JSONObject json;

    public IapSubscriptionStatus(JSONObject json) {
        super(json);
        this.json = json;
    }

    /**
     * Reads the JSON on each call; a missing statusCode gives 0.
     */
    public int getStatusCode() {
        return json.optInt("statusCode");
    }

    public String getStatusDescription() {
        return json.optString("statusDescription");
    }

    @NonNull
    @Override
    public String toString() {
        return "IapSubscriptionStatus: " + json;
    }
}
