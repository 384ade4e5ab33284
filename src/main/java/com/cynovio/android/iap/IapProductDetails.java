/*
 * Combines a server IapProduct with the store's details of that product: title, description,
 * prices and periods. All fields are set through a Builder that needs the product up front and
 * then fixed. The product type is not stored separately but read from the wrapped product each
 * time.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * A registered product together with the store's details of it.
 */
public class IapProductDetails {
    /**
     * Must not be null: getProductType() and toString() read the type from it.
     */
    private final IapProduct product;
    /**
     * Stored apart from product.getProductId() and set only through the Builder; nothing checks
     * that the two match.
     */
    private final String productId;
    private final String productTitle;
    private final String productDescription;
    /**
     * price and priceAmountMicros are set separately and neither is derived from the other, so a
     * caller that sets 1.99 and 1990000 must keep them in step.
     */
    private final float price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    /**
     * Shown as-is in toString(); null when the Builder never set it.
     */
    private final String localizedPrice;
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    private IapProductDetails(Builder b) {
        product = b.product;
        productId = b.productId;
        productTitle = b.productTitle;
        productDescription = b.productDescription;
        price = b.price;
        priceAmountMicros = b.priceAmountMicros;
        priceCurrencyCode = b.priceCurrencyCode;
        localizedPrice = b.localizedPrice;
        subscriptionPeriod = b.subscriptionPeriod;
        freeTrialPeriod = b.freeTrialPeriod;
    }

    public IapProduct getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Read from the wrapped product, so it follows whatever type the server gave.
     */
    public String getProductType() {
        return product.getProductType();
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public float getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    @NonNull
    @Override
    public String toString() {
        // Example: id gem, type CONSUMABLE, localized price $1.99 print as IapProductDetails(gem,
        // CONSUMABLE, $1.99).
        return "IapProductDetails(" + productId + ", " + getProductType() + ", " + localizedPrice + ")";
    }

    /**
     * Fields not set keep their defaults: null for strings and 0 for price and micros.
     */
    public static class Builder {
        private final IapProduct product;
        private String productId;
        private String productTitle;
        private String productDescription;
        private float price;
        private long priceAmountMicros;
        private String priceCurrencyCode;
        private String localizedPrice;
        private String subscriptionPeriod;
        private String freeTrialPeriod;

        /**
         * The product is the only value the constructor takes; everything else is optional.
         */
        public Builder(IapProduct product) {
            this.product = product;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductTitle(String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        public Builder setProductDescription(String productDescription) {
            this.productDescription = productDescription;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setLocalizedPrice(String localizedPrice) {
            this.localizedPrice = localizedPrice;
            return this;
        }

        public Builder setSubscriptionPeriod(String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        public Builder setFreeTrialPeriod(String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        /**
         * Checks nothing, including whether the product is null.
         */
        public IapProductDetails build() {
            return new IapProductDetails(this);
        }
    }
}
