package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * The store side of Gamebase's purchases, loaded by class name (PurchaseProvider), so that the
 * base layer does not depend on the IAP library.
 */
interface GamebaseToastPurchasable {
    /**
     * Returns the error that stops the initialization at once, or null.
     */
    fun init(gbIapConfiguration: GamebaseToastIapConfiguration): GamebaseException?

    fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        gamebasePayload: JSONObject,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    )

    fun purchase(
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        gamebasePayload: JSONObject,
        developerPayload: String?,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    )

    fun requestActivatedPurchases(activity: Activity, storeCode: String, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit)

    fun requestConsumablePurchases(activity: Activity?, storeCode: String, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit)

    /**
     * The store's items: those that can be bought, and the invalid ones (listed at the console,
     * unknown to the store or not activated).
     */
    fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        callback: (
            products: List<PurchasableItem>?,
            invalidProducts: List<PurchasableItem>?,
            gamebaseException: GamebaseException?
        ) -> Unit
    )

    fun requestSubscriptionsStatus(
        activity: Activity,
        storeCode: String,
        includeExpiredSubscriptions: Boolean,
        callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit
    )
}
