/*
 * Request body for reserving a purchase at the IAP server, posted by MobillClient to
 * /v1/reservations. Each setter writes one key of a JSON object that build() wraps without
 * copying. A null argument leaves its key out.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

public final class ReservationParams extends MobillParams {
    private ReservationParams(JSONObject json) {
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

        public Builder setProductType(String productType) {
            put(json, "productType", productType);
            return this;
        }

        /**
         * The price is a float in currency units, not micros. IapHelper.priceFloatValueOfMicros
         * converts, e.g. 1990000 micros to 1.99.
         */
        public Builder setPrice(float price) {
            put(json, "price", price);
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            put(json, "priceCurrencyCode", priceCurrencyCode);
            return this;
        }

        public Builder setUserId(String userId) {
            put(json, "userId", userId);
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            put(json, "developerPayload", developerPayload);
            return this;
        }

        /**
         * IapHelper.getCountryCode gives a value that is never empty, falling back to "ZZ".
         */
        public Builder setCountryCode(String countryCode) {
            put(json, "countryCode", countryCode);
            return this;
        }

        public Builder setExtras(java.util.Map<String, String> extras) {
            // The map is sent as a nested JSON object of its entries. A later call replaces the
            // whole object, and a null map leaves the key out.
            put(json, "extras", extras);
            return this;
        }

        public ReservationParams build() {
            return new ReservationParams(json);
        }
    }
}
