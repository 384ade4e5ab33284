/*
 * Builds the gateway request that asks the server to issue a short-term ticket for a logged-in
 * user. It sends the current access token, plus the server API version and app ID read from the
 * system info singleton when the object is built.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.util.ExpiresInConverter

internal class IssueShortTermTicketRequest(
    shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo
) : GatewayRequest(
    "issueShortTermTicket",
    Gamebase.getAccessToken(),
    "${GamebaseSystemInfo.getInstance().serverApiVersion}",
    "${GamebaseSystemInfo.getInstance().appId}"
) {
    init {
        addParameter("userId", shortTermsTicketRequestInfo.userId)
        addParameter("purpose", shortTermsTicketRequestInfo.purpose)
        // The expiry is sent in the form produced by ExpiresInConverter, not as the raw value from
        // the request info.
        addParameter("expiresIn", ExpiresInConverter.convert(shortTermsTicketRequestInfo.expiresIn))
    }
}
