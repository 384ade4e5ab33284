/*
 * Formats one audit line from a task name, action and message, plus the client id and user id, and
 * adds the error result and event on extra lines when given. The line is logged through IapLog at
 * error level when an exception is given, else at info. The three shorter overloads pass null for
 * the missing error or event.
 */
package com.cynovio.android.iap.google.audit;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;

/**
 * Writes the purchase audit trail of one task: task, action, message, the client and user, and
 * the error and event when there are any.
 */
public class PurchaseAuditLogger {
    private static final String TAG = "PurchaseAudit";

    private final String clientId;

    private PurchaseAuditLogger(String clientId) {
        this.clientId = clientId;
    }

    public static PurchaseAuditLogger create(GoogleIapClient client) {
        // The client id is read once here, so one logger always names the same client.
        return new PurchaseAuditLogger(client.getClientId());
    }

    public void log(String taskName, String action, String message, GoogleUser user) {
        log(taskName, action, message, user, null, null);
    }

    public void log(String taskName, String action, String message, GoogleUser user, IapException e) {
        log(taskName, action, message, user, e, null);
    }

    public void log(String taskName, String action, String message, GoogleUser user, PurchaseAuditEvent event) {
        log(taskName, action, message, user, null, event);
    }

    public void log(String taskName, String action, String message, GoogleUser user, IapException e, PurchaseAuditEvent event) {
        // Example: task "Purchase", action "consume", message "done", client "c1" and no user give
        // "[Purchase/consume] done (client: c1, user: null)".
        StringBuilder entry = new StringBuilder()
                .append('[').append(taskName).append('/').append(action).append("] ").append(message)
                .append(" (client: ").append(clientId)
                .append(", user: ").append(user != null ? user.getUserId() : null).append(')');
        if (e != null) entry.append("\nerror: ").append(e.getResult());
        if (event != null) entry.append("\nevent: ").append(event);
        if (e != null) IapLog.e(TAG, entry.toString());
        else IapLog.i(TAG, entry.toString());
    }
}
