/*
 * Part of the Google Play Billing stand-in (no such class in Play Billing): the store that the
 * stand-in BillingClient answers from. It starts empty; only a test's own call registers products,
 * owned purchases or a payment for the next launched flow.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingStandIn {
    private static final Map<String, SkuDetails> skus = new LinkedHashMap<>();
    /** Owned purchases by token: [sku type, purchase JSON]. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static final AtomicInteger orders = new AtomicInteger();
    private static boolean payNext;
    private static boolean payPending;
    private static String payAccountId;
    private static String payProfileId;

    private BillingStandIn() {
    }

    public static synchronized void reset() {
        skus.clear();
        owned.clear();
        payNext = false;
    }

    /** Registers a product that Play knows, with its price in micros. */
    public static synchronized void addSkuDetails(String skuType, String sku, long priceMicros, String currency) {
        try {
            skus.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", skuType)
                    .put("title", sku).put("description", sku)
                    .put("price", String.format(Locale.US, "%s %.2f", currency, priceMicros / 1e6))
                    .put("price_amount_micros", priceMicros).put("price_currency_code", currency)
                    .put("subscriptionPeriod", "subs".equals(skuType) ? "P1M" : "").toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Makes the next launched flow pay: pending or purchased, with the flow's own obfuscated
     * account and profile IDs, or with {@code accountId} and {@code profileId} where not null.
     */
    public static synchronized void payNextFlow(boolean pending, String accountId, String profileId) {
        payNext = true;
        payPending = pending;
        payAccountId = accountId;
        payProfileId = profileId;
    }

    /** Registers a purchase that the user already owns. */
    public static synchronized void addOwnedPurchase(String skuType, String purchaseJson) {
        try {
            owned.put(new Purchase(purchaseJson, "").getPurchaseToken(), new String[]{skuType, purchaseJson});
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The purchases the user owns now (consumed ones are gone). */
    public static synchronized List<Purchase> purchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String[] entry : owned.values()) {
            if (skuType.equals(entry[0])) purchases.add(parse(entry[1]));
        }
        return purchases;
    }

    static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    static synchronized List<SkuDetails> skuDetails(String skuType, List<String> ids) {
        List<SkuDetails> found = new ArrayList<>();
        for (String id : ids) {
            SkuDetails details = skus.get(id);
            if (details != null && details.getType().equals(skuType)) found.add(details);
        }
        return found;
    }

    static synchronized Purchase pay(String packageName, BillingFlowParams params) {
        if (!payNext) return null;
        payNext = false;
        int order = orders.incrementAndGet();
        try {
            // Play gives a pending purchase no order ID.
            String json = new JSONObject().putOpt("orderId", payPending ? null : "GPA.0000-" + order).put("packageName", packageName)
                    .put("productId", params.skuDetails.getSku()).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", payPending ? 4 : 0).put("purchaseToken", "token-" + order + "-" + System.nanoTime())
                    .put("acknowledged", false).put("obfuscatedAccountId", payAccountId != null ? payAccountId : params.obfuscatedAccountId)
                    .put("obfuscatedProfileId", payProfileId != null ? payProfileId : params.obfuscatedProfileId).toString();
            addOwnedPurchase(params.skuDetails.getType(), json);
            return parse(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized boolean consume(String token) {
        return owned.remove(token) != null;
    }

    static synchronized boolean acknowledge(String token) {
        String[] entry = owned.get(token);
        if (entry == null) return false;
        try {
            entry[1] = new JSONObject(entry[1]).put("acknowledged", true).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static Purchase parse(String json) {
        try {
            return new Purchase(json, "signature-" + Integer.toHexString(json.hashCode()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
