/*
 * Receives purchase-flow outcomes as a non-null batch of results, with the store's code.
 */
package com.pridalio.android.pelnoza.iap;

import androidx.annotation.NonNull;

import java.util.List;

public interface PelnoZaIapPurchasesUpdatedListener {
    void onPurchasesUpdated(String storeCode, @NonNull List<PelnoZaIapPurchaseResult> results);
}
