package com.cynovio.android.iap;

/**
 * One IAP job, run by an {@link IapService}.
 */
public abstract class IapTask<T> {
    public abstract T call() throws IapException;
}
