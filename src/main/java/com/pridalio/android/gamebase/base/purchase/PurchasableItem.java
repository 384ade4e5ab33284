/*
 * Describes one purchasable product: its market and gamebase identifiers, its price as both a
 * float and localized text, and an active flag. It is built from JSON through the inherited
 * fromJson.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.util.StringUtils;

public class PurchasableItem extends ValueObject {
    public String productType;
    public String gamebaseProductId;
    public String marketItemId;
    public float price;
    public String localizedPrice;
    public String currency;
    public String localizedTitle;
    public String localizedDescription;
    public boolean isActive;

    public long itemSeq;
    public String itemName;

    public static PurchasableItem from(final String jsonString)
    {
        if(StringUtils.isNullOrEmpty(jsonString)) {
            return null;
        }

        // Any exception from parsing is swallowed, so a malformed string gives null, the same as a
        // rejected empty input.
        try {
            return fromJson(jsonString, PurchasableItem.class);
        } catch(Exception e) {
            return null;
        }
    }
}
