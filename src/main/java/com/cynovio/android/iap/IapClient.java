/*
 * Declares the calls that every store client offers: setup and disposal, product-type support, and
 * blocking server calls for products, reservations, status changes and purchase and subscription
 * queries. Setup reports its result through SetupFinishedListener, while the server calls return
 * their results directly and report failure by throwing IapException.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;

import java.util.List;

/**
 * A store's billing together with the IAP server: the calls that every store client offers.
 */
public interface IapClient {

    String getAppKey();

    /**
     * Product types that this store client handles; isSupportedProductType tests one type.
     */
    String[] getSupportedProductTypes();

    boolean isSupportedProductType(String type);

    /**
     * Finishes through the listener instead of a return value.
     */
    void startSetup(@NonNull SetupFinishedListener listener);

    void dispose();

    /**
     * Blocks on the network, hence the worker-thread mark; failures come back as IapException.
     */
    @WorkerThread
    List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params) throws IapException;

    /**
     * The registered product with this ID, from the last product list when it holds it.
     */
    @WorkerThread
    IapProduct queryCachedProduct(@NonNull QueryProductDetailsParams params, @NonNull String productId) throws IapException;

    @WorkerThread
    IapReservation reservePurchase(@NonNull ReservationParams params) throws IapException;

    @WorkerThread
    void changePurchaseStatus(@NonNull ChangeStatusParams params) throws IapException;

    @WorkerThread
    List<IapPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params) throws IapException;

    @WorkerThread
    List<IapPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params) throws IapException;

    @WorkerThread
    List<IapSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params) throws IapException;

    /**
     * Receives the setup outcome as an IapResult.
     */
    interface SetupFinishedListener {
        void onSetupFinished(IapResult result);
    }
}
