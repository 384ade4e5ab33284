package com.cynovio.android.iap.google.payloads;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the current payload format: a JSON developer payload with "userId", "productType" and
 * either "paymentSequence" or "priceAmountMicros" with "priceCurrencyCode".
 */
public final class PayloadParser {
    private PayloadParser() {
    }

    /**
     * Null when the payload is missing or not of this format.
     */
    public static Payload parse(Purchase purchase) {
        JSONObject json = toJson(purchase.getDeveloperPayload());
        if (json == null || TextUtil.isEmpty(json.optString("userId")) || TextUtil.isEmpty(json.optString("productType"))) {
            return null;
        }
        if (json.has("paymentSequence")) {
            return new PendingPayload(json.optString("userId"), json.optString("productType"), json.optString("paymentSequence"));
        }
        if (json.has("priceAmountMicros") && json.has("priceCurrencyCode")) {
            return new PurchasedPayload(json.optString("userId"), json.optString("productType"),
                    json.optLong("priceAmountMicros"), json.optString("priceCurrencyCode"));
        }
        return null;
    }

    static JSONObject toJson(String payload) {
        if (TextUtil.isEmpty(payload)) return null;
        try {
            return new JSONObject(payload);
        } catch (JSONException e) {
            return null;
        }
    }
}
