/*
 * Reprocesses in-app purchases, including the legacy reprocess task, and then returns the
 * consumable purchases from queryConsumablePurchases. The reprocess results are discarded, so a
 * purchase that failed to reprocess shows up only in the logs. Besides the registration check,
 * only the in-app query inside reprocessPurchases and the consumable query can make call throw.
 */
package com.cynovio.android.iap.google.tasks;

import com.android.billingclient.api.BillingClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.PurchaseAuditEvent;
import com.cynovio.android.iap.google.audit.PurchaseAuditLogger;

import java.util.List;

class QueryConsumablePurchasesTask extends AbstractReprocessPurchasesTask<List<IapPurchase>> {
    QueryConsumablePurchasesTask(GoogleIapClient iapClient, GoogleUser user) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", user);
    }

    QueryConsumablePurchasesTask(GoogleIapClient iapClient, GoogleUser user, PurchaseAuditLogger auditLogger) {
        super(iapClient, "QUERY_CONSUMABLE_PURCHASES", user, auditLogger);
    }

    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the consumable purchases query task.");
        ensureUserRegistered();

        reprocessPurchases(BillingClient.SkuType.INAPP);
        List<IapPurchase> purchases = queryConsumablePurchases();
        IapLog.d("GoogleIapTask", "Consumable purchases query was successful: " + purchases);

        // An empty result is returned without writing an audit event.
        if (!purchases.isEmpty()) {
            PurchaseAuditEvent event = PurchaseAuditEvent.builder().withPurchases(purchases).build();
            logAuditEvent("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful(" + purchases.size() + " purchases).", event);
        }

        return purchases;
    }
}
