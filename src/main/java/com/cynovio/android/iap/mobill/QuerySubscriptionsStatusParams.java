/*
 * Request body for a user's subscription statuses, posted by MobillClient to
 * /v1/subscriptions/status. The builder sets the user ID and whether expired subscriptions are
 * included.
 */
package com.cynovio.android.iap.mobill;

import org.json.JSONObject;

public final class QuerySubscriptionsStatusParams extends MobillParams {
    private QuerySubscriptionsStatusParams(JSONObject json) {
        super(json);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final JSONObject json = new JSONObject();

        /**
         * A null user ID leaves the key out of the body rather than sending a JSON null.
         */
        public Builder setUserId(String userId) {
            put(json, "userId", userId);
            return this;
        }

        public Builder setIncludeExpiredSubscriptions(boolean includeExpiredSubscriptions) {
            // The flag is written only when this setter is called; otherwise the key is absent.
            put(json, "includeExpiredSubscriptions", includeExpiredSubscriptions);
            return this;
        }

        public QuerySubscriptionsStatusParams build() {
            return new QuerySubscriptionsStatusParams(json);
        }
    }
}
