package com.cynovio.android.iap.google.transaction;

/**
 * What a Play purchase is taken as: for whom, of which product and type.
 */
public abstract class PurchaseTransaction {
    private final String userId;
    private final String productId;

    PurchaseTransaction(String userId, String productId) {
        this.userId = userId;
        this.productId = productId;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductId() {
        return productId;
    }

    public abstract String getProductType();
}
