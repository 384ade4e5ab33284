/*
 * Returns the activated purchases for a registered user, after first processing any subscriptions
 * that Play holds but that are missing from the activated list. Subscriptions are matched to
 * activated purchases by product id only. Unmatched subscriptions are processed one by one and
 * failures are skipped. The activated list is queried a second time only if there was at least one
 * unmatched subscription.
 */
package com.cynovio.android.iap.google.tasks;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.PurchaseAuditEvent;
import com.cynovio.android.iap.google.audit.PurchaseAuditLogger;

import java.util.ArrayList;
import java.util.List;

class QueryActivatedPurchasesTask extends AbstractSinglePurchaseTask<List<IapPurchase>> {
    QueryActivatedPurchasesTask(GoogleIapClient iapClient, GoogleUser user) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", user);
    }

    QueryActivatedPurchasesTask(GoogleIapClient iapClient, GoogleUser user, PurchaseAuditLogger auditLogger) {
        super(iapClient, "QUERY_ACTIVATED_PURCHASES", user, auditLogger);
    }

    /**
     * Keeps the subscriptions whose product id matches no IapPurchase. Example: subscriptions with
     * ids A and B, checked against activated purchases with id A, leave only B. An empty purchases
     * list returns every subscription.
     */
    List<Purchase> excludeKnownPurchases(List<Purchase> subscriptions, List<IapPurchase> purchases) {
        List<Purchase> unregisteredSubscriptions = new ArrayList<>();
        for (Purchase subscription : subscriptions) {
            boolean found = false;
            for (IapPurchase purchase : purchases) {
                String productId = safeProductIdOf(subscription);
                // The IapPurchase's id is the receiver of equals, so a null id from
                // safeProductIdOf counts as no match.
                if (purchase.getProductId().equals(productId)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                unregisteredSubscriptions.add(subscription);
            }
        }

        return unregisteredSubscriptions;
    }

    @Override
    public List<IapPurchase> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the activated purchase query task.");
        // Registration is checked before any billing query runs.
        ensureUserRegistered();

        List<Purchase> subsPurchases = queryPurchases(BillingClient.SkuType.SUBS);
        List<IapPurchase> activatedPurchases = queryActivatedPurchases();

        List<Purchase> unregisteredSubs = excludeKnownPurchases(subsPurchases, activatedPurchases);
        for (Purchase subscription : unregisteredSubs) {
            try {
                processPurchase(subscription, null);
            } catch (IapException e) {
                // Ignore error and continue
                continue;
            }
        }

        // The second query runs even if every processing attempt failed, because it depends only
        // on there being at least one unmatched subscription.
        if (!unregisteredSubs.isEmpty()) {
            activatedPurchases = queryActivatedPurchases();
        }

        IapLog.d("GoogleIapTask", "Activated purchases query was successful: " + activatedPurchases);
        if (!activatedPurchases.isEmpty()) {
            PurchaseAuditEvent event = PurchaseAuditEvent.builder().withPurchases(activatedPurchases).build();
            logAuditEvent("QUERY_ACTIVATED_PURCHASES", "Activated purchases query was successful(" + activatedPurchases.size() + " purchases).", event);
        }
        return activatedPurchases;
    }
}
