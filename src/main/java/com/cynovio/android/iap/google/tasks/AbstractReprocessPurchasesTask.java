/*
 * Reprocesses the purchases the Play account already holds, for one product type or for both
 * in-app and subscription types. Each purchase goes through processPurchase with no expected
 * transaction, so its transaction is rebuilt from the purchase. Results are collected per purchase
 * rather than stopping at the first failure. In-app reprocessing also appends the results of the
 * legacy reprocessor.
 */
package com.cynovio.android.iap.google.tasks;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.PurchaseAuditLogger;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractReprocessPurchasesTask<T> extends AbstractPurchaseTask<T> {
    AbstractReprocessPurchasesTask(GoogleIapClient iapClient, String taskName, GoogleUser user) {
        super(iapClient, taskName, user);
    }

    AbstractReprocessPurchasesTask(GoogleIapClient iapClient, String taskName, GoogleUser user, PurchaseAuditLogger auditLogger) {
        super(iapClient, taskName, user, auditLogger);
    }

    /**
     * Only the initial query can throw out of this method. Each purchase that fails becomes a
     * failed IapPurchaseResult in its own position. Example: three purchases where the second
     * fails give success, failure, success, followed for INAPP by any legacy results.
     */
    List<IapPurchaseResult> reprocessPurchases(String skuType) throws IapException {
        List<Purchase> purchases = queryPurchases(skuType);
        if (!purchases.isEmpty()) {
            // Nothing is audited when the query returns no purchases.
            logAuditMessage("REPROCESS_PURCHASES", "Reprocess purchases(productType: " + skuType + ", " + purchases.size() + " purchases).");
        }

        List<IapPurchaseResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            IapLog.d("GoogleIapTask", "Purchase: " + purchase);

            IapPurchaseResult result;
            try {
                IapPurchase iapPurchase = processPurchase(purchase, null);
                result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess purchase: " + e);
                result = new IapPurchaseResult(e);
            }

            results.add(result);
        }

        // For in-app purchases the legacy purchases reprocess task also runs. A failure there
        // becomes one failed entry instead of aborting.
        if (BillingClient.SkuType.INAPP.equals(skuType)) {
            try {
                results.addAll(legacyPurchaseReprocessor().createReprocessTask().call());
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess purchase: " + e);
                results.add(new IapPurchaseResult(e));
            }
        }

        return results;
    }

    /**
     * Runs INAPP and then SUBS. A query failure for one type drops only that type's results, so no
     * IapException ever escapes this method.
     */
    List<IapPurchaseResult> reprocessAllPurchases() {
        List<IapPurchaseResult> results = new ArrayList<>();
        String[] skuTypes = {BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS};
        for (String skuType : skuTypes) {
            try {
                results.addAll(reprocessPurchases(skuType));
            } catch (IapException e) {
                // Ignore error and continue.
                continue;
            }
        }

        return results;
    }
}
