/*
 * Reads a reservation from the IAP server's JSON reply into three strings and prints them for
 * logs.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A purchase reserved at the IAP server, named by its payment sequence.
 */
public class IapReservation {
    private final String paymentSeq;
    private final String productId;
    private final String productType;

    /**
     * optString returns an empty string instead of throwing when a key is missing, so a reply
     * without paymentSeq still builds a reservation.
     */
    public IapReservation(JSONObject json) {
        paymentSeq = json.optString("paymentSeq");
        productId = json.optString("productId");
        productType = json.optString("productType");
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    @NonNull
    @Override
    public String toString() {
        return "IapReservation(" + paymentSeq + ", " + productId + ", " + productType + ")";
    }
}
