/*
 * Callback for a subscriptions status query; the status list may be null.
 */
package com.pridalio.android.pelnoza.iap;

import java.util.List;

public interface PelnoZaIapSubscriptionsStatusResponseListener {
    void onSubscriptionsStatusResponse(String storeCode, PelnoZaIapResult result, List<PelnoZaIapSubscriptionStatus> subscriptionsStatus);
}
