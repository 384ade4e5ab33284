package com.cynovio.android.iap.google.transaction;

import com.cynovio.android.iap.google.IapProfile;

/**
 * A purchase reserved at the IAP server. The user ID and the encoded profile go to Play as the
 * obfuscated account and profile IDs, and come back on the purchase.
 */
public final class PendingTransaction extends PurchaseTransaction {
    private final IapProfile profile;

    PendingTransaction(IapProfile profile, String userId, String productId) {
        super(userId, productId);
        this.profile = profile;
    }

    public String getPaymentSequence() {
        return profile.getPaymentSequence();
    }

    @Override
    public String getProductType() {
        return profile.getProductType();
    }

    public String getObfuscatedAccountId() {
        return getUserId();
    }

    public String getObfuscatedProfileId() {
        return profile.getEncoded();
    }

    public boolean matchesProfileId(String profileId) {
        return profile.equalsEncoded(profileId);
    }

    @Override
    public String toString() {
        return "PendingTransaction(" + getProductId() + ", " + getProductType() + ", " + getPaymentSequence() + ", " + getUserId() + ")";
    }
}
