/*
 * Wraps Play's BillingClient so worker threads can make blocking calls. Each query checks the
 * connection, starts the asynchronous Play call, then waits on an Answer until the callback fills
 * it or 30 seconds pass. A non-OK result, a timeout and a missing connection all come out as a
 * BillingException carrying a Play response code. Purchase updates from Play go to whichever
 * listener is set at that moment and are dropped while none is set. Queries are refused by
 * ensureReady until startSetup has connected the client.
 */
package com.cynovio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Google Play Billing's client with blocking calls for worker threads. Purchase updates go to the
 * listener set with {@link #setPurchasesUpdatedListener(PurchasesUpdatedListener)}.
 */
public class GoogleBillingClient {
    /**
     * Upper bound for every blocking call; past it, await throws SERVICE_TIMEOUT.
     */
    private static final long TIMEOUT_SECONDS = 30;

    /**
     * A fresh random UUID for each instance.
     */
    private final String clientId = UUID.randomUUID().toString();
    private final BillingClient billingClient;
    /**
     * volatile so the forwarding listener sees a listener set from any thread.
     */
    private volatile PurchasesUpdatedListener purchasesUpdatedListener;

    private GoogleBillingClient(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                        // Read once into a local so a concurrent change to null between the check
                        // and the call cannot cause a NullPointerException.
                        PurchasesUpdatedListener listener = purchasesUpdatedListener;
                        if (listener != null) listener.onPurchasesUpdated(result, purchases);
                    }
                })
                .enablePendingPurchases()
                .build();
    }

    public String getClientId() {
        return clientId;
    }

    public void setPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public void startSetup(final BillingSetupListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                listener.onBillingSetupFinished(result);
            }

            // Disconnects are ignored here; while the client is not ready, later calls fail in
            // ensureReady with SERVICE_DISCONNECTED.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Does not block; the flow's outcome comes back through the purchases-updated listener.
        billingClient.launchBillingFlow(activity, params);
    }

    @WorkerThread
    public List<Purchase> queryPurchases(String skuType) throws BillingException, InterruptedException {
        // The Answer exists before the Play call so the callback has somewhere to store its result
        // even if Play answers at once.
        final Answer<List<Purchase>> answer = new Answer<>();
        ensureReady();
        billingClient.queryPurchasesAsync(skuType, (result, purchases) -> answer.set(result, purchases));
        return answer.await();
    }

    @WorkerThread
    public List<SkuDetails> querySkuDetails(SkuDetailsParams params) throws BillingException, InterruptedException {
        final Answer<List<SkuDetails>> answer = new Answer<>();
        ensureReady();
        // A null details list from Play becomes an empty list, so a successful answer returns a
        // list, not null.
        billingClient.querySkuDetailsAsync(params, (result, details) -> answer.set(result, details != null ? details : new ArrayList<SkuDetails>()));
        return answer.await();
    }

    @WorkerThread
    public void consumePurchase(ConsumeParams params) throws BillingException, InterruptedException {
        final Answer<String> answer = new Answer<>();
        ensureReady();
        // The consumed token is stored but not returned; callers see only success or a
        // BillingException.
        billingClient.consumeAsync(params, (result, token) -> answer.set(result, token));
        answer.await();
    }

    @WorkerThread
    public void acknowledgePurchase(AcknowledgePurchaseParams params) throws BillingException, InterruptedException {
        final Answer<Void> answer = new Answer<>();
        ensureReady();
        // Acknowledge has no value, so the Answer carries null and await serves only to report
        // success or throw.
        billingClient.acknowledgePurchase(params, result -> answer.set(result, null));
        answer.await();
    }

    public void dispose() {
        billingClient.endConnection();
    }

    /**
     * Runs before each Play call, so a disconnected client fails with SERVICE_DISCONNECTED without
     * making the call.
     */
    private void ensureReady() throws BillingException {
        if (!billingClient.isReady()) {
            throw new BillingException(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
        }
    }

    public interface BillingSetupListener {
        void onBillingSetupFinished(BillingResult result);
    }

    /**
     * One asynchronous answer, awaited with a time limit.
     */
    private static final class Answer<T> {
        /**
         * Counted down once by set; await returns as soon as that happens.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Written before countDown, so the waiting thread reads what the callback stored.
         */
        private volatile BillingResult result;
        private volatile T value;

        void set(BillingResult result, T value) {
            this.result = result;
            this.value = value;
            latch.countDown();
        }

        T await() throws BillingException, InterruptedException {
            // Example: with no callback within 30 seconds this throws SERVICE_TIMEOUT.
            if (!latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new BillingException(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "Timeout communicating with service.");
            }
            // A callback with code OK returns the value; any other code throws with that code and
            // the debug message.
            if (!BillingResults.isSuccess(result)) throw new BillingException(result);
            return value;
        }
    }

    /**
     * Needs only a Context; each build makes a new client with its own BillingClient.
     */
    public static class GoogleBillingClientBuilder {
        private final Context context;

        public GoogleBillingClientBuilder(Context context) {
            this.context = context;
        }

        public GoogleBillingClient build() {
            return new GoogleBillingClient(context);
        }
    }
}
