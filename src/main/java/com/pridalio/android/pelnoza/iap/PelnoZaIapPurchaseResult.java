/*
 * Extends the generic IAP result with the purchase it concerns; the purchase is stored as given,
 * with no null check.
 */
package com.pridalio.android.pelnoza.iap;

public class PelnoZaIapPurchaseResult extends PelnoZaIapResult {
    private final PelnoZaIapPurchase purchase;

    public PelnoZaIapPurchaseResult(int code, String message, Throwable cause, PelnoZaIapPurchase purchase) {
        super(code, message, cause);
        this.purchase = purchase;
    }

    /**
     * Copies code, message and cause from an existing result.
     */
    public PelnoZaIapPurchaseResult(PelnoZaIapResult result, PelnoZaIapPurchase purchase) {
        this(result.getCode(), result.getMessage(), result.getCause(), purchase);
    }

    public PelnoZaIapPurchase getPurchase() {
        return this.purchase;
    }
}
