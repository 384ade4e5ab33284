/*
 * Holds an unreserved purchase's user, product and product type, together with the price it is
 * checked against. The price is in micros (millionths of the currency unit) with its currency
 * code. The constructor is package-visible; TransactionBuilder's PurchasedBuilder calls it.
 */
package com.cynovio.android.iap.google.transaction;

/**
 * A purchase with no reservation, verified by its price.
 */
public final class PurchasedTransaction extends PurchaseTransaction {
    private final String productType;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    PurchasedTransaction(String userId, String productId, String productType, long priceAmountMicros, String priceCurrencyCode) {
        super(userId, productId);
        this.productType = productType;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        // Shows the price as micros then currency, e.g. "1990000 USD" for 1.99.
        return "PurchasedTransaction(" + getProductId() + ", " + productType + ", " + priceAmountMicros + " " + priceCurrencyCode + ", " + getUserId() + ")";
    }
}
