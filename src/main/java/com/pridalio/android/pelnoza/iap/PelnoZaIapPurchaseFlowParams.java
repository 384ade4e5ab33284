/*
 * Carries the inputs for starting a purchase: a required product ID plus two optional payload
 * strings. The check runs in the private constructor that build() calls, so every instance has a
 * non-empty productId.
 */
package com.pridalio.android.pelnoza.iap;

import com.cynovio.android.util.Validate;

public class PelnoZaIapPurchaseFlowParams {
    /**
     * Not final, but no setters exist, so values stay as they were built.
     */
    private String developerPayload;
    private String gamebasePayload;
    private String productId;

    private PelnoZaIapPurchaseFlowParams(Builder builder) {
        // Empty is rejected as well as null; the payloads are copied unchecked and may be null.
        Validate.notNullOrEmpty(builder.productId, "project id cannot be null or empty. ");
        this.productId = builder.productId;
        this.developerPayload = builder.developerPayload;
        this.gamebasePayload = builder.gamebasePayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getDeveloperPayload() {
        return this.developerPayload;
    }

    public String getGamebasePayload() {
        return this.gamebasePayload;
    }

    public String getProductId() {
        return this.productId;
    }

    public static class Builder {
        private String developerPayload;
        private String gamebasePayload;
        private String productId;

        /**
         * Private, so callers must start from newBuilder().
         */
        private Builder() {}

        public PelnoZaIapPurchaseFlowParams build() {
            return new PelnoZaIapPurchaseFlowParams(this);
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder setGamebasePayload(String gamebasePayload) {
            this.gamebasePayload = gamebasePayload;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }
    }
}
