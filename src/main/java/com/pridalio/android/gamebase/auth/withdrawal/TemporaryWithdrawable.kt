/*
 * Declares suspending calls for temporary withdrawal and for its cancellation. Each call also gets
 * a default callback overload that launches the suspending version through GamebaseStateHelper and
 * hands the outcome to an optional callback.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.coroutine.GamebaseResult
import com.pridalio.android.gamebase.base.coroutine.GamebaseStateHelper

@Suppress("DEPRECATION")
interface TemporaryWithdrawable {

    suspend fun requestTemporaryWithdrawal(userId: String, accessToken: String) : GamebaseResult<GamebaseException, TemporaryWithdrawalInfo>

    /**
     * A Success result is delivered as (value, null) and a Failure as (null, exception); when the
     * callback is null the request still runs, but its outcome is dropped.
     */
    fun requestTemporaryWithdrawal(userId : String, accessToken : String, callback : GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
        GamebaseStateHelper.launch("TemporaryWithdrawable.requestTemporaryWithdrawal") {
            val result = requestTemporaryWithdrawal(userId, accessToken)
            when (result) {
                is GamebaseResult.Success -> callback?.onCallback(result.value, null)
                is GamebaseResult.Failure -> callback?.onCallback(null, result.value)
            }
        }
    }

    suspend fun cancelTemporaryWithdrawal(userId: String, accessToken: String) : GamebaseException?

    fun cancelTemporaryWithdrawal(userId : String, accessToken: String, callback : GamebaseCallback?) {
        // The returned exception is passed straight through, so the callback receives null when
        // the cancellation succeeded.
        GamebaseStateHelper.launch("TemporaryWithdrawable.cancelTemporaryWithdrawal") {
            val exception = cancelTemporaryWithdrawal(userId, accessToken)
            callback?.onCallback(exception)
        }
    }

}
