/*
 * Turns a callback-style network reply into the result of a suspended coroutine that waits for one
 * product. onResponse checks the outcome in a fixed order: a transport failure first, then a
 * missing response, then an unsuccessful response. Each of these becomes an ApiResult error. Only
 * a successful response is parsed, and the continuation is resumed once per reply with whichever
 * result applies.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.common.isFailure
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.result.ApiResult
import com.pridalio.android.gamebase.base.task.Task
import com.pridalio.android.gamebase.network.NetworkCallback
import com.pridalio.android.gamebase.network.NetworkResponse
import com.pridalio.android.gamebase.store.ErrorInfo
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.GamebaseProduct
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.GamebaseProductResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Resumes the waiting coroutine with the single product looked up by its Gamebase product id.
internal class ProductCallback(
    private val productId: String,
    private val continuation: Continuation<ApiResult<GamebaseException, GamebaseProduct?>>,
    private val errorInfo: ErrorInfo
): NetworkCallback {
    /**
     * The response is logged before any check, so failed and successful replies both appear in the
     * verbose log with the product id.
     */
    override fun onResponse(task: Task, response: NetworkResponse?, gamebaseException: GamebaseException?) {
        Logger.v("GamebaseToastIap", "getProductWithGamebaseProductIdRequest($productId) : $response")

        with (continuation) {
            when {
                // A failure reported by the network layer takes priority over whatever response
                // came with it and is passed on unchanged.
                gamebaseException.isFailure() ->
                    resume(ApiResult.error(gamebaseException))

                // With no failure reported but also no response, unknownError() supplies an error
                // so the coroutine is not left without a result.
                response == null ->
                    resume(ApiResult.error(unknownError()))

                // The server's reply is converted to an exception tagged with the GamebaseToastIap
                // class name and the message from errorInfo.
                !response.isSuccessful ->
                    resume(ApiResult.error(response.toException(GamebaseToastIap::class.java.name, errorInfo.message)))

                else -> {
                    // If fromJson returns null or the response has no product, the result is a
                    // success holding null, so callers must handle a null product.
                    val productResponse = GamebaseProductResponse.fromJson(response.toString())
                    resume(ApiResult.success(productResponse?.product))
                }
            }
        }
    }
}
