package com.cynovio.android.iap.google.payloads;

/**
 * What a purchase's developer payload tells of it: for whom and of which type.
 */
public abstract class Payload {
    private final String userId;
    private final String productType;

    Payload(String userId, String productType) {
        this.userId = userId;
        this.productType = productType;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductType() {
        return productType;
    }
}
