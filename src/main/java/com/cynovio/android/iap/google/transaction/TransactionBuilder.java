/*
 * Offers two fluent builders. forProfile starts a PendingBuilder that keeps the profile and takes
 * product and user IDs. forUser starts a PurchasedBuilder that takes the user ID from the
 * GoogleUser at once, then product, type and price. Each setter returns its builder so calls
 * chain. build() passes whatever was set straight to the transaction constructor, with no checks,
 * so an unset value arrives as null or zero.
 */
package com.cynovio.android.iap.google.transaction;

import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.IapProfile;

/**
 * Builds a {@link PendingTransaction} from a profile or a {@link PurchasedTransaction} for a user.
 */
public final class TransactionBuilder {
    private TransactionBuilder() {
    }

    public static PendingBuilder forProfile(IapProfile profile) {
        return new PendingBuilder(profile);
    }

    public static PurchasedBuilder forUser(GoogleUser user) {
        // The user ID is read at this call, not when build() runs.
        return new PurchasedBuilder(user.getUserId());
    }

    public static final class PendingBuilder {
        private final IapProfile profile;
        private String productId;
        private String userId;

        private PendingBuilder(IapProfile profile) {
            this.profile = profile;
        }

        public PendingBuilder withProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public PendingBuilder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Each call makes a new transaction from the current values, so one builder can build
         * again after more setters.
         */
        public PendingTransaction build() {
            return new PendingTransaction(profile, userId, productId);
        }
    }

    public static final class PurchasedBuilder {
        private final String userId;
        private String productType;
        private String productId;
        /**
         * Stays 0 if withPriceAmountMicros is never called.
         */
        private long priceAmountMicros;
        private String priceCurrencyCode;

        private PurchasedBuilder(String userId) {
            this.userId = userId;
        }

        public PurchasedBuilder withProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public PurchasedBuilder withProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public PurchasedBuilder withPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public PurchasedBuilder withPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public PurchasedTransaction build() {
            return new PurchasedTransaction(userId, productId, productType, priceAmountMicros, priceCurrencyCode);
        }
    }
}
