/*
 * Request body for verifying a purchase made with no reservation, posted by MobillClient to
 * /v1/verifications/unreserved. Having no payment sequence, it sends the price, currency, user and
 * country along with Play's purchase data and signature.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

public final class UnreservedVerificationParams extends MobillParams {
    private UnreservedVerificationParams(JSONObject json) {
        super(json);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final JSONObject json = new JSONObject();

        public Builder setProductId(String productId) {
            put(json, "productId", productId);
            return this;
        }

        public Builder setPurchaseData(String purchaseData) {
            put(json, "purchaseData", purchaseData);
            return this;
        }

        public Builder setPurchaseSignature(String purchaseSignature) {
            put(json, "purchaseSignature", purchaseSignature);
            return this;
        }

        /**
         * A float in currency units, while a PurchasedTransaction holds micros.
         * IapHelper.priceFloatValueOfMicros turns 990000 into 0.99. Float precision rounds large
         * amounts: 123456789 micros becomes about 123.45679.
         */
        public Builder setPrice(float price) {
            put(json, "price", price);
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            put(json, "priceCurrencyCode", priceCurrencyCode);
            return this;
        }

        /**
         * A null user ID leaves the key out of the body.
         */
        public Builder setUserId(String userId) {
            put(json, "userId", userId);
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            put(json, "countryCode", countryCode);
            return this;
        }

        public UnreservedVerificationParams build() {
            return new UnreservedVerificationParams(json);
        }
    }
}
