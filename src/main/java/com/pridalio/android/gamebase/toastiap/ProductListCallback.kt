/*
 * Completes a suspended request for the store's product list and reports the outcome as a
 * list/error pair instead of an ApiResult. Failures are checked in order: network error, missing
 * response, then unsuccessful status, and each returns a null list. A successful reply is parsed,
 * and requestItemType decides whether the products the server marked invalid are appended to the
 * valid ones.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.common.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.task.Task
import com.pridalio.android.gamebase.network.NetworkCallback
import com.pridalio.android.gamebase.network.NetworkResponse
import com.pridalio.android.gamebase.store.ProductStoreInfo
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.GamebaseProduct
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.GamebaseProductListResponse
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.RequestItemType
import kotlin.Pair
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Resumes the waiting coroutine with the product list (or the error) returned by the server.
internal class ProductListCallback(
    private val requestItemType: RequestItemType,
    private val continuation: Continuation<Pair<List<GamebaseProduct>?, GamebaseException?>>,
    private val storeInfo: ProductStoreInfo
) : NetworkCallback {
    /**
     * The requested item type is logged alongside the raw response for every reply.
     */
    override fun onResponse(task: Task, response: NetworkResponse?, gamebaseException: GamebaseException?) {
        Logger.v("GamebaseToastIap", "getGamebaseProducts($requestItemType) : $response")

        with (continuation) {
            when {
                // On a network-layer failure the list side is null and the exception is passed
                // through untouched.
                gamebaseException.isFailure() ->
                    resume(null to gamebaseException)

                response == null ->
                    resume(null to unknownError())

                // Unsuccessful replies become an exception from the response, carrying the message
                // from storeInfo.
                !response.isSuccessful ->
                    resume(null to response.toException(GamebaseToastIap::class.java.name, storeInfo.message))

                else -> {
                    val productListResponse = GamebaseProductListResponse.fromJson(response.toString())
                    // ALL also includes the products the server marked as invalid.
                    val products = when (requestItemType) {
                        RequestItemType.ONLY_VALID ->
                            productListResponse?.products ?: emptyList()
                        // Valid products come first and invalid ones follow. For example, products
                        // [a, b] with invalidProducts [c] give [a, b, c] for ALL and [a, b] for
                        // ONLY_VALID.
                        RequestItemType.ALL ->
                            (productListResponse?.products ?: emptyList()) + (productListResponse?.invalidProducts ?: emptyList())
                    }
                    // On this path the list is never null, because missing fields fall back to
                    // empty lists. The gamebaseException value, which isFailure did not treat as a
                    // failure, is passed along with it.
                    resume(products to gamebaseException)
                }
            }
        }
    }
}
