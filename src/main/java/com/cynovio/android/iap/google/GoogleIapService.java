/*
 * Adapts the Google IAP client to the IapService interface. Each public call builds a task from
 * IapTaskFactory with the current user and hands it to run, which executes it on one worker thread
 * and posts the outcome to the UI thread through a Callback. Purchase updates from the client
 * enter through processPurchases. They leave, like failed purchase flows, through the single
 * PurchasesUpdatedListener given at construction. Each task takes the user that is current when it
 * is created. dispose stops the executor and the client together.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.google.tasks.IapTaskFactory;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Google Play's {@link IapService}: the setup task runs on the UI thread, every other task in
 * turn on one worker thread, and each answer is posted to the UI thread.
 */
public class GoogleIapService implements IapService {
    /**
     * A single thread runs tasks one at a time in submission order, so a login queued by setUserId
     * finishes before any task queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final GoogleIapClient client;
    private final IapTaskFactory taskFactory;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * volatile so that reads outside the synchronized setUserId see the latest value; null while
     * no user is set.
     */
    private volatile GoogleUser user;

    public GoogleIapService(Context context, String appKey, ServiceZone serviceZone, PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
        // The client's purchase callbacks are routed into processPurchases, which queues them as a
        // task.
        this.client = new GoogleIapClient.GoogleIapClientBuilder(context)
                .setAppKey(appKey)
                .setServiceZone(serviceZone)
                .setListener(new GoogleIapClient.PurchaseUpdatedListener() {
                    @Override
                    public void onPurchaseUpdated(@NonNull IapResult result, @Nullable List<GoogleIapClient.UpdatedPurchase> purchases) {
                        processPurchases(result, purchases);
                    }
                })
                .build();
        // The factory needs the finished client, so it is created last.
        this.taskFactory = IapTaskFactory.newInstance(client);
    }

    @Override
    public void startSetup(SetupFinishedListener listener) {
        try {
            // Runs on the calling thread rather than the executor, which is why the interface
            // requires the UI thread. The user may still be null here. An IapException is handed
            // to the listener instead of propagating.
            taskFactory.createSetupTask(user, listener).call();
        } catch (IapException e) {
            listener.onSetupFinished(e.getResult());
        }
    }

    @Override
    public synchronized void setUserId(String userId) {
        // Returns early when the id is unchanged. With a current user the ids are compared with
        // equals; without one, only a null id counts as unchanged. Example: with user "a",
        // setUserId("a") returns here, while setUserId(null) goes on and clears the user.
        if (user != null ? user.getUserId().equals(userId) : userId == null) return;
        // Any non-null id, even an empty one, becomes a user; null clears it.
        user = userId != null ? GoogleUser.fromUserId(userId) : null;
        if (!TextUtil.isEmpty(userId)) {
            // The login has no callback, so its outcome reaches no caller; it is built with the
            // user just set.
            run(taskFactory.createLoginTask(user), null);
        }
    }

    @Override
    public void launchPurchaseFlow(Activity activity, IapPurchaseFlowParams params) {
        // Only a failure is reported here, as one result with no purchase; the outcome of a
        // launched flow arrives later through processPurchases.
        run(taskFactory.createLaunchPurchaseFlow(activity, user, params), new Callback<Void>() {
            @Override
            public void onDone(IapResult result, Void value) {
                if (result.isFailure()) {
                    purchasesUpdatedListener.onPurchasesUpdated(Collections.singletonList(new IapPurchaseResult(result, null)));
                }
            }
        });
    }

    private void processPurchases(IapResult result, List<GoogleIapClient.UpdatedPurchase> purchases) {
        // The purchases are processed on the worker thread for the user current when this is
        // called.
        run(taskFactory.createPurchaseProcessingTask(user, result, purchases), new Callback<List<IapPurchaseResult>>() {
            @Override
            public void onDone(IapResult result, List<IapPurchaseResult> results) {
                // On success the listener gets the per-purchase results; on failure it gets a
                // single result carrying the error and no purchase.
                purchasesUpdatedListener.onPurchasesUpdated(result.isSuccess() ? results : Collections.singletonList(new IapPurchaseResult(result, null)));
            }
        });
    }

    @Override
    public void queryProductDetails(final ProductDetailsResponseListener listener) {
        run(taskFactory.createProductsTask(user), new Callback<Pair<List<IapProductDetails>, List<IapProduct>>>() {
            @Override
            public void onDone(IapResult result, Pair<List<IapProductDetails>, List<IapProduct>> value) {
                // value stays null when the task threw, and both lists are then passed to the
                // listener as null.
                listener.onProductDetailsResponse(result, value != null ? value.first : null, value != null ? value.second : null);
            }
        });
    }

    @Override
    public void queryActivatedPurchases(final PurchasesResponseListener listener) {
        run(taskFactory.createActivatedPurchasesTask(user), new Callback<List<IapPurchase>>() {
            @Override
            public void onDone(IapResult result, List<IapPurchase> value) {
                listener.onPurchasesResponse(result, value);
            }
        });
    }

    @Override
    public void queryConsumablePurchases(final PurchasesResponseListener listener) {
        run(taskFactory.createConsumablePurchasesTask(user), new Callback<List<IapPurchase>>() {
            @Override
            public void onDone(IapResult result, List<IapPurchase> value) {
                listener.onPurchasesResponse(result, value);
            }
        });
    }

    @Override
    public void querySubscriptionsStatus(boolean includeExpiredSubscriptions, final SubscriptionsStatusResponseListener listener) {
        run(taskFactory.createSubscriptionStatusTask(user, includeExpiredSubscriptions), new Callback<List<IapSubscriptionStatus>>() {
            @Override
            public void onDone(IapResult result, List<IapSubscriptionStatus> value) {
                listener.onSubscriptionsStatusResponse(result, value);
            }
        });
    }

    @Override
    public void dispose() {
        // shutdown lets tasks already queued run but rejects new ones.
        executor.shutdown();
        client.dispose();
    }

    /**
     * Runs the task on the worker thread and posts its outcome to the UI thread. An unchecked
     * exception ends the task as an unknown error.
     */
    private <T> void run(final IapTask<T> task, @Nullable final Callback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IapResult result;
                T value = null;
                try {
                    // The success result is set only after call returns, so value stays null on
                    // any exception.
                    value = task.call();
                    result = IapResult.newSuccess();
                } catch (IapException e) {
                    result = e.getResult();
                } catch (RuntimeException e) {
                    // Unchecked exceptions become code 9999 with the exception as cause, so the
                    // callback is still called.
                    result = new IapResult(IapResult.UNKNOWN_ERROR, "Unknown error.", e);
                }
                // Without a callback, the task has run and its outcome is dropped.
                if (callback == null) return;
                // Copied into final locals because result is assigned in several branches, and the
                // anonymous Runnable can only capture final variables.
                final IapResult finalResult = result;
                final T finalValue = value;
                // The callback runs on the UI thread, not on the worker.
                UiThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone(finalResult, finalValue);
                    }
                });
            }
        });
    }

    /**
     * Receives a task's result and value on the UI thread; value is null when the task threw.
     */
    private interface Callback<T> {
        void onDone(IapResult result, T value);
    }
}
