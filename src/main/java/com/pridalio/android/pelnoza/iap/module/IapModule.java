package com.pridalio.android.pelnoza.iap.module;

import android.app.Activity;

import com.pridalio.android.pelnoza.iap.PelnoZaIapProductDetailsResponseListener;
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchaseFlowParams;
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchasesResponseListener;
import com.pridalio.android.pelnoza.iap.PelnoZaIapPurchasesUpdatedListener;
import com.pridalio.android.pelnoza.iap.PelnoZaIapSubscriptionsStatusResponseListener;

/**
 * One store's payment module. Responses come on the UI thread; the outcome of a purchase flow
 * comes through the purchases updated listener.
 */
public interface IapModule {
    String getStoreCode();

    /**
     * Called on the UI thread.
     */
    void initialize();

    boolean isInitialized();

    void setPurchasesUpdatedListener(PelnoZaIapPurchasesUpdatedListener listener);

    void launchPurchaseFlow(Activity activity, PelnoZaIapPurchaseFlowParams params);

    void requestConsumablePurchases(Activity activity, PelnoZaIapPurchasesResponseListener listener);

    void requestProductDetails(Activity activity, PelnoZaIapProductDetailsResponseListener listener);

    void setUserId(String userId);

    void setDebugMode(boolean enabled);

    void requestSubscriptionsStatus(Activity activity, boolean onlyActiveSubscriptions,
                                    PelnoZaIapSubscriptionsStatusResponseListener listener);

    void requestActivatedPurchases(Activity activity, PelnoZaIapPurchasesResponseListener listener);

    /**
     * Called on the UI thread.
     */
    void dispose();
}
