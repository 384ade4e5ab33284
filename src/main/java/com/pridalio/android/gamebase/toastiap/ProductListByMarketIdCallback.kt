/*
 * Bridges the reply to a request for all products registered under one market item id back into
 * the coroutine that waits on it. Checks run in order: network-layer failure, absent response,
 * unsuccessful status, and each of these yields an ApiResult error. Only a successful reply is
 * parsed into the product list, and every path resumes the continuation exactly once.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.common.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.result.ApiResult
import com.pridalio.android.gamebase.base.task.Task
import com.pridalio.android.gamebase.network.NetworkCallback
import com.pridalio.android.gamebase.network.NetworkResponse
import com.pridalio.android.gamebase.store.ProductListStoreInfo
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.GamebaseProduct
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.GamebaseProductListResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Resumes the waiting coroutine with the products registered for a market item id.
internal class ProductListByMarketIdCallback(
    private val marketItemId: String,
    private val continuation: Continuation<ApiResult<GamebaseException, List<GamebaseProduct>?>>,
    private val storeInfo: ProductListStoreInfo
) : NetworkCallback {
    /**
     * The log line carries the market item id, which ties each reply to its request when several
     * lookups run.
     */
    override fun onResponse(task: Task, response: NetworkResponse?, gamebaseException: GamebaseException?) {
        Logger.v("GamebaseToastIap", "getProductsWithMarketItemIdRequest($marketItemId) : $response")

        with (continuation) {
            when {
                // An error from the network layer is forwarded as it is, even if a response object
                // is also present.
                gamebaseException.isFailure() ->
                    resume(ApiResult.error(gamebaseException))

                // A missing response with no reported failure is mapped to unknownError() rather
                // than to an empty list.
                response == null ->
                    resume(ApiResult.error(unknownError()))

                // An unsuccessful status becomes an exception built from the response, using the
                // message held by storeInfo.
                !response.isSuccessful ->
                    resume(ApiResult.error(response.toException(GamebaseToastIap::class.java.name, storeInfo.message)))

                else -> {
                    // A parse that yields null, or a response without products, gives a success
                    // with a null list, not an empty one.
                    val productListResponse= GamebaseProductListResponse.fromJson(response.toString())
                    resume(ApiResult.success(productListResponse?.products))
                }
            }
        }
    }
}
