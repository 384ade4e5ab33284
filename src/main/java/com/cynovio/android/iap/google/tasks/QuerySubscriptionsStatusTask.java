/*
 * Queries subscription status for the registered user, including history when the task was built
 * to do so, logs the result and audits it when it is non-empty. The two constructors differ only
 * in whether an audit logger is passed to the base task.
 */
package com.cynovio.android.iap.google.tasks;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.PurchaseAuditEvent;
import com.cynovio.android.iap.google.audit.PurchaseAuditLogger;

import java.util.List;

class QuerySubscriptionsStatusTask extends GoogleIapTask<List<IapSubscriptionStatus>> {
    /**
     * Fixed for the life of the task and passed unchanged to querySubscriptionsStatus.
     */
    private final boolean includeHistory;

    QuerySubscriptionsStatusTask(GoogleIapClient iapClient, GoogleUser user, PurchaseAuditLogger auditLogger, boolean includeHistory) {
        super(iapClient, "QUERY_SUBSCRIPTIONS_STATUS", user, auditLogger);
        this.includeHistory = includeHistory;
    }

    QuerySubscriptionsStatusTask(GoogleIapClient iapClient, GoogleUser user, boolean includeHistory) {
        super(iapClient, "QUERY_SUBSCRIPTIONS_STATUS", user);
        this.includeHistory = includeHistory;
    }

    @Override
    public List<IapSubscriptionStatus> call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the subscriptions status query task.");
        // Registration is checked before the status query runs.
        ensureUserRegistered();

        List<IapSubscriptionStatus> subscriptionStatuses = querySubscriptionsStatus(includeHistory);
        IapLog.d("GoogleIapTask", "Subscriptions status query was successful: " + subscriptionStatuses);

        if (!subscriptionStatuses.isEmpty()) {
            PurchaseAuditEvent event = PurchaseAuditEvent.builder().withSubscriptionStatuses(subscriptionStatuses).build();
            logAuditEvent("QUERY_SUBSCRIPTIONS_STATUS",
                    "Subscriptions status query was successful(" + subscriptionStatuses.size() + " purchases).", event);
        }

        return subscriptionStatuses;
    }
}
