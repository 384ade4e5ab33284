/*
 * Request body for changing a purchase's status, posted by MobillClient to /v1/purchases/status.
 * The builder sets accessToken and purchaseStatus.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

public final class ChangeStatusParams extends MobillParams {
    private ChangeStatusParams(JSONObject json) {
        super(json);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * build() wraps this same object without copying it, so setters called afterwards still
         * change the built body.
         */
        private final JSONObject json = new JSONObject();

        public Builder setAccessToken(String accessToken) {
            put(json, "accessToken", accessToken);
            return this;
        }

        public Builder setPurchaseStatus(String purchaseStatus) {
            put(json, "purchaseStatus", purchaseStatus);
            return this;
        }

        public ChangeStatusParams build() {
            return new ChangeStatusParams(json);
        }
    }
}
