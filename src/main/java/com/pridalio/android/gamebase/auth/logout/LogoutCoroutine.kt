package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseCallback

/**
 * Runs the logout and tells the callback its result (null on success).
 */
internal suspend fun logoutCoroutine(logoutable: Logoutable, userId: String, accessToken: String, callback: GamebaseCallback?) {
    val error = logoutable.logoutSuspend(userId, accessToken)
    callback?.onCallback(error)
}
