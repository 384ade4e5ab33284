/*
 * Holds a subscription's receipt data plus a status code and description, parsed from JSON. Its
 * product and user identity can also be reached through the ProductIdentity accessors, which are
 * backed by the public fields.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.product.ProductIdentity;
import com.pridalio.android.gamebase.base.util.StringUtils;

public class PurchasableSubscriptionStatus extends ValueObject implements ProductIdentity {
    public String storeCode;
    public String purchaseType;
    public String originalPaymentId;
    public String paymentId;
    public String gamebaseProductId;
    public String marketItemId;
    /**
     * Price and the two timestamps are boxed, so unlike the receipt's primitives they stay null
     * when absent and must be null-checked before unboxing.
     */
    public Float price;
    public String currency;
    public String payload;
    public String purchaseToken;
    public String productType;
    public Long expiryTime;
    public Long purchaseTime;
    public String userId;
    /**
     * itemSeq stays a primitive long and defaults to 0.
     */
    public long itemSeq;
    public String paymentSeq;

    public int statusCode;
    public String statusDescription;

    public static PurchasableSubscriptionStatus from(final String jsonString)
    {
        if(StringUtils.isNullOrEmpty(jsonString)) {
            return null;
        }

        // Any parsing exception becomes a null return.
        try {
            return fromJson(jsonString, PurchasableSubscriptionStatus.class);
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
