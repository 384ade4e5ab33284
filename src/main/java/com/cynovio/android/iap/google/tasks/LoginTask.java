/*
 * On login, reprocessAllPurchases runs for in-app and subscription purchases and its results are
 * discarded, so IapException failures from reprocessing never surface from call.
 */
package com.cynovio.android.iap.google.tasks;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;
import com.cynovio.android.iap.google.audit.PurchaseAuditLogger;

class LoginTask extends AbstractReprocessPurchasesTask<Void> {
    LoginTask(GoogleIapClient iapClient, GoogleUser user) {
        super(iapClient, "LOGIN", user);
    }

    LoginTask(GoogleIapClient iapClient, GoogleUser user, PurchaseAuditLogger auditLogger) {
        super(iapClient, "LOGIN", user, auditLogger);
    }

    @Override
    public Void call() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the login task.");
        reprocessAllPurchases();
        return null;
    }
}
