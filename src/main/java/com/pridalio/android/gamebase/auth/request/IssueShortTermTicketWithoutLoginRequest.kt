/*
 * Builds the same short-term ticket request as the logged-in variant, but under its own API name
 * and with null in place of an access token, so no user token is attached.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.util.ExpiresInConverter

internal class IssueShortTermTicketWithoutLoginRequest(
    shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo
) : GatewayRequest(
    "issueShortTermTicketWithoutLogin",
    null,
    "${GamebaseSystemInfo.getInstance().serverApiVersion}",
    "${GamebaseSystemInfo.getInstance().appId}"
) {
    /**
     * The parameters match the logged-in request exactly, so only the API name and the missing
     * token differ.
     */
    init {
        addParameter("userId", shortTermsTicketRequestInfo.userId)
        addParameter("purpose", shortTermsTicketRequestInfo.purpose)
        addParameter("expiresIn", ExpiresInConverter.convert(shortTermsTicketRequestInfo.expiresIn))
    }

}
