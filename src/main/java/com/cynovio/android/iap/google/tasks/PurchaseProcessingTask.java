/*
 * Turns the end of a purchase flow into one result per purchase. call() first checks the flow's
 * overall result. If it failed, it logs an audit entry and returns a single failed result that
 * carries no purchase. Otherwise each updated purchase goes through processPurchase with the
 * transaction it was matched to, so one bad purchase does not stop the others.
 */
package com.cynovio.android.iap.google.tasks;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Processes the purchases that a purchase flow ended with: a failed flow gives its one failure;
 * otherwise each purchase is processed with the transaction it matched, and gives its own result.
 */
class PurchaseProcessingTask extends AbstractPurchaseTask<List<IapPurchaseResult>> {
    private final IapResult lastPurchaseResult;
    private final List<GoogleIapClient.UpdatedPurchase> updatedPurchases;

    PurchaseProcessingTask(GoogleIapClient service, GoogleUser user, IapResult lastPurchaseResult,
                           List<GoogleIapClient.UpdatedPurchase> updatedPurchases) {
        super(service, "PROCESS_PURCHASE", user);
        this.lastPurchaseResult = lastPurchaseResult;
        this.updatedPurchases = updatedPurchases;
    }

    @Override
    public List<IapPurchaseResult> call() {
        IapLog.d("GoogleIapTask", "Execute the purchase processing task: " + lastPurchaseResult);
        if (lastPurchaseResult.isFailure()) {
            logAuditException("PROCESS_PURCHASE", "Purchase flow failed.", new IapException(lastPurchaseResult));
            return Collections.singletonList(new IapPurchaseResult(lastPurchaseResult, null));
        }

        List<IapPurchaseResult> results = new ArrayList<>();
        // A null list counts as an empty one, so a successful flow with no purchases gives an
        // empty list rather than a failure.
        if (updatedPurchases != null) {
            for (GoogleIapClient.UpdatedPurchase updated : updatedPurchases) {
                try {
                    // Results keep the order of updatedPurchases. An IapException from one
                    // purchase becomes that purchase's failed result, and the loop goes on.
                    results.add(new IapPurchaseResult(IapResult.newSuccess(), processPurchase(updated.getPurchase(), updated.getTransaction())));
                } catch (IapException e) {
                    IapLog.e("GoogleIapTask", "Failed to process purchase: " + e);
                    results.add(new IapPurchaseResult(e));
                }
            }
        }
        return results;
    }
}
