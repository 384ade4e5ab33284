/*
 * Queries Play's in-app purchases and runs processPurchase again on those that are purchased,
 * unacknowledged and readable as a legacy payload. Each of these gives one result, in query order,
 * and a failure is caught per purchase.
 */
package com.cynovio.android.iap.google.tasks;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.legacy.LegacyPayloadParser;

import java.util.ArrayList;
import java.util.List;

import welmerix.PurchaseUtils;

/**
 * Processes again the in-app purchases that carry an older SDK's payload and that Play still holds
 * purchased but unacknowledged, one result each.
 */
class ReprocessLegacyPurchasesTask extends AbstractPurchaseTask<List<IapPurchaseResult>> {
    ReprocessLegacyPurchasesTask(GoogleIapClient service, String taskName, GoogleUser user) {
        super(service, taskName, user);
    }

    @Override
    public List<IapPurchaseResult> call() throws IapException {
        List<IapPurchaseResult> results = new ArrayList<>();
        // A failure of the query itself is not caught here and fails the whole call, unlike the
        // failure of one purchase.
        for (Purchase purchase : queryPurchases(BillingClient.SkuType.INAPP)) {
            // The legacy parse only filters here, run with a zero price and a null currency. A
            // purchase it cannot parse returns null and is skipped silently, not reported.
            if (purchase.isAcknowledged() || !PurchaseUtils.isPurchased(purchase)
                    || LegacyPayloadParser.parseWithPrice(purchase, 0L, null) == null) {
                continue;
            }
            try {
                // The transaction argument is null here, unlike in the purchase-flow task.
                results.add(new IapPurchaseResult(IapResult.newSuccess(), processPurchase(purchase, null)));
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to reprocess legacy purchase: " + e);
                results.add(new IapPurchaseResult(e));
            }
        }
        return results;
    }
}
