package com.cynovio.android.iap;

/**
 * The outcome of processing one purchase: the purchase on success, the error otherwise.
 */
public class IapPurchaseResult {
    private final IapResult result;
    private final IapPurchase purchase;

    public IapPurchaseResult(IapResult result, IapPurchase purchase) {
        this.result = result;
        this.purchase = purchase;
    }

    public IapPurchaseResult(IapException e) {
        this(e.getResult(), null);
    }

    public IapResult getResult() {
        return result;
    }

    public IapPurchase getPurchase() {
        return purchase;
    }
}
