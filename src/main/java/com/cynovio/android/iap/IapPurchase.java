/*
 * Wraps a verified purchase as the server's JSON object and reads each field from it on demand.
 * Getters return "" for a missing string, except the ones that pass null as their fallback, which
 * return null.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A purchase that the IAP server verified, as the server returns it.
 */
public class IapPurchase {
    /**
     * Kept whole rather than copied into fields, so every getter reads it on each call.
     */
    private final JSONObject json;

    public IapPurchase(JSONObject json) {
        this.json = json;
    }

    public String getPaymentSequence() {
        return json.optString("paymentSeq");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductSequence() {
        return json.optString("productSeq");
    }

    public String getProductType() {
        return json.optString("productType");
    }

    public String getPaymentId() {
        // null fallback: unlike the plain string getters, this and the next two return null when
        // the key is absent.
        return json.optString("paymentId", null);
    }

    public String getOriginalPaymentId() {
        return json.optString("originalPaymentId", null);
    }

    public String getPurchaseType() {
        return json.optString("purchaseType", null);
    }

    public float getPrice() {
        // optDouble gives NaN for a missing or non-numeric price, so callers see NaN rather than
        // 0.
        return (float) json.optDouble("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("priceCurrencyCode");
    }

    public String getUserId() {
        return json.optString("userId");
    }

    public String getAccessToken() {
        return json.optString("accessToken");
    }

    public long getPurchaseTime() {
        // optLong gives 0 when the time is missing, as does getExpiryTime below.
        return json.optLong("purchaseTime");
    }

    public long getExpiryTime() {
        return json.optLong("expiryTime");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload", null);
    }

    /**
     * The Gamebase payload travels in the reservation's extras.
     */
    public String getGamebasePayload() {
        JSONObject extras = json.optJSONObject("extras");
        // null when extras is absent or has no gamebasePayload.
        return extras != null ? extras.optString("gamebasePayload", null) : null;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the whole server JSON, every field included.
        return "IapPurchase: " + json;
    }
}
