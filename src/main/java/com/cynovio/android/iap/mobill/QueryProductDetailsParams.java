/*
 * Request body for the product list, posted by MobillClient to /v1/products. Its one setting is
 * the activated flag, and the answer's products array becomes IapProduct objects.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

public final class QueryProductDetailsParams extends MobillParams {
    private QueryProductDetailsParams(JSONObject json) {
        super(json);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final JSONObject json = new JSONObject();

        public Builder setActivated(boolean activated) {
            // Stored as a JSON boolean. If the setter is never called, the key is absent from the
            // body.
            put(json, "activated", activated);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(json);
        }
    }
}
