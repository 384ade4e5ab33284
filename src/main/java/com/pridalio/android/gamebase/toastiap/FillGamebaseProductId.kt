/*
 * Resolves the Gamebase product id of a purchase identity by looking up its market item id on the
 * server, then writes the result back into the same ProductIdentity object that was passed in. It
 * returns an identity/error pair instead of throwing, so the caller decides by which side of the
 * pair is set.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.NetworkManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.product.ProductIdentity
import com.pridalio.android.gamebase.base.result.ApiResult
import com.pridalio.android.gamebase.reportInternalError
import kotlin.Pair

// Fills in the missing Gamebase product id (and user id) of an item from the same store.
internal suspend fun GamebaseToastIap.fillGamebaseProductId(
    storeCode: String,
    productIdentity: ProductIdentity,
    webSocket: NetworkManager?
): Pair<ProductIdentity?, GamebaseException?> {
    // When isSameStore rejects the store code and product id, no request is made and the identity
    // comes back unchanged with no error.
    if (!isSameStore(storeCode, productIdentity.gamebaseProductId)) {
        return productIdentity to null
    }

    // Only a null or empty userId is replaced, and the change is made on the caller's object, so
    // it stays even if the lookup below fails.
    if (productIdentity.userId.isNullOrEmpty()) {
        productIdentity.userId = Gamebase.getUserID()
    }

    val marketItemId = productIdentity.marketItemId
    val productResult = requestProductByMarketItemId(webSocket, marketItemId)
    return when (val result = productResult.toGamebaseProductResult(storeCode, marketItemId)) {
        is ApiResult.Success -> {
            // On success the caller's object gets the looked-up id and is returned with a null
            // error.
            productIdentity.gamebaseProductId = result.value.gamebaseProductId
            productIdentity to null
        }
        is ApiResult.Error -> {
            val error = result.error
            reportInternalError("List<PurchasableReceiptBase>?.toFilledIdWithException", error?.message, error)
            // On failure the identity side of the pair is null; the userId filled in above is
            // still on the object.
            null to error
        }
    }
}
