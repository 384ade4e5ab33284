/*
 * Wraps a failed product lookup as a no-argument function that forwards the error to the purchase
 * callback with a null receipt.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.result.ApiResult
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.GamebaseProduct

// Delivers the error of a failed product lookup to the purchase callback.
internal class ReportErrorAction(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val result: ApiResult<GamebaseException, GamebaseProduct>
) : () -> Unit {
    private fun reportError() {
        // The cast assumes the result is an Error; built with a Success, it would throw
        // ClassCastException.
        callback.onCallback(null, (result as ApiResult.Error).error)
    }

    /**
     * Implementing invoke lets an instance be passed wherever a () -> Unit is expected.
     */
    override fun invoke() = reportError()
}
