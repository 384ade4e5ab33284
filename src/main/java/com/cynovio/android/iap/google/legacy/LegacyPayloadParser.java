package com.cynovio.android.iap.google.legacy;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.google.payloads.Payload;
import com.cynovio.android.iap.google.payloads.PendingPayload;
import com.cynovio.android.iap.google.payloads.PurchasedPayload;
import com.cynovio.android.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the payload that older SDK versions wrote: JSON with "user_id", "product_type" and, for a
 * reserved purchase, "payment_seq". It carries no price.
 */
public final class LegacyPayloadParser {
    private LegacyPayloadParser() {
    }

    /**
     * A pending payload when the legacy payload names a payment sequence, else null.
     */
    public static Payload parse(Purchase purchase) {
        JSONObject json = toJson(purchase);
        if (json == null || TextUtil.isEmpty(json.optString("payment_seq"))) return null;
        return new PendingPayload(json.optString("user_id"), json.optString("product_type"), json.optString("payment_seq"));
    }

    /**
     * A legacy payload with no payment sequence, taken at the given price; null when there is none.
     */
    public static Payload parseWithPrice(Purchase purchase, long priceAmountMicros, String priceCurrencyCode) {
        JSONObject json = toJson(purchase);
        if (json == null) return null;
        return new PurchasedPayload(json.optString("user_id"), json.optString("product_type"), priceAmountMicros, priceCurrencyCode);
    }

    private static JSONObject toJson(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        if (TextUtil.isEmpty(payload)) return null;
        try {
            JSONObject json = new JSONObject(payload);
            return TextUtil.isEmpty(json.optString("user_id")) || TextUtil.isEmpty(json.optString("product_type")) ? null : json;
        } catch (JSONException e) {
            return null;
        }
    }
}
