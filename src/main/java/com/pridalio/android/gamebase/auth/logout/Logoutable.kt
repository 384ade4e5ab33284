/*
 * Declares the logout contract: implementations supply the suspend form, and the callback form is
 * built on top of it by default.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.coroutine.GamebaseStateHelper

/**
 * Interface to provide user logout feature
 */
internal interface Logoutable {
    suspend fun logoutSuspend(userId: String, accessToken: String): GamebaseException?

    fun logout(userId: String, accessToken: String, callback: GamebaseCallback?) {
        // Runs in a coroutine launched under a named label and passes this instance to
        // logoutCoroutine, so the implementation's suspend logout does the work.
        GamebaseStateHelper.launch("Logoutable.logout") {
            logoutCoroutine(
                logoutable = this@Logoutable,
                userId = userId,
                accessToken = accessToken,
                callback = callback
            )
        }
    }
}
