/*
 * Finds the first purchase of the given type whose product id equals the requested one and
 * reprocesses it through processPurchase, which rebuilds its transaction from the purchase.
 * Returns null when no purchase matches; any later purchase with the same id is not looked at.
 */
package com.cynovio.android.iap.google.tasks;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.PurchaseAuditLogger;

import java.util.List;

abstract class AbstractSinglePurchaseTask<T> extends AbstractPurchaseTask<T> {
    AbstractSinglePurchaseTask(GoogleIapClient iapClient, String taskName, GoogleUser user) {
        super(iapClient, taskName, user);
    }

    AbstractSinglePurchaseTask(GoogleIapClient iapClient, String taskName, GoogleUser user, PurchaseAuditLogger auditLogger) {
        super(iapClient, taskName, user, auditLogger);
    }

    IapPurchase reprocessPurchase(String skuType, String productId) throws IapException {
        List<Purchase> purchases = queryPurchases(skuType);
        for (Purchase purchase : purchases) {
            String purchaseProductId = safeProductIdOf(purchase);
            // The requested productId is the receiver of equals, so a null id returned by
            // safeProductIdOf just fails to match.
            if (productId.equals(purchaseProductId)) {
                logAuditMessage("REPROCESS_PURCHASE", "Reprocess purchases(productType: " + skuType + ").");
                return processPurchase(purchase, null);
            }
        }

        return null;
    }
}
