/*
 * Holds shared IapResult constants for the client's own errors.
 */
package com.cynovio.android.iap;

public final class IapResults {
    public static final IapResult PURCHASE_IN_PROGRESS = new IapResult(206, "A purchase is already in progress.");

    private IapResults() {
    }
}
