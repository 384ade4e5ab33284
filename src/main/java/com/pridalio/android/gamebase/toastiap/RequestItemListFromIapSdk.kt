/*
 * Fetches the purchasable item list through the IAP SDK for the current store code and the
 * requested item type, returning items or an error as a pair.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.RequestItemType
import kotlin.Pair

/**
 * purchasable must be non-null, or the !! throws NullPointerException before any request.
 */
internal suspend fun GamebaseToastIap.requestItemListFromIapSdk(
    purchasable: GamebaseToastPurchasable?,
    activity: Activity,
    requestItemType: RequestItemType
) : Pair<List<PurchasableItem>?, GamebaseException?> =
    getPurchasableItems(purchasable!!, activity, getStoreCode(), requestItemType)
