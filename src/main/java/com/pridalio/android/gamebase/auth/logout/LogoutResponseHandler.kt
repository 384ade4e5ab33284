/*
 * Turns the network layer's callback for a logout request into the result of a suspended call. The
 * handler holds the caller's continuation and resumes it once per response, with the transport
 * exception, an error built from an unsuccessful response, or null on success.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.checkNotNull
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.task.Task
import com.pridalio.android.gamebase.authsupport.AuthErrorManager
import com.pridalio.android.gamebase.network.NetworkCallback
import com.pridalio.android.gamebase.network.NetworkResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LogoutResponseHandler(private val continuation: Continuation<GamebaseException?>) : NetworkCallback {
    override fun onResponse(task: Task, response: NetworkResponse?, exception: GamebaseException?) {
        // A transport-level exception takes priority, and the response is not examined at all in
        // that case.
        if (exception != null) {
            continuation.resume(exception)
            return
        }
        response.checkNotNull("response")
        // With no exception a response is required, and a null response throws here rather than
        // resuming the continuation.
        if (!response!!.isSuccessful) {
            Logger.v("AuthLogout", "Request logout failed (" + response.resultCode + ")")
            continuation.resume(
                AuthErrorManager.createException(
                    "com.pridalio.android.gamebase.auth.logout.AuthLogout",
                    "logout",
                    response
                )
            )
            return
        }
        Logger.d("AuthLogout", "Request logout successful")
        // Null tells the suspended caller that logout succeeded.
        continuation.resume(null)
    }
}
