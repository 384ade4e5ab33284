/*
 * Represents the state of one subscription as an immutable snapshot with a numeric status code and
 * a description. SubscriptionStatusBuilder collects values, build() validates the required ones,
 * and the private constructor copies them into final fields. Getters unbox the optional times to
 * 0, and toJsonObject() maps fields onto the key constants. toJsonString() and
 * toJsonPrettyString() render that object or return null when it cannot be built, and toString()
 * wraps the pretty form. getPlayStoreSubscriptionStatusUrl() joins the product ID and the app's
 * package name into a Play Store subscriptions link.
 */
package com.pridalio.android.pelnoza.iap;

import android.content.Context;

import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike PelnoZaIapPurchase, times and price are boxed, so "never set" (null) differs from 0.
 * toJsonObject() omits null fields.
 */
public class PelnoZaIapSubscriptionStatus {
    /**
     * JSON keys used by toJsonObject(). The product sequence key is "productSeq", not the
     * "productSequence" key that PelnoZaIapPurchase.toString() writes.
     */
    public static final String ACCESS_TOKEN = "accessToken";
    /**
     * Public, so other classes can refer to these same key strings.
     */
    public static final String DEVELOPER_PAYLOAD = "developerPayload";
    public static final String EXPIRY_TIME = "expiryTime";
    public static final String GAMEBASE_PAYLOAD = "gamebasePayload";
    public static final String ORIGINAL_PAYMENT_ID = "originalPaymentId";
    public static final String PAYMENT_ID = "paymentId";
    public static final String PAYMENT_SEQUENCE = "paymentSequence";
    public static final String PRICE = "price";
    public static final String PRICE_CURRENCY_CODE = "priceCurrencyCode";
    public static final String PRODUCT_ID = "productId";
    public static final String PRODUCT_SEQ = "productSeq";
    public static final String PURCHASE_TIME = "purchaseTime";
    public static final String PURCHASE_TYPE = "purchaseType";
    public static final String STATUS_CODE = "statusCode";
    public static final String STATUS_DESCRIPTION = "statusDescription";
    public static final String STORE_CODE = "storeCode";
    public static final String USER_ID = "userId";
    public static final String PRODUCT_TYPE = "productType";
    private final String accessToken;
    /**
     * Null until setExpiryTime() is called; getExpiryTime() turns that into 0, and toJsonObject()
     * leaves the key out.
     */
    private final Long expiryTime;
    private final String developerPayload;
    private final String gamebasePayload;
    private final String originalPaymentId;
    private final String paymentId;
    private final String paymentSequence;
    /**
     * Never null on an object that passed build(), since build() requires setPrice().
     */
    private final Float price;
    private final String priceCurrencyCode;
    private final String productId;
    private final String productSeq;
    private final String productType;
    private final Long purchaseTime;
    private final String purchaseType;
    /**
     * Primitive, so it defaults to 0 when setStatusCode() is not called, and it is always written
     * to JSON because the boxed int is never null.
     */
    private final int statusCode;
    private final String statusDescription;
    private final String storeCode;
    private final String userId;

    /**
     * Copies builder fields without checks; it is reached only through
     * SubscriptionStatusBuilder.build(), after validation.
     */
    private PelnoZaIapSubscriptionStatus(SubscriptionStatusBuilder builder) {
        this.storeCode = builder.storeCode;
        this.paymentId = builder.paymentId;
        this.originalPaymentId = builder.originalPaymentId;
        this.paymentSequence = builder.paymentSequence;
        this.productId = builder.productId;
        this.productSeq = builder.productSeq;
        this.productType = builder.productType;
        this.userId = builder.userId;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.accessToken = builder.accessToken;
        this.purchaseType = builder.purchaseType;
        this.purchaseTime = builder.purchaseTime;
        this.expiryTime = builder.expiryTime;
        this.developerPayload = builder.developerPayload;
        this.statusCode = builder.statusCode;
        this.statusDescription = builder.statusDescription;
        this.gamebasePayload = builder.gamebasePayload;
    }

    /**
     * Each call returns a fresh builder with every boxed field null and statusCode 0.
     */
    public static SubscriptionStatusBuilder newBuilder() {
        return new SubscriptionStatusBuilder();
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getDeveloperPayload() {
        return this.developerPayload;
    }

    /**
     * Returns 0 both when the time was never set and when it was set to 0; the JSON output is the
     * only place the two differ.
     */
    public long getExpiryTime() {
        Long expiryTime = this.expiryTime;
        return expiryTime != null ? expiryTime.longValue() : 0L;
    }

    public String getGamebasePayload() {
        return this.gamebasePayload;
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

    /**
     * Needs a non-null context for getPackageName(). Both values are appended as they are, without
     * URL encoding; for productId gold_monthly and package com.example.app, the result ends in
     * ?sku=gold_monthly&package=com.example.app.
     */
    public String getPlayStoreSubscriptionStatusUrl(Context context) {
        String sku = this.productId;
        String packageName = context.getPackageName();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://play.google.com/store/account/subscriptions?sku=");
        urlBuilder.append(sku);
        urlBuilder.append("&package=");
        urlBuilder.append(packageName);
        return urlBuilder.toString();
    }

    public float getPrice() {
        // Unboxes without a null check, relying on build() having required a price.
        return this.price.floatValue();
    }

    public String getPriceCurrencyCode() {
        return this.priceCurrencyCode;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductSeq() {
        return this.productSeq;
    }

    public String getProductType() {
        return this.productType;
    }

    /**
     * Same null-to-0 rule as getExpiryTime().
     */
    public long getPurchaseTime() {
        Long purchaseTime = this.purchaseTime;
        return purchaseTime != null ? purchaseTime.longValue() : 0L;
    }

    public String getPurchaseType() {
        return this.purchaseType;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getStatusDescription() {
        return this.statusDescription;
    }

    public String getStoreCode() {
        return this.storeCode;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * putOpt skips null values, so unset optional fields vanish while statusCode always appears. A
     * NaN or infinite price makes org.json throw JSONException for the Float, which is why the
     * method declares it and why the string forms below can return null.
     */
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt(STORE_CODE, this.storeCode)
                .putOpt(PAYMENT_ID, this.paymentId)
                .putOpt(PAYMENT_SEQUENCE, this.paymentSequence)
                .putOpt(ORIGINAL_PAYMENT_ID, this.originalPaymentId)
                .putOpt(PRODUCT_ID, this.productId)
                .putOpt(PRODUCT_SEQ, this.productSeq)
                .putOpt(PRODUCT_TYPE, this.productType).putOpt(USER_ID, this.userId)
                .putOpt(PRICE, this.price)
                .putOpt(PRICE_CURRENCY_CODE, this.priceCurrencyCode)
                .putOpt(ACCESS_TOKEN, this.accessToken)
                .putOpt(PURCHASE_TYPE, this.purchaseType)
                .putOpt(PURCHASE_TIME, this.purchaseTime)
                .putOpt(EXPIRY_TIME, this.expiryTime)
                .putOpt(DEVELOPER_PAYLOAD, this.developerPayload)
                .putOpt(STATUS_CODE, this.statusCode)
                .putOpt(STATUS_DESCRIPTION, this.statusDescription)
                .putOpt(GAMEBASE_PAYLOAD, this.gamebasePayload);
    }

    /**
     * Indents each nested level by two spaces. On JSONException the trace is printed and null is
     * returned instead of a string.
     */
    public String toJsonPrettyString() {
        try {
            return toJsonObject().toString(2);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the pretty form but compact; returns null when toJsonObject() throws.
     */
    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return null;
    }

    /**
     * StringBuilder appends a null String as the text null, so a status whose JSON fails prints as
     * IapSubscriptionStatus: null rather than throwing.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("IapSubscriptionStatus: ");
        stringBuilder.append(toJsonPrettyString());
        return stringBuilder.toString();
    }

    /**
     * Mutable holder filled through chained setters that return this. Boxed fields stay null until
     * their setter runs, which is how build() detects a missing price.
     */
    public static class SubscriptionStatusBuilder {
        private String accessToken;
        private Long expiryTime;
        private String developerPayload;
        private String gamebasePayload;
        private String originalPaymentId;
        private String paymentId;
        private String paymentSequence;
        private Float price;
        private String priceCurrencyCode;
        private String productId;
        private String productSeq;
        private String productType;
        private Long purchaseTime;
        private String purchaseType;
        private int statusCode;
        private String statusDescription;
        private String storeCode;
        private String userId;

        /**
         * Private, so instances come only from PelnoZaIapSubscriptionStatus.newBuilder().
         */
        private SubscriptionStatusBuilder() {}

        /**
         * The first failing check throws. The following must be non-null and non-empty: storeCode,
         * paymentSequence, productId, productSeq, productType, userId, priceCurrencyCode,
         * accessToken and statusDescription. Empty is rejected even where a message only says
         * null. Unlike PelnoZaIapPurchase, priceCurrencyCode may not be empty, and setPrice() must
         * have been called. Times, payment IDs, payloads and purchaseType stay optional, and
         * statusCode defaults to 0.
         */
        public PelnoZaIapSubscriptionStatus build() {
            Validate.notNullOrEmpty(this.storeCode, "Store code cannot be null.");
            Validate.notNullOrEmpty(this.paymentSequence, "Payment sequence cannot be null or empty.");
            Validate.notNullOrEmpty(this.productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(this.productSeq, "Product sequence cannot be null.");
            Validate.notNullOrEmpty(this.productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(this.userId, "User ID cannot be null or empty.");
            // Checks only that the box is set; any float, including 0 or NaN, passes once
            // setPrice() has been called.
            Validate.notNull(this.price, "Price cannot be null.");
            Validate.notNullOrEmpty(this.priceCurrencyCode, "Price currency code cannot be null.");
            Validate.notNullOrEmpty(this.accessToken, "Access token cannot be null.");
            Validate.notNullOrEmpty(this.statusDescription, "Subscription status description cannot be null.");
            return new PelnoZaIapSubscriptionStatus(this);
        }

        /**
         * Stored without checks; emptiness is caught only at build().
         */
        public SubscriptionStatusBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public SubscriptionStatusBuilder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Boxing means that once set, the time cannot be returned to unset on this builder; a
         * later call only overwrites it.
         */
        public SubscriptionStatusBuilder setExpiryTime(long expiryTime) {
            this.expiryTime = Long.valueOf(expiryTime);
            return this;
        }

        public SubscriptionStatusBuilder setGamebasePayload(String gamebasePayload) {
            this.gamebasePayload = gamebasePayload;
            return this;
        }

        public SubscriptionStatusBuilder setOriginalPaymentId(String originalPaymentId) {
            this.originalPaymentId = originalPaymentId;
            return this;
        }

        public SubscriptionStatusBuilder setPaymentId(String paymentId) {
            this.paymentId = paymentId;
            return this;
        }

        public SubscriptionStatusBuilder setPaymentSequence(String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * Boxing to a non-null Float is what satisfies build()'s price check, so setting 0 counts
         * as set.
         */
        public SubscriptionStatusBuilder setPrice(float price) {
            this.price = Float.valueOf(price);
            return this;
        }

        public SubscriptionStatusBuilder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public SubscriptionStatusBuilder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Required to be non-empty by build(), unlike the optional payment IDs.
         */
        public SubscriptionStatusBuilder setProductSeq(String productSeq) {
            this.productSeq = productSeq;
            return this;
        }

        public SubscriptionStatusBuilder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Same boxing as setExpiryTime(), so a 0 set here is written to JSON while an unset time
         * is omitted.
         */
        public SubscriptionStatusBuilder setPurchaseTime(long purchaseTime) {
            this.purchaseTime = Long.valueOf(purchaseTime);
            return this;
        }

        public SubscriptionStatusBuilder setPurchaseType(String purchaseType) {
            this.purchaseType = purchaseType;
            return this;
        }

        /**
         * No range check; any int is stored and written to JSON as it is.
         */
        public SubscriptionStatusBuilder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        /**
         * Must end up non-empty for build(); there is no default description.
         */
        public SubscriptionStatusBuilder setStatusDescription(String statusDescription) {
            this.statusDescription = statusDescription;
            return this;
        }

        public SubscriptionStatusBuilder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public SubscriptionStatusBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
