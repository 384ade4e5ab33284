/*
 * Sends short-term ticket requests through the network manager and suspends until its callback
 * answers. The result is a pair holding the ticket on success, and otherwise a null ticket with an
 * exception. Two entry points build a request from the request info, while requestShortTermTicket
 * takes one the caller has already built. All three share one private sender that handles every
 * response case.
 */
package com.pridalio.android.gamebase.auth.ticket

import com.pridalio.android.gamebase.NetworkManager
import com.pridalio.android.gamebase.auth.request.IssueShortTermTicketRequest
import com.pridalio.android.gamebase.auth.request.IssueShortTermTicketWithoutLoginRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.common.isSuccess
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.task.Task
import com.pridalio.android.gamebase.network.NetworkCallback
import com.pridalio.android.gamebase.network.NetworkRequest
import com.pridalio.android.gamebase.network.NetworkResponse
import com.pridalio.android.gamebase.report
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The info argument is not sent; the sender uses it only for the user ID in its log line.
 */
suspend fun requestShortTermTicket(webSocket: NetworkManager?, info: ShortTermsTicketRequestInfo, request: NetworkRequest): Pair<String?, GamebaseException?> {
    return sendShortTermTicketRequest(webSocket, info, request)
}

/**
 * The logged-in variant carries the current access token fetched when the request is constructed.
 */
suspend fun issueShortTermTicket(webSocket: NetworkManager?, shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo): Pair<String?, GamebaseException?> {
    val request = IssueShortTermTicketRequest(shortTermsTicketRequestInfo)
    return sendShortTermTicketRequest(webSocket, shortTermsTicketRequestInfo, request)
}

/**
 * This variant sends no access token.
 */
suspend fun issueShortTermTicketWithoutLogin(webSocket: NetworkManager?, shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo): Pair<String?, GamebaseException?> {
    val request = IssueShortTermTicketWithoutLoginRequest(shortTermsTicketRequestInfo)
    return sendShortTermTicketRequest(webSocket, shortTermsTicketRequestInfo, request)
}

/**
 * The continuation is resumed exactly once on every path: either inside the callback or
 * immediately when webSocket is null.
 */
private suspend fun sendShortTermTicketRequest(webSocket: NetworkManager?, info: ShortTermsTicketRequestInfo, request: NetworkRequest): Pair<String?, GamebaseException?> {
    return suspendCoroutine { continuation ->
        if (webSocket != null) {
            webSocket.request(request, object : NetworkCallback {
                override fun onResponse(task: Task, response: NetworkResponse?, exception: GamebaseException?) {
                    // The response is logged before any branching, so failed calls are also
                    // recorded with the API name and user ID.
                    Logger.v("ShortTermTicket", "${request.apiName}(${info.userId}) : $response")

                    // The response is inspected only when isSuccess reports the exception as
                    // success; otherwise the exception is returned unchanged.
                    if (exception.isSuccess()) {
                        // A missing response with no exception is reported through report and
                        // returned as an unknown server error.
                        if (response == null) {
                            val message = "GamebaseException is null but response is null, too!"
                            Logger.w("ShortTermTicket", message)
                            val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                                NetworkResponse.UNKNOWN_SERVER_ERROR,
                                message
                            )
                            "suspendIssueShortTermTicketInternal".report(message, gamebaseException)
                            continuation.resume(Pair(null, gamebaseException))
                        } else if (response.isSuccessful) {
                            // The response's string form is parsed into a ticket object, and this
                            // local shadows the request info parameter for the rest of the block.
                            val info = ShortTermTicketInfo.parse(response.toString())
                            // A failed parse (null) and a parsed object without a ticket are
                            // treated the same way, as an unknown server error that is also
                            // reported.
                            if (info?.ticket == null) {
                                val message =
                                    "Failed to convert response to ShortTermTicketInfo VO.\nresponse : $response"
                                Logger.w("ShortTermTicket", message)
                                val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                                    "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                                    NetworkResponse.UNKNOWN_SERVER_ERROR,
                                    message
                                )
                                "suspendIssueShortTermTicketInternal".report(message, gamebaseException)
                                continuation.resume(Pair(null, gamebaseException))
                            } else {
                                // This is the only path that yields a ticket, and its exception
                                // side is null.
                                continuation.resume(Pair(info.ticket, null))
                            }
                        } else {
                            // A response the server marked unsuccessful becomes an exception built
                            // by the response itself, tagged with the request's API name.
                            val exception = response.createException(
                                "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                                request.apiName
                            )
                            continuation.resume(Pair(null, exception))
                        }
                    } else {
                        Logger.w("ShortTermTicket", "webSocket.request() failed : $exception")
                        continuation.resume(Pair(null, exception))
                    }
                }
            })

        } else {
            // Without a network manager nothing is sent, and the coroutine resumes at once with an
            // unknown server error.
            val exception = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                NetworkResponse.UNKNOWN_SERVER_ERROR,
                "'webSocket' is null"
            )
            continuation.resume(Pair(null, exception))
        }
    }
}
