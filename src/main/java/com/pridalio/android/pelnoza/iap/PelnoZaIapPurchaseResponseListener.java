/*
 * Callback for a single purchase, tagged with the answering store's code.
 */
package com.pridalio.android.pelnoza.iap;

public interface PelnoZaIapPurchaseResponseListener {
    void onPurchaseResponse(String storeCode, PelnoZaIapResult result, PelnoZaIapPurchase purchase);
}
