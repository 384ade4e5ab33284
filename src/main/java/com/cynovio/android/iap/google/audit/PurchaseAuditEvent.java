/*
 * Collects audit data as string values in a JSON object. Each Builder method stores String.valueOf
 * of its argument under a fixed key, and build gives the collected object to the event. The
 * event's toString prints that object as JSON. The event keeps the builder's own JSONObject, so
 * calls on the builder after build still change that event.
 */
package com.cynovio.android.iap.google.audit;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapSubscriptionStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The data that an audit entry carries, keyed by kind.
 */
public final class PurchaseAuditEvent {
    private final JSONObject fields;

    /**
     * Private, so events come only from a Builder.
     */
    private PurchaseAuditEvent(JSONObject fields) {
        this.fields = fields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return fields.toString();
    }

    public static final class Builder {
        private final JSONObject fields = new JSONObject();

        /**
         * put overwrites, so a second call with the same key replaces the earlier value.
         */
        private Builder with(String key, Object value) {
            try {
                // String.valueOf turns null into the text "null" and objects into their toString.
                // Lists are therefore stored as their printed form, not as JSON arrays. Example:
                // withProductId(null) stores "productId":"null".
                fields.put(key, String.valueOf(value));
            } catch (JSONException e) {
                // The checked JSONException from put is rethrown unchecked so the with methods can
                // chain without a throws clause.
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Builder withProduct(IapProduct product) {
            return with("product", product);
        }

        public Builder withProductId(String productId) {
            return with("productId", productId);
        }

        public Builder withProductDetails(IapProductDetails details) {
            return with("productDetails", details);
        }

        /**
         * A list overload stored under its own key, so a single details object and a list can both
         * be set.
         */
        public Builder withProductDetails(List<IapProductDetails> details) {
            return with("productDetailsList", details);
        }

        public Builder withInvalidProducts(List<IapProduct> products) {
            return with("invalidProducts", products);
        }

        /**
         * Play's Purchase and the SDK's IapPurchase use different keys, so one event can hold
         * both.
         */
        public Builder withPurchase(Purchase purchase) {
            return with("purchase", purchase);
        }

        public Builder withPurchase(IapPurchase purchase) {
            return with("iapPurchase", purchase);
        }

        public Builder withPurchases(List<IapPurchase> purchases) {
            return with("iapPurchases", purchases);
        }

        public Builder withReservation(IapReservation reservation) {
            return with("reservation", reservation);
        }

        public Builder withSubscriptionStatuses(List<IapSubscriptionStatus> statuses) {
            return with("subscriptionStatuses", statuses);
        }

        public PurchaseAuditEvent build() {
            return new PurchaseAuditEvent(fields);
        }
    }
}
