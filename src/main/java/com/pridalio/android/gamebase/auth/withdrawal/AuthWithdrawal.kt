/*
 * Sends withdrawal, temporary withdrawal and cancellation requests for a user over the injected
 * NetworkManager, and turns each callback reply into a suspending result. Each method builds a
 * request object from the user id, access token, server API version and app id. It then suspends
 * inside suspendCoroutine until the send callback resumes it. A transport error, a null response
 * or a non-success response comes back as a GamebaseException, and AuthErrorManager builds the one
 * for a non-success response. Temporary withdrawal also parses the body as an AuthToken and
 * returns its TemporaryWithdrawalInfo, while the other two methods return null on success.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.NetworkManager
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.request.RequestTemporaryWithdrawalRequest
import com.pridalio.android.gamebase.auth.request.CancelTemporaryWithdrawalRequest
import com.pridalio.android.gamebase.auth.request.WithdrawRequest
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.Validate
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.common.ErrorCodes
import com.pridalio.android.gamebase.base.coroutine.GamebaseResult
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.authsupport.AuthErrorManager
import com.pridalio.android.gamebase.network.NetworkResponse
import com.pridalio.android.gamebase.network.NetworkResponseCallback

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * All three constructor values default to null, yet every request method dereferences them with
 * !!, so an instance built without them throws NullPointerException on its first call, before
 * anything is sent.
 */
class AuthWithdrawal(
    private val mGamebaseWebSocket: NetworkManager? = null,
    private val serverApiVersion: String? = null,
    private val appId: String? = null
) : Withdrawable, TemporaryWithdrawable {
    // region TemporaryWithdrawable
    override suspend fun requestTemporaryWithdrawal(
        userId: String,
        accessToken: String
    ): GamebaseResult<GamebaseException, TemporaryWithdrawalInfo> {
        Logger.d("AuthWithdraw", "requestTemporaryWithdrawal()")

        val requestMessage = RequestTemporaryWithdrawalRequest(
            userId,
            accessToken,
            serverApiVersion!!,
            appId!!
        )
        // The caller stays suspended until one branch of the send callback calls cont.resume; each
        // branch returns right after resuming, because resuming the same continuation a second
        // time throws IllegalStateException.
        return suspendCoroutine { cont ->
            mGamebaseWebSocket!!.send(
                requestMessage,
                NetworkResponseCallback { _, responseMessage: NetworkResponse?, exception ->
                    if (!Gamebase.isSuccess(exception)) {
                        // An exception that Gamebase.isSuccess rejects is handed back unchanged as
                        // the failure value, so the caller sees the NetworkManager's own error.
                        cont.resume(GamebaseResult.failure(exception))
                        return@NetworkResponseCallback
                    }

                    // A missing response with no error must still resume the coroutine, here with
                    // a 3999 error built by GamebaseError, so the caller is not left suspended.
                    if (responseMessage == null) {
                        cont.resume(
                            GamebaseResult.failure(
                                GamebaseError.newErrorWithAppendMessage(
                                    "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                                    3999,
                                    "'response' is null!"
                                )
                            )
                        )
                        return@NetworkResponseCallback
                    }

                    // Only a success response is parsed, and it can still fail below: a success
                    // body without the temporary withdrawal field ends as a failure, not as a
                    // success holding null.
                    if (responseMessage.isSuccess) {
                        var authToken: AuthToken? = null
                        try {
                            // A parse exception is only logged at verbose level and leaves
                            // authToken null, so it falls into the same 3999 failure as a body
                            // that lacks temporaryWithdrawalInfo.
                            authToken = ValueObject.fromJson(responseMessage.body(), AuthToken::class.java)
                        } catch (e: Exception) {
                            Logger.v("AuthWithdraw", e.message)
                        }
                        if (authToken == null || authToken.temporaryWithdrawalInfo == null) {
                            cont.resume(
                                GamebaseResult.failure(
                                    GamebaseError.newErrorWithAppendMessage(
                                        "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                                        3999,
                                        "Failed to get TemporaryWithdrawalInfo from response : $responseMessage"
                                    )
                                )
                            )
                        } else {
                            Logger.d("AuthWithdraw", "Request temporary withdrawal successful")
                            cont.resume(GamebaseResult.success(authToken.temporaryWithdrawalInfo))
                        }
                    } else {
                        Logger.w(
                            "AuthWithdraw",
                            "Request temporary withdrawal failed (" + responseMessage.body() + ")"
                        )
                        // For a non-success response, the body is first logged at warning level,
                        // then AuthErrorManager builds the returned exception from the whole
                        // response.
                        val e: GamebaseException = AuthErrorManager.createException(
                            "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                            "withdraw",
                            responseMessage
                        )
                        cont.resume(GamebaseResult.failure(e))
                    }
                }
            )
        }
    }

    /**
     * Uses the same send-and-resume pattern as requestTemporaryWithdrawal but returns the
     * exception itself, where null means the cancellation succeeded; no response body is parsed.
     */
    override suspend fun cancelTemporaryWithdrawal(
        userId: String,
        accessToken: String
    ): GamebaseException? {
        Logger.d("AuthWithdraw", "cancelTemporaryWithdrawal()")

        val requestMessage = CancelTemporaryWithdrawalRequest(
            userId,
            accessToken,
            serverApiVersion!!,
            appId!!
        )
        return suspendCoroutine { cont ->
            mGamebaseWebSocket!!.send(
                requestMessage
            ) { _, response, exception: GamebaseException? ->
                if (!Gamebase.isSuccess(exception)) {
                    cont.resume(exception)
                    return@send
                }

                // A null response with no transport error becomes the same 3999 error as in
                // requestTemporaryWithdrawal.
                if (response == null) {
                    cont.resume(
                        GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                            3999,
                            "'response' is null!"
                        )
                    )
                    return@send
                }

                if (response.isSuccess) {
                    Logger.d("AuthWithdraw", "Cancel temporary withdrawal successful")
                    cont.resume(null)
                } else {
                    Logger.w(
                        "AuthWithdraw",
                        "Cancel temporary withdrawal failed (" + response.body() + ")"
                    )
                    val e: GamebaseException = AuthErrorManager.createException(
                        "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                        "withdraw",
                        response
                    )
                    cont.resume(e)
                }
            }
        }
    }

    // endregion
    override suspend fun requestWithdraw(userId: String, accessToken: String): GamebaseException? {
        Logger.d("AuthWithdraw", "requestWithdraw()")

        // Only this method checks userId here, before any request is built; the temporary
        // withdrawal methods pass it along as given.
        Validate.checkNotEmpty(userId, "userId")

        val requestMessage = WithdrawRequest(userId, accessToken, serverApiVersion!!, appId!!)
        return suspendCoroutine { cont ->
            mGamebaseWebSocket!!.send(
                requestMessage
            ) { _, response, exception: GamebaseException? ->
                if (exception != null) {
                    cont.resume(exception)
                    return@send
                }

                // A null response goes to Validate.checkNotNull instead of being turned into a
                // 3999 error, and the !! below then dereferences it.
                Validate.checkNotNull(response, "response")
                // -4100401 is treated as a successful withdrawal
                if (response!!.isSuccess || response.code() == ErrorCodes.ERROR_4100401) {
                    Logger.d("AuthWithdraw", "Request withdraw successful")
                    cont.resume(null)
                    return@send
                } else {
                    Logger.v("AuthWithdraw", "Request withdraw failed (" + response.body() + ")")
                    // Every other response code is converted by AuthErrorManager and returned as
                    // the failure; its body is logged at verbose level, not at warning level as in
                    // the other methods.
                    val e: GamebaseException = AuthErrorManager.createException(
                        "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                        "withdraw",
                        response
                    )
                    cont.resume(e)
                }
            }
        }
    }

}
