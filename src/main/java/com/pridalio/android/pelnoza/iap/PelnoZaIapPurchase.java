/*
 * Holds one completed in-app purchase as an immutable record. Callers get a Builder from
 * newBuilder(), call its setters in any order, then call build(). build() checks the required
 * fields through Validate, and the private constructor then copies every builder field into a
 * final field. After that the object exposes only getters. toString() renders the fields as a JSON
 * object string.
 */
package com.pridalio.android.pelnoza.iap;

import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public class PelnoZaIapPurchase {
    private final String storeCode;
    private final String productId;
    private final String productSequence;
    private final String productType;
    private final String paymentId;
    private final String originalPaymentId;
    private final String linkedPaymentId;
    private final String paymentSequence;
    private final String purchaseType;
    /**
     * Primitive, so a purchase built without setPrice() reports 0.0 and cannot be told apart from
     * a real price of zero.
     */
    private final float price;
    private final String priceCurrencyCode;
    private final String userId;
    private final String accessToken;
    /**
     * Both times are primitives that default to 0 when their setters are never called; build()
     * checks neither their values nor their order.
     */
    private final long purchaseTime;
    private final long expiryTime;
    private final String gamebasePayload;
    private final String developerPayload;

    /**
     * Copies fields with no checks of its own, so validation depends on going through
     * Builder.build(); the builder can later be changed and built again without affecting objects
     * already made.
     */
    private PelnoZaIapPurchase(Builder builder) {
        this.storeCode = builder.storeCode;
        this.productId = builder.productId;
        this.productSequence = builder.productSequence;
        this.productType = builder.productType;
        this.paymentId = builder.paymentId;
        this.originalPaymentId = builder.originalPaymentId;
        this.linkedPaymentId = builder.linkedPaymentId;
        this.paymentSequence = builder.paymentSequence;
        this.purchaseType = builder.purchaseType;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.userId = builder.userId;
        this.accessToken = builder.accessToken;
        this.purchaseTime = builder.purchaseTime;
        this.expiryTime = builder.expiryTime;
        this.gamebasePayload = builder.gamebasePayload;
        this.developerPayload = builder.developerPayload;
    }

    /**
     * Returns a fresh builder with every string null and every number 0.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getDeveloperPayload() {
        return this.developerPayload;
    }

    public long getExpiryTime() {
        return this.expiryTime;
    }

    public String getGamebasePayload() {
        return this.gamebasePayload;
    }

    public String getLinkedPaymentId() {
        return this.linkedPaymentId;
    }

    public String getOriginalPaymentId() {
        return this.originalPaymentId;
    }

    public String getPaymentId() {
        return this.paymentId;
    }

    public String getPaymentSequence() {
        return this.paymentSequence;
    }

    public float getPrice() {
        return this.price;
    }

    public String getPriceCurrencyCode() {
        return this.priceCurrencyCode;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductSequence() {
        return this.productSequence;
    }

    public String getProductType() {
        return this.productType;
    }

    public long getPurchaseTime() {
        return this.purchaseTime;
    }

    public String getPurchaseType() {
        return this.purchaseType;
    }

    public String getStoreCode() {
        return this.storeCode;
    }

    public String getUserId() {
        return this.userId;
    }

    @Override
    public String toString() {
        // org.json's put(String, Object) removes the key when the value is null, so unset optional
        // strings such as linkedPaymentId are left out rather than written as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("storeCode", this.storeCode);
            jsonObject.put("productId", this.productId);
            jsonObject.put("productSequence", this.productSequence);
            jsonObject.put("productType", this.productType);
            jsonObject.put("paymentId", this.paymentId);
            jsonObject.put("originalPaymentId", this.originalPaymentId);
            jsonObject.put("linkedPaymentId", this.linkedPaymentId);
            jsonObject.put("paymentSequence", this.paymentSequence);
            // The float widens to double for put(String, double), which throws JSONException on
            // NaN or infinity; in that case the keys from here down are missing from the returned
            // string.
            jsonObject.put("price", this.price);
            jsonObject.put("priceCurrencyCode", this.priceCurrencyCode);
            jsonObject.put("userId", this.userId);
            jsonObject.put("accessToken", this.accessToken);
            jsonObject.put("purchaseType", this.purchaseType);
            jsonObject.put("purchaseTime", this.purchaseTime);
            jsonObject.put("expiryTime", this.expiryTime);
            jsonObject.put("gamebasePayload", this.gamebasePayload);
            jsonObject.put("developerPayload", this.developerPayload);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Collects values through chained setters that each return this; nothing is checked until
     * build(). Its constructor is public, so it can also be created without newBuilder().
     */
    public static class Builder {
        private String accessToken;
        private long expiryTime;
        private String developerPayload;
        private String gamebasePayload;
        private String linkedPaymentId;
        private String originalPaymentId;
        private String paymentId;
        private String paymentSequence;
        private float price;
        private String priceCurrencyCode;
        private String productId;
        private String productSequence;
        private String productType;
        private long purchaseTime;
        private String purchaseType;
        private String storeCode;
        private String userId;

        /**
         * Runs the checks in a fixed order, so when several fields are missing the message names
         * the first in this sequence, storeCode first. storeCode, paymentSequence, productId,
         * productSequence, productType, userId and accessToken must be non-empty. paymentId, the
         * linked and original IDs, purchaseType, both payloads, price and both times are not
         * checked.
         */
        public PelnoZaIapPurchase build() {
            Validate.notNullOrEmpty(this.storeCode, "Store Code cannot be null or empty.");
            Validate.notNullOrEmpty(this.paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(this.productId, "Product ID cannot be null or empty.");
            // Empty is rejected here as well, although the message mentions only null; the same
            // holds for the access token check below.
            Validate.notNullOrEmpty(this.productSequence, "Product sequence cannot be null.");
            Validate.notNullOrEmpty(this.productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(this.userId, "User ID cannot be null or empty.");
            // Only null is rejected, so an empty currency code passes here, unlike in the
            // subscription status builder.
            Validate.notNull(this.priceCurrencyCode, "Price currency code cannot be null.");
            Validate.notNullOrEmpty(this.accessToken, "Access token cannot be null.");
            return new PelnoZaIapPurchase(this);
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        public Builder setGamebasePayload(String gamebasePayload) {
            this.gamebasePayload = gamebasePayload;
            return this;
        }

        public Builder setLinkedPaymentId(String linkedPaymentId) {
            this.linkedPaymentId = linkedPaymentId;
            return this;
        }

        public Builder setOriginalPaymentId(String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        public Builder setPaymentId(String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public Builder setPaymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductSequence(String productSequence) {
            this.productSequence = productSequence;
            return this;
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = purchaseTime;
            return this;
        }

        public Builder setPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        public Builder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
