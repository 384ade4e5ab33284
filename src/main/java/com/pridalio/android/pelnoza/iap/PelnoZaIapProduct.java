/*
 * Immutable value for one store product. The constructor sets every field once and the getters
 * only read them back. Identity, type and the active flag come from the IAP server's registration.
 * Price, currency and the localized texts come from the store when it knows the product. In
 * GoogleIapModule, a product the store reports as invalid is built with price 0 and null currency
 * and texts.
 */
package com.pridalio.android.pelnoza.iap;

/**
 * A product of the store: what the IAP server registers and, when the store knows it, the store's
 * price and texts.
 */
public class PelnoZaIapProduct {
    private final String productId;
    private final String productSeq;
    private final String productName;
    private final String productType;
    private final boolean active;
    /**
     * Holds 0f when the store gave no details, so 0 here does not mean the product is free.
     */
    private final float price;
    private final String currency;
    private final String localizedPrice;
    private final String localizedTitle;
    private final String localizedDescription;

    public PelnoZaIapProduct(String productId, String productSeq, String productName, String productType, boolean active,
                             float price, String currency, String localizedPrice, String localizedTitle, String localizedDescription) {
        this.productId = productId;
        this.productSeq = productSeq;
        this.productName = productName;
        this.productType = productType;
        this.active = active;
        this.price = price;
        this.currency = currency;
        this.localizedPrice = localizedPrice;
        this.localizedTitle = localizedTitle;
        this.localizedDescription = localizedDescription;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductSeq() {
        return productSeq;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductType() {
        return productType;
    }

    public boolean isActive() {
        return active;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public String getLocalizedDescription() {
        return localizedDescription;
    }

    @Override
    public String toString() {
        // The text ends with ", not active" only for inactive products; with no store details the
        // localized price prints as null, e.g. "PelnoZaIapProduct(p1, t, null, not active)".
        return "PelnoZaIapProduct(" + productId + ", " + productType + ", " + localizedPrice + (active ? ")" : ", not active)");
    }
}
