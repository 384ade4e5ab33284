/*
 * Callback for one updated purchase result, tagged with its store's code.
 */
package com.pridalio.android.pelnoza.iap;

public interface PelnoZaIapPurchaseUpdatedListener {
    void onPurchaseUpdated(String storeCode, PelnoZaIapPurchaseResult result);
}
