/*
 * Reads a registered product's fields from the server's JSON once, at construction.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A product registered at the IAP server.
 */
public class IapProduct {
    private final String productId;
    private final String productSeq;
    private final String productName;
    private final String productType;
    private final boolean activated;

    /**
     * opt readers never throw: a missing string key gives "" and a missing activated gives false,
     * so such a product counts as not activated.
     */
    public IapProduct(JSONObject json) {
        productId = json.optString("productId");
        productSeq = json.optString("productSeq");
        productName = json.optString("productName");
        productType = json.optString("productType");
        activated = json.optBoolean("activated");
    }

    public String getProductId() {
        return productId;
    }

    public String getProductSeq() {
        return productSeq;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductType() {
        return productType;
    }

    public boolean isActivated() {
        return activated;
    }

    @NonNull
    @Override
    public String toString() {
        // Example: a product p1 of type CONSUMABLE that is not activated prints as IapProduct(p1,
        // CONSUMABLE, not activated).
        return "IapProduct(" + productId + ", " + productType + (activated ? "" : ", not activated") + ")";
    }
}
