package com.pridalio.android.gamebase.base.product;

/**
 * A purchase result that names its product both by the store's item id and by Gamebase's own
 * product id, for the user who bought it.
 */
public interface ProductIdentity {
    String getMarketItemId();

    String getGamebaseProductId();

    void setGamebaseProductId(String gamebaseProductId);

    String getUserId();

    void setUserId(String userId);
}
