/*
 * Stand-in for Google Play Billing's SkuDetailsResponseListener (com.android.billingclient.api, not served here).
 */
package com.android.billingclient.api;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, java.util.List<SkuDetails> skuDetailsList);
}
