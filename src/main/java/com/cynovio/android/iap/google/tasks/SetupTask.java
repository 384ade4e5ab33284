package com.cynovio.android.iap.google.tasks;

import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUser;

/**
 * Connects the billing client. Runs on the UI thread; the listener gets the outcome.
 */
class SetupTask extends GoogleIapTask<Void> {
    private final IapService.SetupFinishedListener listener;

    SetupTask(GoogleIapClient service, GoogleUser user, IapService.SetupFinishedListener listener) {
        super(service, "SETUP", user);
        this.listener = listener;
    }

    @Override
    public Void call() {
        startSetup(listener);
        return null;
    }
}
