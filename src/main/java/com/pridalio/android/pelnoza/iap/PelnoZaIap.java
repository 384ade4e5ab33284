package com.pridalio.android.pelnoza.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.iap.mobill.MobillConfig;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;
import com.pridalio.android.pelnoza.iap.module.IapModule;
import com.pridalio.android.pelnoza.iap.module.IapModuleContainer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The PelnoZaIap lets users apply for a payment and examine its results through GB IAP service.
 */

public final class PelnoZaIap {
    /**
     * Guards the listener, store code and product ID of the single pending purchase.
     */
    public static final Object lock = new Object();
    /**
     * Set only by purchase() and cleared after a matched response is delivered, or when the flow
     * cannot be launched. Until then every further purchase() throws.
     */
    public static final AtomicBoolean purchaseInProgress = new AtomicBoolean();
    public static final PelnoZaIapPurchasesUpdatedListener purchasesUpdatedListener = new PelnoZaIapPurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(String storeCode, @NonNull List<PelnoZaIapPurchaseResult> results) {
            // Only results from the pending store are matched. A failure wins over a success;
            // otherwise the first success with the pending product ID, ignoring case, is taken.
            // Example: pending "gem_10" with results [success gem_5, success GEM_10] gives index 1
            // to the response listener and gem_5 to the updated listener.
            int i = -1;
            String curStoreCode = getCurrentStoreCode();
            // With no purchase pending, curStoreCode is null, equalsIgnoreCase returns false, and
            // every result goes to the updated listener.
            if(storeCode.equalsIgnoreCase(curStoreCode)) {
                i = firstFailureIndex(results);
                if(i == -1 && pendingProductId != null) {
                    i = findProductIndex(results, pendingProductId);
                }
            }
            if(i != -1) {
                PelnoZaIapPurchaseResult result = results.get(i);
                // Delivery and clearing happen together under the lock, so a later update finds no
                // listener and cannot answer the same purchase twice.
                synchronized (lock) {
                    if(purchaseResponseListener != null) {
                        purchaseResponseListener.onPurchaseResponse(storeCode, result, result.getPurchase());
                        pendingProductId = setPendingProductId(null);
                        currentStoreCode = setCurrentStoreCode(null);
                        purchaseResponseListener = setPurchaseResponseListener(null);
                        purchaseInProgress.set(false);
                    }
                }
                // The matched result is removed from the caller's list, which must be mutable, so
                // it is not reported twice. With no response listener the result still is removed
                // and reaches neither listener.
                results.remove(i);
            }

            if (!results.isEmpty()) {
                dispatchPurchasesUpdated(storeCode, results);
            }
        }
    };

    /**
     * Container of the payment modules by store code.
     */
    public static volatile IapModuleContainer container;

    /**
     * Store code of the purchase in progress.
     * When onPurchasesUpdated event occurs, the event analysis is conducted based on this current store code.
     */
    public static String currentStoreCode = null;
    /**
     * Product ID of the purchase in progress. When onPurchasesUpdated event occurs, the event analysis is conducted based on this ID.
     */
    public static String pendingProductId = null;

    /**
     * Listener for the result of the purchase in progress. It is cleared once the response has been delivered.
     */
    public static PelnoZaIapPurchaseResponseListener purchaseResponseListener;

    public static PelnoZaIapPurchaseUpdatedListener purchaseUpdatedListener;

    public static volatile boolean initialized;

    /**
     * Keeps initialize() calls one at a time without holding the class lock, which the request
     * methods and notifyPurchaseUpdated take while initialize() waits for the UI thread.
     */
    private static final Object initializeLock = new Object();

    public static String getSdkVersion() {
        return "1.2.0";
    }

    /**
     * Initializes the module.
     * The module must be initialized before any further call is made.
     *
     * @param configuration specifies necessary settings for initialization.
     */
    public static void initialize(@NonNull PelnoZaIapConfiguration configuration) {
        synchronized (initializeLock) {
            Validate.notNull(configuration, "PelnoZaIapConfiguration cannot be null.");

            // Re-initialization disposes the old modules first. An interruption while waiting is
            // only printed before the container is replaced.
            if (container != null) {
                try {
                    disposeModules(container);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            MobillConfig.setForcedUrl(configuration.getForcedUrl());

            container = IapModuleContainer.create(configuration);
            // A module setup error is printed and leaves the service not initialized.
            try {
                initializeModules(container);
                initialized = true;
            } catch (Exception e) {
                e.printStackTrace();
                initialized = false;
            }
        }
    }

    /**
     * Check if the module has been initialized.
     *
     * @return {@code true} if the module has been initialized. otherwise, {@code false}.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Initiates the purchase order in order to enable the user application to purchase item.
     *
     * @param activity activity that hosts the success callback method for storeCode and {@link PelnoZaIapPurchaseFlowParams}. It is usually set as "this" in the current activity.
     * @param storeCode the code of a supported app store
     * @param params parameter that contains the order for purchase flow
     * @param listener analysis of success and failure of the ordering request
     * @throws PelnoZaInProgressException When the user makes another purchase order while the purchase order request is in progress,
     *             an exception of PelnoZaInProgressException class is thrown.
     */
    public static void purchase(
            @NonNull Activity activity,
            @NonNull String storeCode,
            @NonNull PelnoZaIapPurchaseFlowParams params,
            @NonNull PelnoZaIapPurchaseResponseListener listener) throws PelnoZaInProgressException {
        // compareAndSet lets exactly one caller start a purchase flow and makes concurrent callers
        // fail at once.
        if ( !purchaseInProgress.compareAndSet(false, true)) {
            throw new PelnoZaInProgressException("User already processing the purchase order.");
        }

        // The pending state is stored before the flow is launched, so an update arriving during
        // launch can already be matched.
        synchronized (lock) {
            purchaseResponseListener = listener;
            currentStoreCode = storeCode;
            pendingProductId = params.getProductId();
        }

        // This throws IllegalStateException if initialize() has not been called. A flow that
        // cannot be launched clears the pending state, so later purchases are not refused.
        try {
            IapModule purchaseModule = getModule(storeCode);
            purchaseModule.launchPurchaseFlow(activity, params);
        } catch (RuntimeException e) {
            synchronized (lock) {
                purchaseResponseListener = null;
                currentStoreCode = null;
                pendingProductId = null;
            }
            purchaseInProgress.set(false);
            throw e;
        }
    }

    /**
     * Requests the activated purchases.
     *
     * @param activity activity that hosts the onPurchaseResponse callback method
     * @param storeCode the code for a supported app store
     * @param listener listener for the result data
     */
    public static void requestActivatedPurchases(
            @NonNull Activity activity,
            @NonNull String storeCode,
            @NonNull PelnoZaIapPurchasesResponseListener listener) {
        IapModule purchaseModule = getModule(storeCode);
        purchaseModule.requestActivatedPurchases(activity, listener);
    }

    /**
     * Provides information of purchased consumable items.
     *
     * @param activity activity that hosts the onPurchaseResponse callback method
     * @param storeCode the code for a supported app store
     * @param listener listener for the result data
     */
    public static void requestConsumablePurchases(
            @Nullable Activity activity,
            @NonNull String storeCode,
            @NonNull PelnoZaIapPurchasesResponseListener listener) {
        IapModule purchaseModule = getModule(storeCode);
        purchaseModule.requestConsumablePurchases(activity, listener);
    }

    /**
     * Requests the product details.
     *
     * @param activity activity that hosts the onPurchaseResponse callback method
     * @param storeCode the code for a supported app store
     * @param listener listener for the result data
     */
    public static void requestProductDetails(
            @NonNull Activity activity,
            @NonNull String storeCode,
            @NonNull PelnoZaIapProductDetailsResponseListener listener) {
        IapModule purchaseModule = getModule(storeCode);
        purchaseModule.requestProductDetails(activity, listener);
    }

    /**
     * Returns information of all subscription items an user subscribes.
     *
     * @param activity activity that hosts the onPurchaseResponse callback method
     * @param storeCode the code for a supported app store
     * @param listener listener for the result data
     */
    public static void requestSubscriptionsStatus(
            @NonNull Activity activity,
            @NonNull String storeCode,
            @NonNull PelnoZaIapSubscriptionsStatusResponseListener listener) {
        // By default every subscription is returned, not only the active ones.
        requestSubscriptionsStatus(activity, storeCode, false, listener);
    }

    /**
     * Returns information of all subscription items an user subscribes.
     *
     * @param activity activity that hosts the onPurchaseResponse callback method
     * @param storeCode the code for a supported app store
     * @param isOnlyActivated status on whether only active item is to be shown
     * @param listener listener for the result data
     */
    public static void requestSubscriptionsStatus(
            @NonNull Activity activity,
            @NonNull  String storeCode,
            boolean isOnlyActivated,
            @NonNull PelnoZaIapSubscriptionsStatusResponseListener listener) {
        IapModule purchaseModule = getModule(storeCode);
        purchaseModule.requestSubscriptionsStatus(activity, isOnlyActivated, listener);
    }

    /**
     * Sets the listener for the event that the purchase record is updated.
     *
     * If the purchase updated event occurs through the purchase module, the function you set through this method is called.
     * @param listener listener for the purchase update event
     */
    public static synchronized void setPurchaseUpdatedListener(@NonNull PelnoZaIapPurchaseUpdatedListener listener) {
        purchaseUpdatedListener = listener;
    }

    /**
     * Returns sequence of first failed item in PelnoZaIapPurchaseResult.
     *
     * @param results list of PelnoZaIapPurchasesResult
     * @return sequence of the first failed PelnoZaIapPurchasesResult item in the results parameter
     */
    public static int firstFailureIndex(@NonNull List<PelnoZaIapPurchaseResult> results) {
        // Returns -1 for an empty list or when every result succeeded.
        for(int i = 0; i < results.size(); i++) {
            PelnoZaIapPurchaseResult result = results.get(i);
            if(result.isFailure()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Finds corresponding index item from the list.
     *
     * @param results list to search
     * @param productId product ID to search
     * @return index of the found item, -1 if none
     */
    public static int findProductIndex(@NonNull List<PelnoZaIapPurchaseResult> results, @NonNull String productId) {
        for(int i = 0; i < results.size(); i++) {
            PelnoZaIapPurchaseResult result = results.get(i);

            if(result.isSuccess()) {
                PelnoZaIapPurchase purchase = result.getPurchase();
                // Failed results and results without a purchase are skipped. Product IDs are
                // compared ignoring case.
                if (purchase != null && purchase.getProductId().equalsIgnoreCase(productId)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public static String getCurrentStoreCode() {
        return currentStoreCode;
    }

    /**
     * These setters return the new value so the response path can clear a field and assign it in
     * one expression.
     */
    public static String setCurrentStoreCode(String storeCode) {
        currentStoreCode = storeCode;
        return currentStoreCode;
    }

    public static String getPendingProductId() {
        return pendingProductId;
    }

    public static String setPendingProductId(String id) {
        pendingProductId = id;
        return pendingProductId;
    }

    public static PelnoZaIapPurchaseResponseListener setPurchaseResponseListener(PelnoZaIapPurchaseResponseListener listener) {
        purchaseResponseListener = listener;
        return purchaseResponseListener;
    }


    public static PelnoZaIapPurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    /**
     * Synchronized with setPurchaseUpdatedListener so the listener cannot change mid-loop. With no
     * listener set, the results are dropped.
     */
    public static synchronized void notifyPurchaseUpdated(@NonNull String storeCode, @NonNull List<PelnoZaIapPurchaseResult> results) {
        if (purchaseUpdatedListener != null) {
            for (int i = 0; i < results.size(); ++i) {
                purchaseUpdatedListener.onPurchaseUpdated(storeCode, results.get(i));
            }
        }
    }

    /**
     * Passes the results to the purchase updated listener.
     */
    public static void dispatchPurchasesUpdated(@NonNull String storeCode, @NonNull List<PelnoZaIapPurchaseResult> results) {
        notifyPurchaseUpdated(storeCode, results);
    }

    public static synchronized IapModule getModule(String storeCode) {
        if (container == null) {
            throw new IllegalStateException(
                    "The in-app purchase service is not valid."
                            + " You must activate the service by calling PelnoZaIap.initialize().");
        }

        return container.get(storeCode);
    }

    public static void initializeModules(final IapModuleContainer container) throws InterruptedException {
        // Modules are set up on the UI thread and the caller blocks until all are done. Every
        // module reports into the shared purchasesUpdatedListener.
        runOnUiThreadAndWait(new Runnable() {
            @Override
            public void run() {
                for (IapModule module : container.getAll()) {
                    module.setDebugMode(CynoVioSdk.isDebugMode());
                    module.setPurchasesUpdatedListener(getPurchasesUpdatedListener());
                    module.initialize();
                }
            }
        });
    }

    public static void disposeModules(final IapModuleContainer container) throws InterruptedException {
        runOnUiThreadAndWait(new Runnable() {
            @Override
            public void run() {
                for (IapModule module : container.getAll()) {
                    module.dispose();
                }
            }
        });
    }

    /**
     * On the UI thread the action runs inline. Posting and then waiting there would block the very
     * thread that has to run it.
     */
    public static void runOnUiThreadAndWait(final Runnable action) throws InterruptedException {
        if (!UiThreadHelper.isOnUiThread()) {
            final Object waitLock = new Object();
            final boolean[] done = new boolean[1];
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // done is set and notified under waitLock, so the waiting thread cannot miss
                    // the signal.
                    synchronized (waitLock) {
                        action.run();
                        done[0] = true;
                        waitLock.notify();
                    }
                }
            });

            synchronized (waitLock) {
                // The action may already have finished before this thread started waiting.
                while (!done[0]) {
                    waitLock.wait();
                }
            }
        } else {
            action.run();
        }
    }

    public static Object getLock() {
        return lock;
    }

    public static PelnoZaIapPurchaseResponseListener getPurchaseResponseListener() {
        return purchaseResponseListener;
    }

    public static AtomicBoolean getPurchaseInProgress() {
        return purchaseInProgress;
    }

}
