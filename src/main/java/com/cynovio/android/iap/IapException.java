/*
 * Wraps an IapResult so that IAP failures can be thrown and their result read back.
 */
package com.cynovio.android.iap;

/**
 * An IAP failure carrying its {@link IapResult}.
 */
public class IapException extends Exception {
    private static final long serialVersionUID = 1L;

    private final IapResult result;

    public IapException(IapResult result) {
        // Message and cause come from the result, so getMessage() and getCause() agree with
        // getResult().
        super(result.getMessage(), result.getCause());
        this.result = result;
    }

    public IapResult getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "IapException: " + result;
    }
}
