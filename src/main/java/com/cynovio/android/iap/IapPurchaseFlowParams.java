/*
 * Carries the inputs of one purchase flow: a product id, a developer payload and a map of extras,
 * each set once in the constructor and read back through getters.
 */
package com.cynovio.android.iap;

import java.util.Map;

public class IapPurchaseFlowParams {
    private final String productId;
    private final String developerPayload;
    private final Map<String, String> extras;

    public IapPurchaseFlowParams(String productId, String developerPayload, Map<String, String> extras) {
        this.productId = productId;
        this.developerPayload = developerPayload;
        // The map is stored as passed in, so later changes the caller makes to it show through
        // getExtras.
        this.extras = extras;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
