/*
 * Request body for verifying a purchase that was reserved, posted by MobillClient to
 * /v1/verifications/reserved. It pairs the reservation's payment sequence with Play's purchase
 * data and signature.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

public final class ReservedVerificationParams extends MobillParams {
    private ReservedVerificationParams(JSONObject json) {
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

        /**
         * This is the same value a PendingTransaction reads from its profile.
         */
        public Builder setPaymentSequence(String paymentSequence) {
            put(json, "paymentSequence", paymentSequence);
            return this;
        }

        /**
         * Purchase data and signature are sent as the strings given, with no parsing or checking
         * here.
         */
        public Builder setPurchaseData(String purchaseData) {
            put(json, "purchaseData", purchaseData);
            return this;
        }

        public Builder setPurchaseSignature(String purchaseSignature) {
            put(json, "purchaseSignature", purchaseSignature);
            return this;
        }

        public ReservedVerificationParams build() {
            return new ReservedVerificationParams(json);
        }
    }
}
