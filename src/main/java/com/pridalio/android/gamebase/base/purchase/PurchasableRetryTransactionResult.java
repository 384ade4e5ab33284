package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * What retryTransaction gives back: the receipts of the purchases that went through on retry,
 * and those that still failed.
 */
public class PurchasableRetryTransactionResult extends ValueObject {
    public List<PurchasableReceipt> successList;
    public List<PurchasableReceipt> failList;
}
