/*
 * Declares a suspending withdrawal request plus a callback overload that runs it through
 * GamebaseStateHelper.launch.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.coroutine.GamebaseStateHelper

@Suppress("DEPRECATION")
interface Withdrawable {

    fun withdraw(userId: String, accessToken: String, callback: GamebaseCallback?) {
        GamebaseStateHelper.launch("Withdrawable.withdraw") {
            val exception = requestWithdraw(userId, accessToken)
            // The callback gets null on success or the returned exception on failure, and it is
            // skipped when null.
            callback?.onCallback(exception)
        }
    }

    suspend fun requestWithdraw(userId: String, accessToken: String): GamebaseException?

}
