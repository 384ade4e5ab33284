package com.cynovio.android.iap.google.payloads;

/**
 * The payload of a purchase with no reservation: it names the price paid.
 */
public final class PurchasedPayload extends Payload {
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public PurchasedPayload(String userId, String productType, long priceAmountMicros, String priceCurrencyCode) {
        super(userId, productType);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
