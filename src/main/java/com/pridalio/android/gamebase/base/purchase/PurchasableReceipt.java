/*
 * Holds one purchase receipt parsed from JSON. Its product and user identity are also exposed
 * through the ProductIdentity accessors, which read and write these same public fields, so both
 * routes see the same values.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.product.ProductIdentity;
import com.pridalio.android.gamebase.base.util.StringUtils;

public class PurchasableReceipt extends ValueObject implements ProductIdentity {
    public String storeCode;
    public String purchaseType;
    public String originalPaymentId;
    public String paymentId;
    public String gamebaseProductId;
    public String marketItemId;
    public float price;
    public String currency;
    public String payload;
    public String purchaseToken;
    public String productType;
    /**
     * The primitive long and float fields hold 0 when never assigned, so a 0 here cannot be told
     * apart from an absent value.
     */
    public long expiryTime;
    public long purchaseTime;
    public String userId;
    public long itemSeq;
    public String paymentSeq;

    public static PurchasableReceipt from(final String jsonString)
    {
        if(StringUtils.isNullOrEmpty(jsonString)) {
            return null;
        }

        // A parse failure of any kind is caught and reported as null, the same as an empty input,
        // so callers must null-check the result.
        try {
            return fromJson(jsonString, PurchasableReceipt.class);
        } catch(Exception e) {
            return null;
        }
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void setGamebaseProductId(String gamebaseProductId) {
        this.gamebaseProductId = gamebaseProductId;
    }

    @Override
    public String getGamebaseProductId() {
        return gamebaseProductId;
    }

    @Override
    public String getMarketItemId() {
        return marketItemId;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
