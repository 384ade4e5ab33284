/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api, not served
 * here). It answers unpaid, from the store that BillingStandIn keeps: no products and no purchases
 * unless a test registers them, and a launched flow ends in USER_CANCELED unless a test asked it
 * to pay. Listeners are called on the calling thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds without checks, unlike Play Billing, whose build throws IllegalArgumentException when no
 * listener is set or enablePendingPurchases was not called.
 */
public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingStandIn.result(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The purchases listener runs before this method returns, unlike Play Billing, which calls it
     * only after the user leaves the purchase screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingStandIn.result(BillingResponseCode.SERVICE_DISCONNECTED);
        Purchase purchase = BillingStandIn.pay(activity.getPackageName(), params);
        if (purchase == null) {
            listener.onPurchasesUpdated(BillingStandIn.result(BillingResponseCode.USER_CANCELED), null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(BillingStandIn.result(BillingResponseCode.OK), purchases);
        }
        return BillingStandIn.result(BillingResponseCode.OK);
    }

    /**
     * Ignores the connection state, unlike Play Billing, which answers SERVICE_DISCONNECTED when
     * the client is not ready; the three methods below ignore it too.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        responseListener.onSkuDetailsResponse(BillingStandIn.result(BillingResponseCode.OK), BillingStandIn.skuDetails(params.type, params.skus));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(BillingStandIn.result(BillingResponseCode.OK), BillingStandIn.purchases(skuType));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = BillingStandIn.consume(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        responseListener.onConsumeResponse(BillingStandIn.result(code), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingStandIn.acknowledge(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        responseListener.onAcknowledgePurchaseResponse(BillingStandIn.result(code));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
