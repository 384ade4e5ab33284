/*
 * Creates the client's own IAP errors as IapException objects, each carrying an IapResult with one
 * of the codes declared here. Three errors are kept as shared instances; the rest are made per
 * call, some with a cause or the product in the message.
 */
package com.cynovio.android.iap;

/**
 * The client's own IAP errors.
 */
public final class IapExceptions {
    public static final int DEVELOPER_ERROR = 5;
    public static final int USER_ID_NOT_REGISTERED_CODE = 201;
    public static final int PRODUCT_NOT_REGISTERED = 202;
    public static final int PRODUCT_NOT_ACTIVATED = 203;
    public static final int PRODUCT_TYPE_NOT_SUPPORTED = 204;
    public static final int PURCHASE_PENDING_CODE = 205;
    public static final int JSON_PARSING_ERROR = 207;
    public static final int INTERRUPTED = 208;
    public static final int NETWORK_ERROR = 209;
    public static final int SERVICE_UNAVAILABLE_CODE = 210;

    /**
     * Shared instances: each throw reuses one object whose stack trace was captured when this
     * class was first loaded, not where it is thrown.
     */
    public static final IapException USER_ID_NOT_REGISTERED = new IapException(new IapResult(USER_ID_NOT_REGISTERED_CODE, "User ID is not registered."));
    public static final IapException PURCHASE_PENDING = new IapException(new IapResult(PURCHASE_PENDING_CODE, "The purchase is pending."));
    public static final IapException SERVICE_UNAVAILABLE = new IapException(new IapResult(SERVICE_UNAVAILABLE_CODE, "The price of the product is not valid."));

    private IapExceptions() {
    }

    public static IapException newDeveloperError(String message) {
        return new IapException(new IapResult(DEVELOPER_ERROR, message));
    }

    /**
     * Keeps the InterruptedException as the cause, so it stays reachable through getCause().
     */
    public static IapException newInterruptedException(InterruptedException e) {
        return new IapException(new IapResult(INTERRUPTED, "The operation was interrupted.", e));
    }

    public static IapException newJsonParsingError(Exception e) {
        return new IapException(new IapResult(JSON_PARSING_ERROR, "Failed to parse JSON.", e));
    }

    public static IapException newNetworkError(Exception e) {
        return new IapException(new IapResult(NETWORK_ERROR, "Failed to reach the IAP server.", e));
    }

    public static IapException newProductNotActivated(String productId) {
        return new IapException(new IapResult(PRODUCT_NOT_ACTIVATED, "The product(" + productId + ") is not activated."));
    }

    /**
     * Example: newProductNotRegistered("gem") gives code 202 and the message "The product(gem) is
     * not registered."
     */
    public static IapException newProductNotRegistered(String productId) {
        return new IapException(new IapResult(PRODUCT_NOT_REGISTERED, "The product(" + productId + ") is not registered."));
    }

    public static IapException newProductTypeNotSupported(String productType) {
        return new IapException(new IapResult(PRODUCT_TYPE_NOT_SUPPORTED, "The product type(" + productType + ") is not supported."));
    }
}
