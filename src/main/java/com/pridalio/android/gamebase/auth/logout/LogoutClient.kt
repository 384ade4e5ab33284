package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.NetworkManager
import com.pridalio.android.gamebase.auth.request.LogoutRequest
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import kotlin.coroutines.suspendCoroutine

/**
 * Class to logout
 */
internal class LogoutClient(
    private val mGamebaseWebSocket: NetworkManager? = null,
    private val serverApiVersion: String? = null,
    private val appId: String? = null
) : Logoutable {

    /**
     * Request logout to log out Gamebase user
     *
     * @param userId user ID to logout
     * @param accessToken access token of user to logout
     * @return GamebaseException instance if failed to log out, else null
     */
    override suspend fun logoutSuspend(userId: String, accessToken: String): GamebaseException? {
        Logger.d("AuthLogout", "requestLogout()")
        // The instance must be built with serverApiVersion, appId and mGamebaseWebSocket set. The
        // default nulls make the `!!` below throw NullPointerException.
        val logoutRequest = LogoutRequest(
            userId,
            accessToken,
            serverApiVersion!!,
            appId!!
        )
        // Suspends until LogoutResponseHandler resumes. It resumes exactly once with null or the
        // error.
        return suspendCoroutine { continuation ->
            mGamebaseWebSocket!!.request(request = logoutRequest, callback = LogoutResponseHandler(continuation))
        }
    }

}
