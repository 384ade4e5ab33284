package com.cynovio.android.iap;

import android.app.Activity;

import java.util.List;

/**
 * Runs a store's IAP tasks for the current user and answers on the UI thread.
 */
public interface IapService {

    /**
     * Must be called on the UI thread.
     */
    void startSetup(SetupFinishedListener listener);

    /**
     * A new user's unfinished purchases are processed again.
     */
    void setUserId(String userId);

    /**
     * The outcome arrives through the {@link PurchasesUpdatedListener} given to the service.
     */
    void launchPurchaseFlow(Activity activity, IapPurchaseFlowParams params);

    void queryProductDetails(ProductDetailsResponseListener listener);

    void queryActivatedPurchases(PurchasesResponseListener listener);

    void queryConsumablePurchases(PurchasesResponseListener listener);

    void querySubscriptionsStatus(boolean includeExpiredSubscriptions, SubscriptionsStatusResponseListener listener);

    /**
     * Must be called on the UI thread.
     */
    void dispose();

    interface SetupFinishedListener {
        void onSetupFinished(IapResult result);
    }

    interface PurchasesUpdatedListener {
        void onPurchasesUpdated(List<IapPurchaseResult> results);
    }

    interface PurchasesResponseListener {
        void onPurchasesResponse(IapResult result, List<IapPurchase> purchases);
    }

    interface ProductDetailsResponseListener {
        void onProductDetailsResponse(IapResult result, List<IapProductDetails> productDetails, List<IapProduct> invalidProducts);
    }

    interface SubscriptionsStatusResponseListener {
        void onSubscriptionsStatusResponse(IapResult result, List<IapSubscriptionStatus> statuses);
    }
}
