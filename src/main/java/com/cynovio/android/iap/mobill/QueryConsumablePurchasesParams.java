/*
 * Request body for a user's consumable purchases, posted by MobillClient to
 * /v1/purchases/consumable. The builder puts userId into a JSON object that build() wraps without
 * copying.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

public final class QueryConsumablePurchasesParams extends MobillParams {
    private QueryConsumablePurchasesParams(JSONObject json) {
        super(json);
    }

    public static final class Builder {
        private final JSONObject json = new JSONObject();

        public Builder setUserId(String userId) {
            put(json, "userId", userId);
            return this;
        }

        public QueryConsumablePurchasesParams build() {
            return new QueryConsumablePurchasesParams(json);
        }
    }
}
