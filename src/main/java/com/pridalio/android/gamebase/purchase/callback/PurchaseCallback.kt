/*
 * Declares the one method that reports a purchase outcome, with the app key, product identity,
 * optional receipt list and optional exception.
 */
package com.pridalio.android.gamebase.purchase.callback

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.product.ProductIdentity

interface PurchaseCallback : ResultCallback {

    fun onPurchaseResult(
        iapAppKey: String,
        receipt: ProductIdentity,
        receipts: List<PurchasableReceipt>?,
        gbException: GamebaseException?
    )
}
