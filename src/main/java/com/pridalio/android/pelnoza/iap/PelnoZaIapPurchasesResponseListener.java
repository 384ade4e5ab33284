/*
 * Callback for a purchases query with the result and the purchases, possibly null.
 */
package com.pridalio.android.pelnoza.iap;

import java.util.List;

public interface PelnoZaIapPurchasesResponseListener {
    void onPurchasesResponse(String storeCode, PelnoZaIapResult result, List<PelnoZaIapPurchase> purchases);
}
