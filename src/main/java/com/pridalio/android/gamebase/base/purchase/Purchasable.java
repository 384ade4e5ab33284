package com.pridalio.android.gamebase.base.purchase;

/**
 * A store's purchase adapter (for example purchase.gg.PurchaseGg), whose version must match the
 * SDK's.
 */
public interface Purchasable {
    String getAdapterVersion();
}
